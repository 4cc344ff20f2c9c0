package com.sydedex.model.promotionalPopupData;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The buttons and image of a promotional popup page; either may be absent.
 */
public class CustomAttributes {

    @Expose
    @SerializedName("buttons")
    private List<Button> buttons;
    @Expose
    @SerializedName("image")
    private Image image;

    public List<Button> getButtons() {
        return buttons;
    }

    public Image getImage() {
        return image;
    }
}
