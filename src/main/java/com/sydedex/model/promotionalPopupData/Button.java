package com.sydedex.model.promotionalPopupData;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A promotional popup button. Action type 2 hands callback_data to the app; any other type opens
 * the url. Colours are "#RRGGBB" strings.
 */
public class Button {

    @Expose
    @SerializedName("label")
    private String label;
    @Expose
    @SerializedName("url")
    private String url;
    @Expose
    @SerializedName("action_type")
    private int actionType;
    /** A JSON object, or a string holding one. */
    @Expose
    @SerializedName("callback_data")
    private Object callback_data;
    @Expose
    @SerializedName("text_color")
    private String textColor;
    @Expose
    @SerializedName("background_color")
    private String backgroundColor;

    public String getLabel() {
        return label;
    }

    public String getUrl() {
        return url;
    }

    public int getActionType() {
        return actionType;
    }

    public Object getCallback_data() {
        return callback_data;
    }

    public String getTextColor() {
        return textColor;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }
}
