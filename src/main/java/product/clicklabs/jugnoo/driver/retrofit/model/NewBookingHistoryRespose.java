/*
 * Maps a booking history reply into a list of BookingDatum entries, each extending CurrencyModel.
 * An entry holds ids, addresses, fare, subsidy and charge figures, timings, payment and status
 * codes, customer contact and referral data. Most money and distance values are declared as
 * String, so callers receive text and parse it themselves, while ids and codes are Integer. Each
 * getter returns its field exactly as received.
 */
package product.clicklabs.jugnoo.driver.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import product.clicklabs.jugnoo.driver.retrofit.CurrencyModel;

public class NewBookingHistoryRespose  {

	/**
	 * The list starts empty, so a missing "booking_data" key gives an empty list; the getter
	 * returns this live list.
	 */
	@Expose
	@SerializedName("booking_data")
	private List<BookingDatum> bookingData = new ArrayList<BookingDatum>();

	public List<BookingDatum> getBookingData() {
		return bookingData;
	}



	public class BookingDatum extends CurrencyModel{

		/**
		 * The key "id" fills bookingId as a String, while "engagement_id" and "business_id" in the
		 * same entry are Integer.
		 */
		@Expose
		@SerializedName("id")
		private String bookingId;
		@Expose
		@SerializedName("engagement_id")
		private Integer engagementId;
		@Expose
		@SerializedName("business_id")
		private Integer businessId;
		/**
		 * The keys "from" and "to" hold address text for the two ends of the booking.
		 */
		@Expose
		@SerializedName("from")
		private String fromAddress;
		@Expose
		@SerializedName("to")
		private String toAddress;
		/**
		 * String fields still accept JSON numbers through Gson's string adapter, so a fare of
		 * 120.5 arrives as "120.5", and a JSON null leaves null.
		 */
		@Expose
		@SerializedName("fare")
		private String fare;
		@Expose
		@SerializedName("distance")
		private String distance;
		@Expose
		@SerializedName("status")
		private String status;
		@Expose
		@SerializedName("ride_time")
		private String rideTime;
		@Expose
		@SerializedName("customer_paid")
		private String customerPaid;
		@Expose
		@SerializedName("amount")
		private String amount;
		@Expose
		@SerializedName("time")
		private String time;
		@Expose
		@SerializedName("subsidy")
		private String subsidy;
		/**
		 * The payment mode is an integer code whose values are not defined here.
		 */
		@Expose
		@SerializedName("payment_mode")
		private Integer paymentMode;
		@Expose
		@SerializedName("wait_time")
		private String waitTime;
		@Expose
		@SerializedName("coupon_used")
		private Integer couponUsed;

		@Expose
		@SerializedName("type")
		private String type;

		@Expose
		@SerializedName("driver_payment_status")
		private Integer driverPaymentStatus;

		/**
		 * "status_string" is a separate key from "status"; both are stored as received.
		 */
		@Expose
		@SerializedName("status_string")
		private String statusString;

		@Expose
		@SerializedName("driver_ride_fare")
		private String driverRideFare;
		@Expose
		@SerializedName("jugnoo_cut")
		private String jugnooCut;
		@Expose
		@SerializedName("balance")
		private String balance;

		@Expose
		@SerializedName("customer_id")
		private Integer customerId;
		@Expose
		@SerializedName("phone")
		private String phone;
		@Expose
		@SerializedName("luggage_charges")
		private String luggageCharges;
		@Expose
		@SerializedName("convenience_charges")
		private String convenienceCharges;

		/**
		 * This field is Integer while "convenience_charges" is a String, so a fractional value
		 * under this key can't be read as an int, and Gson fails the parse with
		 * JsonSyntaxException.
		 */
		@Expose
		@SerializedName("convenience_jugnoo_cut")
		private Integer convenienceJugnooCut;
		@Expose
		@SerializedName("fare_factor_applied")
		private String fareFactorApplied;
		@Expose
		@SerializedName("fare_factor_value")
		private String fareFactorValue;
		@Expose
		@SerializedName("accept_subsidy")
		private String acceptSubsidy;
		@Expose
		@SerializedName("cancel_subsidy")
		private String cancelSubsidy;
		@Expose
		@SerializedName("account_balance")
		private String accountBalance;
		@Expose
		@SerializedName("actual_fare")
		private String actualFare;
		@Expose
		@SerializedName("referral_amount")
		private String referralAmount;
		@Expose
		@SerializedName("referred_on")
		private String referredOn;


		public String getStatusString() {
			return statusString;
		}

		public String getSubsidy() {
			return subsidy;
		}

		public String getTime() {
			return time;
		}

		public String getToAddress() {
			return toAddress;
		}

		public String getType() {
			return type;
		}

		public String getWaitTime() {
			return waitTime;
		}

		public String getAcceptSubsidy() {
			return acceptSubsidy;
		}

		public String getAccountBalance() {
			return accountBalance;
		}

		public String getActualFare() {
			return actualFare;
		}

		public String getAmount() {
			return amount;
		}

		public String getBalance() {
			return balance;
		}

		public String getCancelSubsidy() {
			return cancelSubsidy;
		}

		public String getConvenienceCharges() {
			return convenienceCharges;
		}

		public Integer getBusinessId() {
			return businessId;
		}

		public Integer getCouponUsed() {
			return couponUsed;
		}

		public Integer getCustomerId() {
			return customerId;
		}

		public String getCustomerPaid() {
			return customerPaid;
		}

		public String getDistance() {
			return distance;
		}

		public Integer getDriverPaymentStatus() {
			return driverPaymentStatus;
		}

		public String getDriverRideFare() {
			return driverRideFare;
		}

		public String getFare() {
			return fare;
		}

		public String getFareFactorApplied() {
			return fareFactorApplied;
		}

		public String getFareFactorValue() {
			return fareFactorValue;
		}

		public String getFromAddress() {
			return fromAddress;
		}

		/**
		 * Returns the value read from the "id" key.
		 */
		public String getBookingId() {
			return bookingId;
		}

		public String getJugnooCut() {
			return jugnooCut;
		}

		public String getLuggageCharges() {
			return luggageCharges;
		}

		public Integer getPaymentMode() {
			return paymentMode;
		}

		public String getPhone() {
			return phone;
		}

		public String getReferralAmount() {
			return referralAmount;
		}

		public String getReferredOn() {
			return referredOn;
		}

		public String getRideTime() {
			return rideTime;
		}

		public String getStatus() {
			return status;
		}
	}
}
