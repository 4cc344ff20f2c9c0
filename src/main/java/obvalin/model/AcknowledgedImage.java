/*
 * Gson fills image from the JSON key "image". The Parcelable members carry that single string
 * across parcels, where a null image is written and read back as null.
 */
package obvalin.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * An image the agent added to acknowledge a task; tasks carry them through parcels.
 */
public class AcknowledgedImage implements Parcelable {

    @Expose
    @SerializedName("image")
    private String image;

    protected AcknowledgedImage(Parcel in) {
        // Read order must match writeToParcel.
        image = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(image);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AcknowledgedImage> CREATOR = new Creator<AcknowledgedImage>() {
        @Override
        public AcknowledgedImage createFromParcel(Parcel in) {
            return new AcknowledgedImage(in);
        }

        @Override
        public AcknowledgedImage[] newArray(int size) {
            return new AcknowledgedImage[size];
        }
    };
}
