package obvalin.model;

import android.os.Parcel;
import android.os.Parcelable;

import obvalin.utility.Utils;

/**
 * Parcelable history entry. It can also be built empty and filled through its setters.
 */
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

    /**
     * The nine strings are written in order. The private constructor reads them back in exactly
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
    }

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
     * Returns "" in place of null, so callers can compare it without a null check.
     */
    public String getType() {
        return type == null ? "" : type;
    }


    /**
     * Unlike getType and getDescription, this getter and the other plain ones can return null.
     */
    public String getCreatedAt() {
        return createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }


    /**
     * Like getType, this never returns null.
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

    public void setCreatedAt(String created_at) {
        this.createdAt = created_at;
    }

    public void setUpdatedAt(String updated_at) {
        this.updatedAt = updated_at;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
