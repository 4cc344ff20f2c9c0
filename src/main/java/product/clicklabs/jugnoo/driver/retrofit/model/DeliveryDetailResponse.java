/*
 * Holds one delivery ride's fare figures, which Gson reads from a nested "details" object. Every
 * figure is boxed, so a key the server leaves out reads back as null, and callers must check for
 * that before unboxing. Details inherits the currency and distance units, so each amount and
 * distance comes with the units to show it in.
 */
package product.clicklabs.jugnoo.driver.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import product.clicklabs.jugnoo.driver.retrofit.CurrencyModel;
import product.clicklabs.jugnoo.driver.ui.models.FeedCommonResponse;

/**
 * The fare breakdown of one delivery ride.
 */
public class DeliveryDetailResponse extends FeedCommonResponse {

	/**
	 * Null when the answer has no "details" object.
	 */
	@SerializedName("details")
	@Expose
	private Details details;

	public Details getDetails() {
		return details;
	}

	/**
	 * There are no setters, so these values come only from the parsed JSON.
	 */
	public static class Details extends CurrencyModel {
		@SerializedName("ride_id")
		@Expose
		private Integer rideId;
		@SerializedName("date")
		@Expose
		private String date;
		@SerializedName("distance")
		@Expose
		private Double distance;
		@SerializedName("ride_time")
		@Expose
		private Double rideTime;
		@SerializedName("return_distance")
		@Expose
		private Double returnDistance;
		@SerializedName("ride_fare")
		@Expose
		private Double rideFare;
		@SerializedName("delivery_count")
		@Expose
		private Integer deliveryCount;
		@SerializedName("delivery_fare")
		@Expose
		private Double deliveryFare;
		@SerializedName("return_subsidy")
		@Expose
		private Double returnSubsidy;
		/**
		 * This is text, unlike the other amounts, so a caller that calculates with it must parse
		 * it first.
		 */
		@SerializedName("jugnoo_cut")
		@Expose
		private String jugnooCut;
		@SerializedName("actual_fare")
		@Expose
		private Double actualFare;
		@SerializedName("customer_paid")
		@Expose
		private Double customerPaid;
		@SerializedName("account_balance")
		@Expose
		private Double accountBalance;
		@SerializedName("from")
		@Expose
		private String from;
		/**
		 * Starts as an empty list, so a missing key leaves the getter returning an empty list, not
		 * null. An explicit JSON null still replaces it with null.
		 */
		@SerializedName("delivery_addresses")
		@Expose
		private ArrayList<String> deliveryAddresses = new ArrayList<>();

		public Integer getRideId() {
			return rideId;
		}

		public String getDate() {
			return date;
		}

		public Double getDistance() {
			return distance;
		}

		public Double getRideTime() {
			return rideTime;
		}

		public Double getReturnDistance() {
			return returnDistance;
		}

		public Double getRideFare() {
			return rideFare;
		}

		public Integer getDeliveryCount() {
			return deliveryCount;
		}

		public Double getDeliveryFare() {
			return deliveryFare;
		}

		public Double getReturnSubsidy() {
			return returnSubsidy;
		}

		public String getJugnooCut() {
			return jugnooCut;
		}

		public Double getActualFare() {
			return actualFare;
		}

		public Double getCustomerPaid() {
			return customerPaid;
		}

		public Double getAccountBalance() {
			return accountBalance;
		}

		public String getFrom() {
			return from;
		}

		/**
		 * Returns the held list itself, so a caller's changes to it show in this object.
		 */
		public ArrayList<String> getDeliveryAddresses() {
			return deliveryAddresses;
		}
	}
}
