package net.pelnonor.komutta2.busway.model;

/**
 * Price is a float, so amounts are binary approximations. Zone can only be read through this
 * class.
 */
public class FareInfo {
    private int zone;
    private String currency;
    private String fareType;
    private float price;

    public int getZone() {
        return zone;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getCurrency() {
        return currency;
    }

    public void setFareType(String fareType) {
        this.fareType = fareType;
    }

    public String getFareType() {
        return fareType;
    }

    public float getPrice() {
        return price;
    }
}
