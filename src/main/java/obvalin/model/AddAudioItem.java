/*
 * Tracks one audio entry's file path and upload state, and carries them through Parcels. A new
 * item starts as NONE, setPath marks it UPLOADING, and setStatus records any later state. The name
 * field is only ever filled from a Parcel.
 */
package obvalin.model;

import android.os.Parcel;
import android.os.Parcelable;

import obvalin.appdata.Constants;

public class AddAudioItem implements Parcelable
{
    private String name;
    private String path;
    private Constants.ActionEvent status;

    public AddAudioItem() {
        status = Constants.ActionEvent.NONE;
    }

    public void setPath(String path) {
        this.path = path;
        this.status = Constants.ActionEvent.UPLOADING;
    }

    /**
     * Field order here must match writeToParcel. Status travels as a Serializable enum, so the
     * cast restores the same constant.
     */
    private AddAudioItem(Parcel in) {
        name = in.readString();
        path = in.readString();
        status = (Constants.ActionEvent) in.readSerializable();
    }

    public static final Creator<AddAudioItem> CREATOR = new Creator<AddAudioItem>() {
        @Override
        public AddAudioItem createFromParcel(Parcel in) {
            return new AddAudioItem(in);
        }

        @Override
        public AddAudioItem[] newArray(int size) {
            return new AddAudioItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(path);
        // A null status is written as null and reads back as null.
        dest.writeSerializable(status);

    }

    public Constants.ActionEvent getStatus() {
        return status;
    }

    public String getPath() {
        return path;
    }

    public void setStatus(Constants.ActionEvent status) {
        this.status = status;
    }


}
