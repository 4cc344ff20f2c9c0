/*
 * Maps an invoice reply in which the top-level object itself extends CurrencyModel. It carries the
 * period, earnings, invoice status, cash and account amounts, and trip and distance totals. It
 * also holds two lists: labelled earning figures as text/value pairs, and a per-day breakdown of
 * earnings.
 */
package product.clicklabs.jugnoo.driver.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import product.clicklabs.jugnoo.driver.retrofit.CurrencyModel;

public class InvoiceDetailResponseNew extends CurrencyModel {

	@Expose
	@SerializedName("period")
	private String period;
	@Expose
	@SerializedName("earnings")
	private Double earnings;
	@Expose
	@SerializedName("invoice_status")
	private String invoiceStatus;
	@Expose
	@SerializedName("paid_using_cash")
	private Double paidUsingCash;
	@Expose
	@SerializedName("account")
	private Double account;
	/**
	 * The distance is kept as a String, so callers get it as sent and must parse it before doing
	 * arithmetic.
	 */
	@Expose
	@SerializedName("total_distance_travelled")
	private String totalDistanceTravelled;
	@Expose
	@SerializedName("total_trips")
	private Integer totalTrips;
	@Expose
	@SerializedName("delivery_trips")
	private Integer deliveryTrips;
	@SerializedName("fare_per_km")
	private Double farePerKm;
	/**
	 * Both lists start empty, keep the server's order and are returned live by their getters.
	 */
	@Expose
	@SerializedName("earning_params")
	private List<EarningParam> earningParams = new ArrayList<EarningParam>();
	@Expose
	@SerializedName("daily_breakup")
	private List<DailyBreakup> dailyBreakup = new ArrayList<DailyBreakup>();


	public Double getAccount() {
		return account;
	}

	public List<DailyBreakup> getDailyBreakup() {
		return dailyBreakup;
	}

	public List<EarningParam> getEarningParams() {
		return earningParams;
	}

	public Double getEarnings() {
		return earnings;
	}

	public Double getFarePerKm() {
		return farePerKm;
	}

	public String getInvoiceStatus() {
		return invoiceStatus;
	}

	public Double getPaidUsingCash() {
		return paidUsingCash;
	}

	public String getPeriod() {
		return period;
	}

	public Integer getDeliveryTrips() {
		return deliveryTrips;
	}

	public String getTotalDistanceTravelled() {
		return totalDistanceTravelled;
	}

	public Integer getTotalTrips() {
		return totalTrips;
	}

	/**
	 * This is one day of the breakdown; getDate returns the raw date string unparsed.
	 */
	public class DailyBreakup {

		@Expose
		@SerializedName("date")
		private String date;
		@Expose
		@SerializedName("day")
		private String day;
		@Expose
		@SerializedName("earnings")
		private Double earnings;

		public String getDate() {
			return date;
		}

		public Double getEarnings() {
			return earnings;
		}

	}

	/**
	 * This is one labelled figure, e.g. a text label with a Double value; a missing value stays
	 * null.
	 */
	public class EarningParam {

		@Expose
		@SerializedName("text")
		private String text;
		@Expose
		@SerializedName("value")
		private Double value;

		public String getText() {
			return text;
		}

		public Double getValue() {
			return value;
		}

	}
}
