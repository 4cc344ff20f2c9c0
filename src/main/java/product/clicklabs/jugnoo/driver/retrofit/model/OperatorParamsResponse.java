/*
 * Adds one field, tax_in_fare_estimate, to the common response fields it inherits; the field is
 * boxed, so it reads as null when the key is absent.
 */
package product.clicklabs.jugnoo.driver.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import product.clicklabs.jugnoo.driver.ui.models.FeedCommonResponseKotlin;

public class OperatorParamsResponse extends FeedCommonResponseKotlin {

    @Expose
    @SerializedName("tax_in_fare_estimate")
    private Integer taxInFareEstimate;

    public Integer getTaxInFareEstimate() {
        return taxInFareEstimate;
    }
}
