/*
 * Coordinates are nullable Doubles, so a missing lat or lng stays null instead of becoming 0.0.
 */
package product.clicklabs.jugnoo.driver.retrofit.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Location {

    @SerializedName("lat")
    @Expose
    val lat: Double? = null
    @SerializedName("lng")
    @Expose
    val lng: Double? = null

}
