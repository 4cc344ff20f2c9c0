/*
 * A Gson model of one plan, read through getters only. amount is a boxed Double that stays null
 * when absent, while planId defaults to 0.
 */
package product.clicklabs.jugnoo.driver.datastructure;

import com.google.gson.annotations.SerializedName;

/**
 * One subscription plan offered to (or held by) the driver.
 */
public class PlanDetails {
	@SerializedName("plan_id")
	private int planId;
	@SerializedName("amount")
	private Double amount;
	@SerializedName("plan_message")
	private String planMessage;
	/**
	 * A primitive field, so an absent key reads as not selected.
	 */
	@SerializedName("selected")
	private boolean selected;

	public int getPlanId() {
		return planId;
	}

	public Double getAmount() {
		return amount;
	}

	public String getPlanMessage() {
		return planMessage;
	}

	public boolean isSelected() {
		return selected;
	}
}
