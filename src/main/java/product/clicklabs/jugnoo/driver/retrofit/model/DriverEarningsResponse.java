/*
 * Holds one invoice period's earnings, read from JSON by Gson: a list of days, ids for moving
 * between periods, the wallet figures, and the ways to top up the wallet. The response and each
 * day carry their own currency and distance units through CurrencyModel. Boxed fields read back as
 * null when the server leaves them out. Lists that have no initializer do the same.
 */
package product.clicklabs.jugnoo.driver.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import product.clicklabs.jugnoo.driver.retrofit.CurrencyModel;

/**
 * The driver's earnings of one invoice period (per day), the wallet and its recharge options; for
 * a captive driver also the plan's distance figures.
 */
public class DriverEarningsResponse extends CurrencyModel {

	/**
	 * Starts empty, so a missing key gives an empty list rather than null.
	 */
	@SerializedName("earnings")
	@Expose
	private ArrayList<Earning> earnings = new ArrayList<>();
	/**
	 * A primitive, so a missing key reads as 0. The neighbouring period ids below are boxed and
	 * read as null instead.
	 */
	@SerializedName("current_invoice_id")
	@Expose
	private int currentInvoiceId;
	@SerializedName("prev_invoice_id")
	@Expose
	private Integer prevInvoiceId;
	@SerializedName("next_invoice_id")
	@Expose
	private Integer nextInvoiceId;
	@SerializedName("period")
	@Expose
	private String period;
	@SerializedName("wallet_balance")
	@Expose
	private Double walletBalance;
	@SerializedName("nefy_amount")
	@Expose
	private Double nefyAmount;
	/**
	 * No initializer, so this is null when the key is missing, unlike earnings.
	 */
	@SerializedName("recharge_options")
	@Expose
	private ArrayList<RechargeOption> rechargeOptions;
	/**
	 * These captive-plan figures and the ones after them stay null in any answer that leaves them
	 * out.
	 */
	@SerializedName("captive_distance")
	@Expose
	private Double captiveDistance;
	@SerializedName("target_distance")
	@Expose
	private Double targetDistance;
	@SerializedName("adjusted_distance")
	@Expose
	private Double adjustedDistance;
	@SerializedName("days_left")
	@Expose
	private Integer daysLeft;
	@SerializedName("amount_collected")
	@Expose
	private Double amountCollected;

	public ArrayList<Earning> getEarnings() {
		return earnings;
	}

	public int getCurrentInvoiceId() {
		return currentInvoiceId;
	}

	public Integer getPrevInvoiceId() {
		return prevInvoiceId;
	}

	public Integer getNextInvoiceId() {
		return nextInvoiceId;
	}

	public String getPeriod() {
		return period;
	}

	public Double getWalletBalance() {
		return walletBalance;
	}

	public Double getNefyAmount() {
		return nefyAmount;
	}

	public ArrayList<RechargeOption> getRechargeOptions() {
		return rechargeOptions;
	}

	public Double getCaptiveDistance() {
		return captiveDistance;
	}

	public Double getTargetDistance() {
		return targetDistance;
	}

	public Double getAdjustedDistance() {
		return adjustedDistance;
	}

	public Integer getDaysLeft() {
		return daysLeft;
	}

	public Double getAmountCollected() {
		return amountCollected;
	}

	/**
	 * One day's earnings.
	 */
	public static class Earning extends CurrencyModel {
		/**
		 * Both figures for a day are boxed, so either one can be null on its own.
		 */
		@SerializedName("earning")
		@Expose
		private Double earning;
		@SerializedName("delivery_earning")
		@Expose
		private Double deliveryEarning;
		@SerializedName("date")
		@Expose
		private String date;
		@SerializedName("day")
		@Expose
		private String day;

		public Double getEarning() {
			return earning;
		}

		public Double getDeliveryEarning() {
			return deliveryEarning;
		}

		/**
		 * Lets a caller replace the day's delivery figure in place after parsing.
		 */
		public void setDeliveryEarning(Double deliveryEarning) {
			this.deliveryEarning = deliveryEarning;
		}

		public String getDate() {
			return date;
		}

		public String getDay() {
			return day;
		}
	}

	/**
	 * A way to top up the wallet; a "recharge_option" of type may list addresses to pay at.
	 */
	public static class RechargeOption {
		@SerializedName("name")
		@Expose
		private String name;
		@SerializedName("type")
		@Expose
		private String type;
		/**
		 * Null when the option lists no addresses.
		 */
		@SerializedName("addresses")
		@Expose
		private ArrayList<Address> addresses;

		public String getName() {
			return name;
		}

		public String getType() {
			return type;
		}

		public ArrayList<Address> getAddresses() {
			return addresses;
		}

		/**
		 * Lets a caller replace the address list after parsing.
		 */
		public void setAddresses(ArrayList<Address> addresses) {
			this.addresses = addresses;
		}
	}

	/**
	 * A place where the wallet can be topped up.
	 */
	public static class Address {
		/**
		 * Both values are null when their keys are missing.
		 */
		@SerializedName("name")
		private String name;
		@SerializedName("address")
		private String address;

		public String getName() {
			return name;
		}

		public String getAddress() {
			return address;
		}
	}
}
