/*
 * Parses a results list whose entries lead through Result and Geometry to a Location. The list is
 * null when absent.
 */
package product.clicklabs.jugnoo.driver.retrofit.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PlaceDetailsResponse {

    @SerializedName("results")
    @Expose
    var results: List<Result>? = null

}
