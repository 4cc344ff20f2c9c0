/*
 * Response extending the common fields with a region name and a fares list of Packages. City,
 * vehicle type and ride type are parsed into private fields.
 */
package product.clicklabs.jugnoo.driver.retrofit.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import product.clicklabs.jugnoo.driver.ui.models.FeedCommonResponseKotlin

class RentalVehicle : FeedCommonResponseKotlin() {

    @SerializedName("city_id")
    @Expose
    private val cityId: Int = 0

    @SerializedName("vehicle_type")
    @Expose
    private val vehicleType: Int = 0

    @SerializedName("ride_type")
    @Expose
    private val rideType: Int = 0

    @SerializedName("region_name")
    @Expose
    val regionName: String? = null

    /**
     * Null, not empty, when the fares key is absent.
     */
    @SerializedName("fares")
    @Expose
    val fares: List<Packages>? = null

}
