package net.pelnonor.komutta2.iap.model;

import android.graphics.drawable.Drawable;

/**
 * One card of the store carousel: picture, title, description, the buy button's text and the tag
 * the button carries back to the click handler.
 */
public class IapItem {

    private Drawable image;
    private String title;
    private String description;
    private String buttonText;
    private String tag;

    public Drawable getImage() {
        return image;
    }

    public void setImage(Drawable image) {
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getButtonText() {
        return buttonText;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
