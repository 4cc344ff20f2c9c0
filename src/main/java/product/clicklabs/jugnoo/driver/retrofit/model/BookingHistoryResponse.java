package product.clicklabs.jugnoo.driver.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import product.clicklabs.jugnoo.driver.ui.models.FeedCommonResponse;

/**
 * A page of information (help section, OTP answer, …): its HTML text or the URL that holds it.
 */
public class BookingHistoryResponse extends FeedCommonResponse {

	@SerializedName("data")
	@Expose
	private String data;
	@SerializedName("data_url")
	@Expose
	private String dataUrl;

	public String getData() {
		return data;
	}

	public String getDataUrl() {
		return dataUrl;
	}
}
