package product.clicklabs.jugnoo.driver.retrofit;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import product.clicklabs.jugnoo.driver.ui.models.FeedCommonResponse;

/**
 * The link that signs the driver in to the Stripe dashboard.
 */
public class StripeLoginResponse extends FeedCommonResponse {

	@SerializedName("url")
	@Expose
	private String url;

	public String getUrl() {
		return url;
	}
}
