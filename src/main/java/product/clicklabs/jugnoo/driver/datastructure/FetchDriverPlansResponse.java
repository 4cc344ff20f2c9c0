/*
 * A Gson model of the plans response: a message, a currency unit, three boxed amounts and two plan
 * lists, all read through getters. Any key missing from the JSON leaves its field null.
 */
package product.clicklabs.jugnoo.driver.datastructure;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The driver's active plans with their savings, or the plans on offer with the outstanding
 * amount.
 */
public class FetchDriverPlansResponse {
	@SerializedName("message")
	private String message;
	@SerializedName("currency_unit")
	private String currencyUnit;
	/**
	 * The amounts are boxed Doubles, so callers must null-check them before unboxing or doing
	 * arithmetic.
	 */
	@SerializedName("outstanding_amount")
	private Double outstandingAmount;
	@SerializedName("current_savings")
	private Double currentSavings;
	@SerializedName("total_savings")
	private Double totalSavings;
	/**
	 * Both lists are returned as the parsed objects themselves, not copies, and either may be
	 * null.
	 */
	@SerializedName("active_plans")
	private ArrayList<PlanDetails> activePlans;
	@SerializedName("available_plans")
	private ArrayList<PlanDetails> availablePlans;

	public String getMessage() {
		return message;
	}

	public String getCurrencyUnit() {
		return currencyUnit;
	}

	public Double getOutstandingAmount() {
		return outstandingAmount;
	}

	public Double getCurrentSavings() {
		return currentSavings;
	}

	public Double getTotalSavings() {
		return totalSavings;
	}

	public ArrayList<PlanDetails> getActivePlans() {
		return activePlans;
	}

	public ArrayList<PlanDetails> getAvailablePlans() {
		return availablePlans;
	}
}
