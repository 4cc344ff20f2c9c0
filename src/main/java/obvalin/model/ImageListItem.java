/*
 * Tracks one image: its local path, a display name, the URL it has after upload, an optional
 * caption and id, and a state from Constants.ActionEvent. The public constructor starts an item
 * with the path also used as the name and the state SUCCESSFULLY_UPLOADED; setters later fill in
 * the URL and change the state. getLocalPath, getServerUrl, getUrl, getStatus and their setters
 * are alternate names routed to path, uploadedUrl and actionEvent, so changing one changes what
 * the others see.
 */
package obvalin.model;

import android.os.Parcel;
import android.os.Parcelable;

import obvalin.appdata.Constants;
import obvalin.utility.Utils;

public final class ImageListItem implements Parcelable {
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.path);
        // The enum goes in as a Serializable and is read back with readSerializable and a cast; a
        // null state stays null.
        dest.writeSerializable(this.actionEvent);
        dest.writeString(this.uploadedUrl);
        dest.writeString(this.caption);
        dest.writeString(this.name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Sets no id, uploadedUrl or caption, so these start at 0 and null.
     */
    public ImageListItem(String path) {
        this.path = path;
        this.name = path;
        this.actionEvent = Constants.ActionEvent.SUCCESSFULLY_UPLOADED;
    }

    private int id;
    private String path;
    private String name;
    private String uploadedUrl;
    private Constants.ActionEvent actionEvent;
    private String caption;

    public static final Parcelable.Creator<ImageListItem> CREATOR = new Parcelable.Creator<ImageListItem>() {
        @Override
        public ImageListItem createFromParcel(Parcel source) {
            return new ImageListItem(source);
        }

        @Override
        public ImageListItem[] newArray(int size) {
            return new ImageListItem[size];
        }
    };

    private ImageListItem(Parcel in) {
        this.id = in.readInt();
        this.path = in.readString();
        this.actionEvent = (Constants.ActionEvent) in.readSerializable();
        this.uploadedUrl = in.readString();
        this.caption = in.readString();
        this.name = in.readString();
    }

    /**
     * Passes uploadedUrl through Utils.nullToEmpty, unlike getUploadedUrl, which returns it as
     * stored.
     */
    public String getUploadedUrlSafe() {
        return Utils.nullToEmpty(uploadedUrl);
    }

    public String getUploadedUrl() {
        return uploadedUrl;
    }

    public Constants.ActionEvent getActionEvent() {
        return actionEvent;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public void setUploadedUrl(String uploadedUrl) {
        this.uploadedUrl = uploadedUrl;
    }

    public void setActionEvent(Constants.ActionEvent actionEvent) {
        this.actionEvent = actionEvent;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLocalPath() {
        return getPath();
    }

    public String getServerUrl() {
        return getUploadedUrl();
    }

    /**
     * Accepts any object and stores its toString text; null clears the URL.
     */
    public void setServerUrl(Object serverUrl) {
        setUploadedUrl(serverUrl == null ? null : serverUrl.toString());
    }

    public String getUrl() {
        return getUploadedUrl();
    }

    public void setUrl(String url) {
        setUploadedUrl(url);
    }

    public Constants.ActionEvent getStatus() {
        return getActionEvent();
    }

    public void setStatus(Constants.ActionEvent status) {
        setActionEvent(status);
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }
}
