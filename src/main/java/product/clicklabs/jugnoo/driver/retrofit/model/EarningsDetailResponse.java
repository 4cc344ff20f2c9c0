/*
 * Holds the earnings summary that Gson builds from a server reply. The reply has one nested object
 * for each reporting window (yesterday, daily, weekly, monthly, this week and this month) and a
 * note string. All six window classes declare the same counters: earnings, rides and their amount,
 * referrals and their amount, and delivery count and charges, plus a show_date label. Daily and
 * Yesterday key their period by one "date", while the other four use "start_date" and "end_date".
 * Callers take a window from an outer getter and read its figures; a window or figure absent from
 * the JSON stays null.
 */
package product.clicklabs.jugnoo.driver.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EarningsDetailResponse {

	/**
	 * Every field in this file is a boxed type, so a key missing from the JSON leaves null rather
	 * than 0. A caller that unboxes a getter result, such as double d = getDaily().getEarnings(),
	 * throws NullPointerException in that case.
	 */
	@Expose
	@SerializedName("flag")
	private Integer flag;
	/**
	 * Each window is read into its own class even though the classes repeat the same counters, so
	 * a counter added to one class must be added to each class that should carry it.
	 */
	@Expose
	@SerializedName("yesterday")
	private Yesterday yesterday;
	@Expose
	@SerializedName("daily")
	private Daily daily;
	@Expose
	@SerializedName("weekly")
	private Weekly weekly;
	@Expose
	@SerializedName("monthly")
	private Monthly monthly;
	@Expose
	@SerializedName("this_week")
	private ThisWeek thisWeek;
	/**
	 * The key is "this_month" in snake_case; Gson matches it exactly, so a reply spelling it
	 * differently leaves thisMonth null.
	 */
	@Expose
	@SerializedName("this_month")
	private ThisMonth thisMonth;
	/**
	 * The note string is passed through exactly as received.
	 */
	@Expose
	@SerializedName("note")
	private String note;

	/**
	 * Returns the parsed object itself, not a copy, or null when "daily" was absent from the
	 * reply.
	 */
	public Daily getDaily() {
		return daily;
	}

	public Monthly getMonthly() {
		return monthly;
	}

	public String getNote() {
		return note;
	}

	public ThisMonth getThisMonth() {
		return thisMonth;
	}

	public ThisWeek getThisWeek() {
		return thisWeek;
	}

	public Weekly getWeekly() {
		return weekly;
	}

	public Yesterday getYesterday() {
		return yesterday;
	}


	/**
	 * Because this is a non-static inner class, code outside Gson can create one only through an
	 * existing outer instance, e.g. response.new Daily().
	 */
	public class Daily {

		@Expose
		@SerializedName("earnings")
		private Double earnings;
		@Expose
		@SerializedName("rides")
		private Integer rides;
		/**
		 * Amounts are Double and counts are Integer, so rides 12 with rides_amount 840.5 arrive as
		 * 12 and 840.5. A value such as 12.5 under "rides" can't be read as an int, and Gson then
		 * fails the whole parse with JsonSyntaxException.
		 */
		@Expose
		@SerializedName("rides_amount")
		private Double ridesAmount;
		@Expose
		@SerializedName("referrals")
		private Integer referrals;
		@Expose
		@SerializedName("referral_amount")
		private Double referralAmount;
		@Expose
		@SerializedName("delivery_count")
		private Integer deliveryCount;
		@Expose
		@SerializedName("delivery_charges")
		private Double deliveryCharges;
		/**
		 * The one-day windows, Daily and Yesterday, carry a single "date" value, unlike the range
		 * windows.
		 */
		@Expose
		@SerializedName("date")
		private String date;
		/**
		 * show_date is a display label taken as sent; no date formatting happens here.
		 */
		@Expose
		@SerializedName("show_date")
		private String showDate;

		public Double getDeliveryCharges() {
			return deliveryCharges;
		}

		public Integer getDeliveryCount() {
			return deliveryCount;
		}

		public Double getEarnings() {
			return earnings;
		}

		public Double getReferralAmount() {
			return referralAmount;
		}

		public Integer getReferrals() {
			return referrals;
		}

		public Integer getRides() {
			return rides;
		}

		public Double getRidesAmount() {
			return ridesAmount;
		}

		public String getShowDate() {
			return showDate;
		}

	}

	/**
	 * This is a range window keyed by "start_date" and "end_date", with the same counters as
	 * Daily.
	 */
	public class Monthly {

		@Expose
		@SerializedName("earnings")
		private Double earnings;
		@Expose
		@SerializedName("rides")
		private Integer rides;
		@Expose
		@SerializedName("rides_amount")
		private Double ridesAmount;
		@Expose
		@SerializedName("referrals")
		private Integer referrals;
		@Expose
		@SerializedName("referral_amount")
		private Double referralAmount;
		@Expose
		@SerializedName("delivery_count")
		private Integer deliveryCount;
		@Expose
		@SerializedName("delivery_charges")
		private Double deliveryCharges;
		/**
		 * The range bounds are kept as raw strings and are not parsed into dates.
		 */
		@Expose
		@SerializedName("start_date")
		private String startDate;
		@Expose
		@SerializedName("end_date")
		private String endDate;
		@Expose
		@SerializedName("show_date")
		private String showDate;

		public Double getDeliveryCharges() {
			return deliveryCharges;
		}

		public Integer getDeliveryCount() {
			return deliveryCount;
		}

		public Double getEarnings() {
			return earnings;
		}

		public Double getReferralAmount() {
			return referralAmount;
		}

		public Integer getReferrals() {
			return referrals;
		}

		public Integer getRides() {
			return rides;
		}

		public Double getRidesAmount() {
			return ridesAmount;
		}

		public String getShowDate() {
			return showDate;
		}

	}

	/**
	 * This is the same range-window shape as Monthly, filled from the "this_month" object.
	 */
	public class ThisMonth {

		@Expose
		@SerializedName("earnings")
		private Double earnings;
		@Expose
		@SerializedName("rides")
		private Integer rides;
		@Expose
		@SerializedName("rides_amount")
		private Double ridesAmount;
		@Expose
		@SerializedName("referrals")
		private Integer referrals;
		@Expose
		@SerializedName("referral_amount")
		private Double referralAmount;
		@Expose
		@SerializedName("delivery_count")
		private Integer deliveryCount;
		@Expose
		@SerializedName("delivery_charges")
		private Double deliveryCharges;
		@Expose
		@SerializedName("start_date")
		private String startDate;
		@Expose
		@SerializedName("end_date")
		private String endDate;
		@Expose
		@SerializedName("show_date")
		private String showDate;

		public Double getDeliveryCharges() {
			return deliveryCharges;
		}

		public Integer getDeliveryCount() {
			return deliveryCount;
		}

		public Double getEarnings() {
			return earnings;
		}

		public Double getReferralAmount() {
			return referralAmount;
		}

		public Integer getReferrals() {
			return referrals;
		}

		public Integer getRides() {
			return rides;
		}

		public Double getRidesAmount() {
			return ridesAmount;
		}

		public String getShowDate() {
			return showDate;
		}

	}

	/**
	 * This is the same range-window shape as Monthly, filled from the "this_week" object.
	 */
	public class ThisWeek {

		@Expose
		@SerializedName("earnings")
		private Double earnings;
		@Expose
		@SerializedName("rides")
		private Integer rides;
		@Expose
		@SerializedName("rides_amount")
		private Double ridesAmount;
		@Expose
		@SerializedName("referrals")
		private Integer referrals;
		@Expose
		@SerializedName("referral_amount")
		private Double referralAmount;
		@Expose
		@SerializedName("delivery_count")
		private Integer deliveryCount;
		@Expose
		@SerializedName("delivery_charges")
		private Double deliveryCharges;
		@Expose
		@SerializedName("start_date")
		private String startDate;
		@Expose
		@SerializedName("end_date")
		private String endDate;
		@Expose
		@SerializedName("show_date")
		private String showDate;

		public Double getDeliveryCharges() {
			return deliveryCharges;
		}

		public Integer getDeliveryCount() {
			return deliveryCount;
		}

		public Double getEarnings() {
			return earnings;
		}

		public Double getReferralAmount() {
			return referralAmount;
		}

		public Integer getReferrals() {
			return referrals;
		}

		public Integer getRides() {
			return rides;
		}

		public Double getRidesAmount() {
			return ridesAmount;
		}

		public String getShowDate() {
			return showDate;
		}

	}

	/**
	 * This is the same range-window shape as Monthly, filled from the "weekly" object.
	 */
	public class Weekly {

		@Expose
		@SerializedName("earnings")
		private Double earnings;
		@Expose
		@SerializedName("rides")
		private Integer rides;
		@Expose
		@SerializedName("rides_amount")
		private Double ridesAmount;
		@Expose
		@SerializedName("referrals")
		private Integer referrals;
		@Expose
		@SerializedName("referral_amount")
		private Double referralAmount;
		@Expose
		@SerializedName("delivery_count")
		private Integer deliveryCount;
		@Expose
		@SerializedName("delivery_charges")
		private Double deliveryCharges;
		@Expose
		@SerializedName("start_date")
		private String startDate;
		@Expose
		@SerializedName("end_date")
		private String endDate;
		@Expose
		@SerializedName("show_date")
		private String showDate;

		public Double getDeliveryCharges() {
			return deliveryCharges;
		}

		public Integer getDeliveryCount() {
			return deliveryCount;
		}

		public Double getEarnings() {
			return earnings;
		}

		public Double getReferralAmount() {
			return referralAmount;
		}

		public Integer getReferrals() {
			return referrals;
		}

		public Integer getRides() {
			return rides;
		}

		public Double getRidesAmount() {
			return ridesAmount;
		}

		public String getShowDate() {
			return showDate;
		}

	}

	/**
	 * This is a one-day window with the same shape as Daily, filled from the "yesterday" object.
	 */
	public class Yesterday {

		@Expose
		@SerializedName("earnings")
		private Double earnings;
		@Expose
		@SerializedName("rides")
		private Integer rides;
		@Expose
		@SerializedName("rides_amount")
		private Double ridesAmount;
		@Expose
		@SerializedName("referrals")
		private Integer referrals;
		@Expose
		@SerializedName("referral_amount")
		private Double referralAmount;
		@Expose
		@SerializedName("delivery_count")
		private Integer deliveryCount;
		@Expose
		@SerializedName("delivery_charges")
		private Double deliveryCharges;
		@Expose
		@SerializedName("date")
		private String date;
		@Expose
		@SerializedName("show_date")
		private String showDate;

		public Double getDeliveryCharges() {
			return deliveryCharges;
		}

		public Integer getDeliveryCount() {
			return deliveryCount;
		}

		public Double getEarnings() {
			return earnings;
		}

		public Double getReferralAmount() {
			return referralAmount;
		}

		public Integer getReferrals() {
			return referrals;
		}

		public Integer getRides() {
			return rides;
		}

		public Double getRidesAmount() {
			return ridesAmount;
		}

		public String getShowDate() {
			return showDate;
		}

	}

}
