/*
 * One geofence charge entry from the server. Only its amount can be read, and TollDataResponse
 * sums these amounts per charge category.
 */
package product.clicklabs.jugnoo.driver.retrofit.model

import com.google.gson.annotations.SerializedName

data class chargesData(@SerializedName("geofence_id") private val pGeoFenceId: String = "",
                        @SerializedName("name") private val pGeoFenceName: String = "",
                        @SerializedName("amount") private val pAmount: Double = 0.0) {

    fun getAmount(): Double {
        return pAmount
    }
}
