/*
 * Holds an address with latitude and longitude, filled by Gson from the keys add, lat and lng. It
 * is passed between Android components as a Parcelable and gives its point as a maps LatLng.
 */
package obvalin.model.subtask;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A point with its address: a table cell's location ("add", "lat", "lng") or a place's
 * geometry.
 */
public class Location implements Parcelable {

    @Expose
    @SerializedName("add")
    private String address;

    /**
     * Primitive doubles, so a missing lat or lng reads as 0.0 and getLatLng then gives the point
     * 0,0 rather than null.
     */
    @Expose
    @SerializedName("lat")
    private double lat;

    @Expose
    @SerializedName("lng")
    private double lng;

    /**
     * Reads in the order writeToParcel writes: address, lat, lng.
     */
    protected Location(Parcel in) {
        address = in.readString();
        lat = in.readDouble();
        lng = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(address);
        dest.writeDouble(lat);
        dest.writeDouble(lng);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Location> CREATOR = new Creator<Location>() {
        @Override
        public Location createFromParcel(Parcel in) {
            return new Location(in);
        }

        @Override
        public Location[] newArray(int size) {
            return new Location[size];
        }
    };

    public String getAddress() {
        return address;
    }

    public LatLng getLatLng() {
        // Builds a new LatLng on each call from the current coordinates. The LatLng constructor
        // clamps the latitude to the range -90 to 90.
        return new LatLng(lat, lng);
    }
}
