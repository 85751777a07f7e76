package net.pelnonor.komutta.news.model;

import java.util.ArrayList;
import java.util.List;

/** A page of news; sinceDate is set when the page answers a request by date (a refresh). */
public class NewsResp {
    private List<NewsContent> news = new ArrayList<>();
    private String sinceDate;

    public List<NewsContent> getNews() {
        return news;
    }

    public String getSinceDate() {
        return sinceDate;
    }
}
