/*
 * Wraps a login response for Gson: the fleet_info JSON key maps to a list of FleetInfo and popup
 * maps to a Popup, and both fields carry @Expose for Gson setups that only read exposed fields.
 * The same pair can also travel in a Parcel, fleet list first, then popup.
 */
package obvalin.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class LoginData implements Parcelable {

    @Expose
    @SerializedName("fleet_info")
    private List<FleetInfo> fleetInfos;

    @Expose
    @SerializedName("popup")
    private Popup popup;

    public LoginData() {
    }

    /**
     * createTypedArrayList rebuilds each FleetInfo through FleetInfo.CREATOR; a list written as
     * null comes back null.
     */
    protected LoginData(Parcel in) {
        this.fleetInfos = in.createTypedArrayList(FleetInfo.CREATOR);
        this.popup = in.readParcelable(Popup.class.getClassLoader());
    }

    public static final Creator<LoginData> CREATOR = new Creator<LoginData>() {
        @Override
        public LoginData createFromParcel(Parcel source) {
            return new LoginData(source);
        }

        @Override
        public LoginData[] newArray(int size) {
            return new LoginData[size];
        }
    };

    public List<FleetInfo> getFleetInfos() {
        return fleetInfos;
    }

    public Popup getPopup() {
        return popup;
    }

    public void setFleetInfos(List<FleetInfo> fleetInfos) {
        this.fleetInfos = fleetInfos;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.fleetInfos);
        dest.writeParcelable(this.popup, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Another name for getFleetInfos, returning the same list.
     */
    public List<FleetInfo> getFleetInfoList() {
        return getFleetInfos();
    }
}
