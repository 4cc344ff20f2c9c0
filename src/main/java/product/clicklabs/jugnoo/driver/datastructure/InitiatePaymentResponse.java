/*
 * A Gson model for starting a payment: price and plan description at the top level, and the page
 * markup nested one level down under data.
 */
package product.clicklabs.jugnoo.driver.datastructure;

import com.google.gson.annotations.SerializedName;

/**
 * The payment page (HTML) for a chosen plan, with the plan's price and description.
 */
public class InitiatePaymentResponse {
	@SerializedName("price")
	private String price;
	@SerializedName("plan_description")
	private String planDescription;
	@SerializedName("data")
	private InitiatePaymentResponseData data;

	public String getPrice() {
		return price;
	}

	public String getPlanDescription() {
		return planDescription;
	}

	public InitiatePaymentResponseData getData() {
		return data;
	}

	/**
	 * Static, so Gson can create it without an outer instance. A missing data object makes getData
	 * return null, so check it before calling getHtmlString.
	 */
	public static class InitiatePaymentResponseData {
		@SerializedName("html_string")
		private String htmlString;

		public String getHtmlString() {
			return htmlString;
		}
	}
}
