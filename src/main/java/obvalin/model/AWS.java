/*
 * Carries two strings between Android components as a Parcelable. The fields are filled only by
 * reading a Parcel through CREATOR, and the two getters read them back.
 */
package obvalin.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class AWS implements Parcelable
{
    private String accessKey;
    private String secretKey;

    /**
     * Reads the strings in the same order writeToParcel writes them; swapping either side alone
     * would swap the two values.
     */
    protected AWS(Parcel in) {
        accessKey = in.readString();
        secretKey = in.readString();
    }

    public static final Creator<AWS> CREATOR = new Creator<AWS>() {
        @Override
        public AWS createFromParcel(Parcel in) {
            return new AWS(in);
        }

        @Override
        public AWS[] newArray(int size) {
            return new AWS[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(accessKey);
        dest.writeString(secretKey);
    }

    public String getAccessKey() {
        return accessKey;
    }

    public String getSecretKey() {
        return secretKey;
    }
}
