/*
 * A news item with getters only; its fields are filled when a news payload is read into it, and
 * they stay as read.
 */
package net.pelnonor.komutta.news.model;

import net.pelnonor.komutta.model.enums.NewsSourceType;
import net.pelnonor.komutta.model.enums.TransportCategory;

public class NewsContent {
    private String content;
    /** "yyyy-MM-dd HH:mm:ss" */
    private String date;
    private TransportCategory category;
    private NewsSourceType sourceType;

    public String getContent() {
        return content;
    }

    public String getDate() {
        return date;
    }

    public TransportCategory getCategory() {
        return category;
    }

    public NewsSourceType getSourceType() {
        return sourceType;
    }
}
