/*
 * Holds a freelancer task's pickup and delivery task lists, filled from the JSON keys pickups and
 * deliveries, plus a label and map location that only their setters set. The Parcelable methods
 * carry just the two lists, so label and location are not part of the parcel. The classification
 * methods compare the emptiness of the two lists to sort a task into pickup-only, delivery-only or
 * both.
 */
package obvalin.model.FreeLancerTaskModel;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import obvalin.appdata.Dependencies;
import obvalin.model.NewTask;
import obvalin.utility.DateUtils;
import obvalin.utility.Utils;

public final class FreelancerTask implements Parcelable {
    private String label;
    private LatLng location;

    @Expose
    @SerializedName("pickups")
    private List<NewTask> pickups;

    @Expose
    @SerializedName("deliveries")
    private List<NewTask> deliveries;

    /**
     * Reads pickups before deliveries, the same order writeToParcel writes them; Parcel stores no
     * names, so swapping either side would load one list into the other.
     */
    protected FreelancerTask(Parcel in) {
        pickups = in.createTypedArrayList(NewTask.CREATOR);
        deliveries = in.createTypedArrayList(NewTask.CREATOR);
    }

    /**
     * A null label is replaced with "N/A" before it is formatted with the date-time format from
     * Dependencies.
     */
    public String formatLabel(Context context) {
        return DateUtils.getInstance().formatDate(Utils.valueOrFallback(label, "N/A"), Dependencies.getDateTimeFormat(context), context);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(pickups);
        dest.writeTypedList(deliveries);
    }

    public static final Creator<FreelancerTask> CREATOR = new Creator<FreelancerTask>() {
        @Override
        public FreelancerTask createFromParcel(Parcel in) {
            return new FreelancerTask(in);
        }

        @Override
        public FreelancerTask[] newArray(int size) {
            return new FreelancerTask[size];
        }
    };

    public List<NewTask> getDeliveries() {
        return deliveries;
    }

    public LatLng getLocation() {
        return location;
    }

    public List<NewTask> getPickups() {
        return pickups;
    }

    /**
     * A task whose lists are both empty is neither delivery-only, pickup-only nor mixed, so all
     * three classification methods return false for it.
     */
    public boolean isDeliveryOnly() {
        return !Utils.isEmptyList(deliveries) && Utils.isEmptyList(pickups);
    }

    public boolean isPickupOnly() {
        return !Utils.isEmptyList(pickups) && Utils.isEmptyList(deliveries);
    }

    public boolean hasPickupsAndDeliveries() {
        return !Utils.isEmptyList(pickups) && !Utils.isEmptyList(deliveries);
    }

    public void setLocation(LatLng location) {
        this.location = location;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Returns the same result as isPickupOnly, so a task with three pickups and no deliveries
     * counts too; the number of pickups is not checked.
     */
    public boolean isSinglePickup() {
        return isPickupOnly();
    }

    /**
     * Mirrors isDeliveryOnly in the same way, with no check on how many deliveries there are.
     */
    public boolean isSingleDelivery() {
        return isDeliveryOnly();
    }
}
