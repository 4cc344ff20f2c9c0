/*
 * Gson model of a toll's id and rate, left at 0 and 0.0 when the JSON omits them.
 */
package product.clicklabs.jugnoo.driver.retrofit.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class DestinationTollData {

    @SerializedName("id")
    @Expose
    private val tollId: Int = 0

    @SerializedName("rate")
    @Expose
    val rate: Double = 0.0

}
