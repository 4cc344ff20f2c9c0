package product.clicklabs.jugnoo.driver.ui.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A language the app offers: its name and locale code.
 */
public class LocaleModel {

	@SerializedName("name")
	@Expose
	private String name;
	@SerializedName("locale")
	@Expose
	private String locale;

	public String getName() {
		return name;
	}

	public String getLocale() {
		return locale;
	}

	@Override
	public String toString() {
		return locale;
	}
}
