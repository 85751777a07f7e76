package net.pelnonor.komutta.util;

import java.util.List;

import net.pelnonor.komutta.news.model.NewsContent;

public class NewsContentUtils {

    /**
     * The item with the newest date, or null for an empty list. Dates are "yyyy-MM-dd HH:mm:ss",
     * so their text order is their time order.
     */
    public static NewsContent getLatest(List<NewsContent> news) {
        NewsContent latest = null;
        if (news != null) {
            for (NewsContent content : news) {
                if (content.getDate() != null
                        && (latest == null || content.getDate().compareTo(latest.getDate()) > 0)) {
                    latest = content;
                }
            }
        }
        return latest;
    }
}
