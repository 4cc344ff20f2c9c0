/*
 * A Gson model pairing a name with a boxed Double that stays null when absent.
 */
package product.clicklabs.jugnoo.driver.datastructure;

import com.google.gson.annotations.SerializedName;

/**
 * One named fare amount.
 */
public class FareDetail {
	@SerializedName("name")
	public String name;
	@SerializedName("value")
	public Double value;
}
