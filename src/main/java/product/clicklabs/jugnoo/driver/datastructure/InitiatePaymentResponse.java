package product.clicklabs.jugnoo.driver.datastructure;

import com.google.gson.annotations.SerializedName;

/**
 * The payment page (HTML) for a chosen plan, with its price and description.
 */
public class InitiatePaymentResponse {
	@SerializedName("flag")
	private int flag;
	@SerializedName("message")
	private String message;
	@SerializedName("data")
	private InitiatePaymentResponseData data;

	public int getFlag() {
		return flag;
	}

	public String getMessage() {
		return message;
	}

	public InitiatePaymentResponseData getData() {
		return data;
	}

	public static class InitiatePaymentResponseData {
		@SerializedName("html_string")
		private String htmlString;
		@SerializedName("price")
		private String price;
		@SerializedName("plan_description")
		private String planDescription;

		public String getHtmlString() {
			return htmlString;
		}

		public String getPrice() {
			return price;
		}

		public String getPlanDescription() {
			return planDescription;
		}
	}
}
