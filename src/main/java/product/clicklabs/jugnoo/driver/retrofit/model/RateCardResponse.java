/*
 * Parses a rate card reply: the common response fields, one Rates object and a list of regions.
 * Rates extends CurrencyModel, so Gson also fills whatever fields that parent declares. Most
 * amounts are boxed Double and come back null when their key is missing. Two int flags and one
 * primitive double amount default to zero instead.
 */
package product.clicklabs.jugnoo.driver.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import product.clicklabs.jugnoo.driver.retrofit.CurrencyModel;
import product.clicklabs.jugnoo.driver.ui.models.FeedCommonResponse;

public class RateCardResponse extends FeedCommonResponse {

    @Expose
    @SerializedName("rates")
    private Rates rates;
    @Expose
    @SerializedName("regions")
    private List<RentalVehicle> regions;

    public Rates getRates() {
        return rates;
    }

    public List<RentalVehicle> getRegions() {
        return regions;
    }

    /**
     * Raw fare inputs for one rate card; nothing here combines them into a fare.
     */
    public class Rates extends CurrencyModel {

        @Expose
        @SerializedName("pickup_charges")
        private Double pickupCharges;
        @Expose
        @SerializedName("pickup_charges_threshold")
        private Double pickupChargesThreshold;
        @Expose
        @SerializedName("base_fare")
        private Double baseFare;
        @Expose
        @SerializedName("fare_per_km")
        private Double farePerKm;
        @Expose
        @SerializedName("fare_per_min")
        private Double farePerMin;
        /**
         * Primitive double, so a missing fare_per_waiting_min reads as 0.0, unlike the boxed fares
         * beside it.
         */
        @Expose
        @SerializedName("fare_per_waiting_min")
        private double farePerWaitingMin;
        @Expose
        @SerializedName("driver_to_customer_referral")
        private Double driverToCustomerReferral;
        @Expose
        @SerializedName("driver_to_driver_referral")
        private Double driverToDriverReferral;

        /**
         * Free text sent along with the rates and returned unchanged.
         */
        @Expose
        @SerializedName("rate_card_info")
        private String rateCardInfo;

        /**
         * Read separately from farePerKmAfterThreshold, and nothing here applies either one to
         * farePerKm.
         */
        @Expose
        @SerializedName("fare_per_km_threshold_distance")
        private Double farePerKmThresholdDistance;
        @Expose
        @SerializedName("fare_per_km_after_threshold")
        private Double farePerKmAfterThreshold;
        /**
         * Ints, not booleans, so each reads as 0 when its key is absent, and its value is passed
         * through unchanged.
         */
        @Expose
        @SerializedName("pickup_charges_enabled")
        private int pickupChargesEnabled;
        @Expose
        @SerializedName("in_ride_charges_enabled")
        private int inRideChargesEnabled;

        public Double getFarePerKmThresholdDistance() {
            return farePerKmThresholdDistance;
        }
        public Double getBaseFare() {
            return baseFare;
        }
        public Double getDriverToCustomerReferral() {
            return driverToCustomerReferral;
        }
        public Double getDriverToDriverReferral() {
            return driverToDriverReferral;
        }
        public Double getFarePerKm() {
            return farePerKm;
        }
        public Double getFarePerMin() {
            return farePerMin;
        }
        public Double getFarePerKmAfterThreshold() {
            return farePerKmAfterThreshold;
        }

        public int getInRideChargesEnabled() {
            return inRideChargesEnabled;
        }

        public Double getPickupCharges() {
            return pickupCharges;
        }

        public int getPickupChargesEnabled() {
            return pickupChargesEnabled;
        }

        public Double getPickupChargesThreshold() {
            return pickupChargesThreshold;
        }

        public String getRateCardInfo() {
            return rateCardInfo;
        }
    }
}
