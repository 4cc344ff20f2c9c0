package product.clicklabs.jugnoo.driver.retrofit;

import com.google.gson.annotations.SerializedName;

/**
 * The currency and distance unit that the server sends with an amount-bearing model.
 */
public class CurrencyModel {

	@SerializedName("currency_unit")
	private String currencyUnit;
	@SerializedName("distance_unit")
	private String distanceUnit;

	public String getCurrencyUnit() {
		return currencyUnit;
	}

	public String getDistanceUnit() {
		return distanceUnit;
	}
}
