/*
 * Like PlaceDetailsResponse, but with one result object instead of a list.
 */
package product.clicklabs.jugnoo.driver.retrofit.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PlaceDetailsResponseGoogle {

    @SerializedName("result")
    @Expose
    val result: Result? = null

}
