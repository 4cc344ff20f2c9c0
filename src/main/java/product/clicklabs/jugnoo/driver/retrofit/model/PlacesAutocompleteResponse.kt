/*
 * Autocomplete reply: the Prediction list is read from predictions or, as an alternate, from data,
 * so both reply shapes parse into one type.
 */
package product.clicklabs.jugnoo.driver.retrofit.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PlacesAutocompleteResponse {

    @SerializedName(value = "predictions", alternate = arrayOf("data"))
    @Expose
    val predictions: List<Prediction>? = null

    @SerializedName("status")
    @Expose
    private val status: String? = null

}
