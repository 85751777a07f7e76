/*
 * Mutable holder whose five fields match the id, key, sku_id, order_id and purchase_time columns
 * that DupoDaoImpl binds and reads; every field stays 0 or null until it is set.
 */
package net.pelnonor.komutta2.dupo.entity;

// Row of the local "dupo" table.
public class DupoEntity {

    private int id;

    private String key;

    private String skuId;
    private String orderId;

    /**
     * Copied from Purchase.getPurchaseTime, which the billing library gives in milliseconds since
     * the epoch.
     */
    private long purchaseTime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPurchaseTime(long purchaseTime) {
        this.purchaseTime = purchaseTime;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public void setSkuId(String skuId) {
        this.skuId = skuId;
    }

    public String getSkuId() {
        return skuId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderId() {
        return orderId;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }
}
