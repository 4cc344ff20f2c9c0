/*
 * A Gson model of a text label and a nullable value, plus the fields inherited from CurrencyModel.
 * Only the text can be replaced after parsing, through setText.
 */
package product.clicklabs.jugnoo.driver.datastructure;

import com.google.gson.annotations.SerializedName;

import product.clicklabs.jugnoo.driver.retrofit.CurrencyModel;

/**
 * One labelled fare figure of a ride tile.
 */
public class FareStructureInfo extends CurrencyModel {
	@SerializedName("text")
	private String text;
	@SerializedName("value")
	private Double value;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public Double getValue() {
		return value;
	}
}
