/*
 * Records one entry of a task's history: who made it, when and why, with optional coordinates, a
 * thumbnail, free-form data and a timestamp. Entries travel inside NewTask's history list as a
 * typed parcel list and are rebuilt through CREATOR. They can also be filled through setters after
 * the public no-argument constructor. getType and getDescription turn null into an empty string,
 * while the other getters return fields as stored.
 */
package obvalin.model;

import android.os.Parcel;
import android.os.Parcelable;

import obvalin.utility.Utils;

public class TaskHistory implements Parcelable {

    private String type;
    private String title;
    private String subtitle;
    private String description;
    private String createdAt;
    private String updatedAt;
    private String userName;
    private String userEmail;
    private String reason;
    private String id;
    private String data;
    private String latitude;
    private String longitude;
    private String thumbnail;
    private long timestamp;

    /**
     * The fields are written in order. The private constructor reads them back in exactly
     * this order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.type);
        dest.writeString(this.title);
        dest.writeString(this.subtitle);
        dest.writeString(this.description);
        dest.writeString(this.createdAt);
        dest.writeString(this.updatedAt);
        dest.writeString(this.userName);
        dest.writeString(this.userEmail);
        dest.writeString(this.reason);
        dest.writeString(this.id);
        dest.writeString(this.data);
        dest.writeString(this.latitude);
        dest.writeString(this.longitude);
        dest.writeString(this.thumbnail);
        dest.writeLong(this.timestamp);
    }

    /**
     * Private, so parcelled entries are built only through CREATOR. It reads the fourteen strings
     * and then the long, matching writeToParcel one for one.
     */
    private TaskHistory(Parcel in) {
        this.type = in.readString();
        this.title = in.readString();
        this.subtitle = in.readString();
        this.description = in.readString();
        this.createdAt = in.readString();
        this.updatedAt = in.readString();
        this.userName = in.readString();
        this.userEmail = in.readString();
        this.reason = in.readString();
        this.id = in.readString();
        this.data = in.readString();
        this.latitude = in.readString();
        this.longitude = in.readString();
        this.thumbnail = in.readString();
        this.timestamp = in.readLong();
    }

    public static final Parcelable.Creator<TaskHistory> CREATOR = new Parcelable.Creator<TaskHistory>() {
        @Override
        public TaskHistory createFromParcel(Parcel source) {
            return new TaskHistory(source);
        }

        @Override
        public TaskHistory[] newArray(int size) {
            return new TaskHistory[size];
        }
    };

    /**
     * Builds an empty entry for the setters to fill: every string starts null and timestamp starts
     * at 0.
     */
    public TaskHistory() {

    }


    public String getUserEmail() {
        return userEmail;
    }

    public String getUserName() {
        return userName;
    }

    public String getReason() {
        return reason;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * null becomes an empty string, so callers can compare the type without a null check.
     */
    public String getType() {
        return type == null ? "" : type;
    }


    /**
     * Returns the createdAt text as stored, without parsing it.
     */
    public String getCreationDateTime() {
        return createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }


    /**
     * Utils.nullToEmpty is applied here, much as getType treats a null type.
     */
    public String getDescription() {
        return Utils.nullToEmpty(description);
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setCreationDateTime(String created_at) {
        this.createdAt = created_at;
    }

    public void setUpdatedAt(String updated_at) {
        this.updatedAt = updated_at;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Same as setCreationDateTime; only the capital T differs.
     */
    public void setCreationDatetime(String creationDateTime) {
        setCreationDateTime(creationDateTime);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getData() {
        return data;
    }

    /**
     * Coordinates are kept as text, and nothing in this class parses them.
     */
    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    /** When the entry was made, in milliseconds. */
    public long getTimestamp() {
        return timestamp;
    }
}
