/*
 * Gson model for the cities reply: the list of cities, the current city and any referral code
 * used. City and Fleet extend SearchDataModel so they can feed search lists. Each of them returns
 * -1 as its icon, its name as its display text, and false for header and disabled. City holds its
 * vehicle types and fleets, and VehicleType adds a selected flag that is kept only on the client
 * side. City and VehicleType are inner classes, while Fleet is static.
 */
package product.clicklabs.jugnoo.driver.ui.models;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CityResponse extends FeedCommonResponseKotlin {

    /**
     * Mapped from the reply's referral_code_used key.
     */
    @SerializedName("referral_code_used")
    @Expose
    private String referralCodeUsed;

    /**
     * Starts as an empty list, but JSON can still set it to null.
     */
    @SerializedName("cities")
    @Expose
    private List<City> cities = new ArrayList<>();

    @SerializedName("current_city_details")
    @Expose
    private City currentCityDetails;

    public List<City> getCities() {
        return cities;
    }

    public City getCurrentCityDetails() {
        return currentCityDetails;
    }

    public String getReferralCodeUsed() {
        return referralCodeUsed;
    }

    /**
     * Non-static inner class, so each instance is tied to an outer CityResponse.
     */
    public class City extends SearchDataModel {
        @SerializedName("city_id")
        @Expose
        private Integer cityId;
        @SerializedName("city_name")
        @Expose
        private String cityName;
        @SerializedName("show_referral")
        @Expose
        private int showReferral;
        @SerializedName("vehicle_types")
        @Expose
        private List<VehicleType> vehicleTypes;

        @SerializedName("fleets")
        @Expose
        private List<Fleet> fleets;

        @SerializedName("mandatory_fleet_registration")
        @Expose
        private int mandatoryFleetRegistration;



        @Override
        public int getIconResId(Context context) {
            // No icon resource is supplied; -1 is returned for every city.
            return -1;
        }

        @Override
        public String getDisplayName() {
            return cityName;
        }

        @Override
        public boolean isHeader() {
            return false;
        }

        @Override
        public boolean isDisabled() {
            return false;
        }

        public Integer getCityId() {
            return cityId;
        }

        public String getCityName() {
            return cityName;
        }

        public List<Fleet> getFleets() {
            return fleets;
        }

        public int getMandatoryFleetRegistration() {
            return mandatoryFleetRegistration;
        }

        public int getShowReferral() {
            return showReferral;
        }

        public List<VehicleType> getVehicleTypes() {
            return vehicleTypes;
        }
    }

    public class VehicleType {

        @SerializedName("region_id")
        @Expose
        private int regionId;
        @SerializedName("vehicle_type")
        @Expose
        private Integer vehicleType;
        @SerializedName("vehicle_name")
        @Expose
        private String vehicleName;
        @SerializedName("driver_icon")
        @Expose
        private String driverIcon;
        @SerializedName("applicable_gender")
        @Expose
        private int applicableGender;

        private boolean selected;

        public int getApplicableGender() {
            return applicableGender;
        }

        public String getDriverIcon() {
            return driverIcon;
        }

        public int getRegionId() {
            return regionId;
        }

        public String getVehicleName() {
            return vehicleName;
        }

        public Integer getVehicleType() {
            return vehicleType;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }

    /**
     * Static, unlike City and VehicleType, so it can be created without a CityResponse, for
     * example through the setters below.
     */
    public static class Fleet extends SearchDataModel{
        @SerializedName("id")
        int fleetId;
        @SerializedName("name")
        String fleetName;

        @Override
        public int getIconResId(Context context) {
            return -1;
        }

        @Override
        public String getDisplayName() {
            return getFleetName();
        }

        @Override
        public boolean isHeader() {
            return false;
        }

        @Override
        public boolean isDisabled() {
            return false;
        }

        @Override
        public boolean equals(Object obj) {
            // Equality depends only on fleetId: fleets with id 5 named "A" and "B" are equal, so
            // contains and indexOf match by id.
            return obj instanceof Fleet && ((Fleet) obj).fleetId == fleetId;
        }

        public int getFleetId() {
            return fleetId;
        }

        public String getFleetName() {
            return fleetName;
        }

        public void setFleetId(int fleetId) {
            this.fleetId = fleetId;
        }

        public void setFleetName(String fleetName) {
            this.fleetName = fleetName;
        }
    }
}
