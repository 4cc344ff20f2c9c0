/*
 * One autocomplete suggestion, with its text, place id and optional coordinates.
 */
package product.clicklabs.jugnoo.driver.retrofit.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Prediction {

    /**
     * Filled from description or, as an alternate, from address. lat and lng stay null when
     * missing.
     */
    @SerializedName(value = "description", alternate = arrayOf("address"))
    @Expose
    val description: String? = null

    @SerializedName("place_id")
    @Expose
    val placeId: String? = null

    @SerializedName("lat")
    @Expose
    val lat: Double? = null

    @SerializedName("lng")
    @Expose
    val lng: Double? = null
}
