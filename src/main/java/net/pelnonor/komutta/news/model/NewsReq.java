package net.pelnonor.komutta.news.model;

/**
 * A page of news for a city and category (TransportCategory value): the items after the first
 * lastIndex ones, or, with sinceDate ("yyyy-MM-dd HH:mm:ss"), the items newer than that date.
 */
public class NewsReq {
    private String city;
    private int category;
    private Integer lastIndex;
    private String sinceDate;

    public void setCity(String city) {
        this.city = city;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setLastIndex(Integer lastIndex) {
        this.lastIndex = lastIndex;
    }

    public void setSinceDate(String sinceDate) {
        this.sinceDate = sinceDate;
    }
}
