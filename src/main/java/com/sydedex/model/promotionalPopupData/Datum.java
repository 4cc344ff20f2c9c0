/*
 * Gson fills one popup page from title, description, channel_id and custom_attributes; each field
 * stays null when its key is absent.
 */
package com.sydedex.model.promotionalPopupData;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One page of a promotional popup.
 */
public class Datum {

    @Expose
    @SerializedName("title")
    private String title;
    @Expose
    @SerializedName("description")
    private String description;
    /**
     * A boxed Long, so a missing channel id reads as null rather than 0, and unboxing it would
     * throw.
     */
    @Expose
    @SerializedName("channel_id")
    private Long channelId;
    @Expose
    @SerializedName("custom_attributes")
    private CustomAttributes customAttributes;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public Long getChannelId() {
        return channelId;
    }

    public CustomAttributes getCustomAttributes() {
        return customAttributes;
    }
}
