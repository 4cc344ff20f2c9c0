/*
 * Gson fills localeSet from the answer's "locale_set" array, next to the flag and message
 * inherited from FeedCommonResponseKotlin.
 */
package product.clicklabs.jugnoo.driver.ui.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The languages the app offers.
 */
public class DriverLanguageResponse extends FeedCommonResponseKotlin {

	@SerializedName("locale_set")
	@Expose
	private List<LocaleModel> localeSet;

	public List<LocaleModel> getLocaleSet() {
		return localeSet;
	}
}
