package com.sydedex.model.attachmentData;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One attachment shared in a channel. document_type is "image", "video", "audio", "file" or a
 * MIME type; an empty one counts as an image.
 */
public class AttachmentDataList {

    @Expose
    @SerializedName("document_type")
    private String document_type;
    @Expose
    @SerializedName("file_name")
    private String fileName;
    /** The id of the message that carried the attachment. */
    @Expose
    @SerializedName("muid")
    private String muid;
    @Expose
    @SerializedName("image_url")
    private String imageUrl;
    @Expose
    @SerializedName("url")
    private String url;
    @Expose
    @SerializedName("thumbnail_url")
    private String thumbnailUrl;

    public String getDocument_type() {
        return document_type;
    }

    public String getFileName() {
        return fileName;
    }

    public String getMuid() {
        return muid;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getUrl() {
        return url;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }
}
