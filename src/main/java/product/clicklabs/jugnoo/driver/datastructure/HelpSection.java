package product.clicklabs.jugnoo.driver.datastructure;

import android.content.Context;

/**
 * The help sections; the server knows each by its ordinal ("section").
 */
public enum HelpSection {
	MAIL_US("Mail us"),
	CALL_US("Call us"),
	FAQ("FAQs"),
	ABOUT("About"),
	TERMS("Terms of use"),
	PRIVACY("Privacy policy"),
	FARE_DETAILS("Fare details");

	private final String name;

	HelpSection(String name) {
		this.name = name;
	}

	public int getOrdinal() {
		return ordinal();
	}

	public String getName(Context context) {
		return name;
	}
}
