/*
 * Carries an image's full URL, thumbnail URL, muid, title and date as final fields. Because it is
 * Serializable it can travel in an Intent extra, which ImageDisplayActivityNew reads back.
 */
package com.sydedex.model;

import java.io.Serializable;

/**
 * An image handed to the image viewer in an intent extra.
 */
public class Image implements Serializable {

    private final String imageUrl;
    private final String thumbnailUrl;
    private final String muid;
    private final String title;
    /**
     * Shown as the toolbar subtitle exactly as given, without parsing.
     */
    private final String date;

    public Image(String imageUrl, String thumbnailUrl, String muid, String title, String date) {
        this.imageUrl = imageUrl;
        this.thumbnailUrl = thumbnailUrl;
        this.muid = muid;
        this.title = title;
        this.date = date;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getMuid() {
        return muid;
    }

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }
}
