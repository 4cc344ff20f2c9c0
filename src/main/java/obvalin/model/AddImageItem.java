/*
 * Represents one image attached to a task. It is either queued locally through queueImage, which
 * stamps the location and marks it UPLOADING, or rebuilt from a TaskHistory in LOADING state.
 * toTaskHistory maps it back to an image_added history, and the item also travels through Parcels.
 * Status is reachable under two names: the action-event pair delegates to getStatus and setStatus.
 */
package obvalin.model;

import android.os.Parcel;
import android.os.Parcelable;

import obvalin.appdata.Constants;
import obvalin.location.LocationUtils;
import obvalin.utility.Utils;

public class AddImageItem implements Parcelable {
    private String imagePath;
    private String thumbnail;
    private double latitude;
    private double longitude;
    private Constants.ActionEvent status;
    private String note;

    /**
     * Coordinates are copied from LocationUtils at queue time, so later location updates leave
     * this item unchanged.
     */
    public void queueImage(String imagePath) {
        this.imagePath = imagePath;
        this.latitude = LocationUtils.latitude;
        this.longitude = LocationUtils.longitude;
        this.status = Constants.ActionEvent.UPLOADING;
    }

    /**
     * The note becomes the history id and the image path its description. Unlike the barcode and
     * note items, no creation time is set here.
     */
    public TaskHistory toTaskHistory() {
        TaskHistory history = new TaskHistory();
        history.setId(note);
        history.setType("image_added");
        history.setDescription(imagePath);
        history.setLatitude(String.valueOf(latitude));
        history.setLongitude(String.valueOf(longitude));
        history.setThumbnail(thumbnail);
        return history;
    }

    /**
     * Reads note first, following writeToParcel's order rather than the order the fields are
     * declared; keep both in step.
     */
    private AddImageItem(Parcel in) {
        note = in.readString();
        imagePath = in.readString();
        thumbnail = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        status = (Constants.ActionEvent) in.readSerializable();
    }

    public static final Creator<AddImageItem> CREATOR = new Creator<AddImageItem>() {
        @Override
        public AddImageItem createFromParcel(Parcel in) {
            return new AddImageItem(in);
        }

        @Override
        public AddImageItem[] newArray(int size) {
            return new AddImageItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(note);
        dest.writeString(imagePath);
        dest.writeString(thumbnail);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeSerializable(status);

    }

    public String getThumbnail() {
        return Utils.nullToEmpty(thumbnail);
    }

    public Constants.ActionEvent getStatus() {
        return status;
    }

    public String getNote() {
        return note == null ? "" : note;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setStatus(Constants.ActionEvent status) {
        this.status = status;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public AddImageItem() {
        status = Constants.ActionEvent.NONE;
    }

    /**
     * The inverse of toTaskHistory: the history id becomes the note and its description the image
     * path. Coordinates arrive as strings and pass through Utils.parseDoubleSafe.
     */
    public AddImageItem(TaskHistory history) {
        note = history.getId();
        imagePath = Utils.nullToEmpty(history.getDescription());
        latitude = Utils.parseDoubleSafe(history.getLatitude());
        longitude = Utils.parseDoubleSafe(history.getLongitude());
        status = Constants.ActionEvent.LOADING;
        thumbnail = history.getThumbnail();
    }

    public Constants.ActionEvent getActionEvent() {
        return getStatus();
    }

    public void setActionEvent(Constants.ActionEvent status) {
        setStatus(status);
    }

    /** The uploaded image's URL: the path of an image from the task's history (its description). */
    public String getUploadedUrl() {
        return imagePath == null ? "" : imagePath;
    }
}
