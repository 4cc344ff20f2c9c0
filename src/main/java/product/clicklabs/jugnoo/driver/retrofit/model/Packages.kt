/*
 * Gson model of one fare package, as listed under fares in RentalVehicle. It holds fixed,
 * per-kilometre, per-minute, waiting, baggage and minimum fares, their distance and time
 * thresholds, and subsidy thresholds. It also records the vehicle, ride type, city, operator and
 * business the package belongs to. The class only carries values; nothing here computes a fare
 * from them.
 */
package product.clicklabs.jugnoo.driver.retrofit.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also emits a no-argument constructor. Gson builds the
 * object with the defaults in place and overwrites only the keys present, so a package without
 * fare_per_km reads 0.0. Private properties are still filled by reflection but can be read only
 * inside the class. The operator id is matched against the key operatot_id exactly as written.
 */
class Packages(

    @SerializedName("id")
    @Expose
    private val id: Int = 0,

    @SerializedName("fare_threshold_distance")
    @Expose
    val fareThresholdDistance: Double = 0.0,

    @SerializedName("fare_fixed")
    @Expose
    val fareFixed: Double = 0.0,

    @SerializedName("fare_per_km")
    @Expose
    val farePerKm: Double = 0.0,

    @SerializedName("fare_per_min")
    @Expose
    val farePerMin: Double = 0.0,

    @SerializedName("region_id")
    @Expose
    private val regionId: Int = 0,

    @SerializedName("fare_per_km_threshold_distance")
    @Expose
    val farePerKmThresholdDistance: Double = 0.0,

    @SerializedName("fare_per_km_after_threshold")
    @Expose
    val farePerKmAfterThreshold: Double = 0.0,

    @SerializedName("fare_per_km_before_threshold")
    @Expose
    private val farePerKmBeforeThreshold: Double = 0.0,

    @SerializedName("fare_threshold_time")
    @Expose
    val fareThresholdTime: Double = 0.0,

    @SerializedName("fare_per_waiting_min")
    @Expose
    private val farePerWaitingMin: Double = 0.0,

    @SerializedName("fare_threshold_waiting_time")
    @Expose
    private val fareThresholdWaitingTime: Double = 0.0,

    @SerializedName("fare_minimum")
    @Expose
    private val fareMinimum: Double = 0.0,

    @SerializedName("fare_per_baggage")
    @Expose
    private val farePerBaggage: Double = 0.0,

    @SerializedName("accept_subsidy_after_threshold")
    @Expose
    val acceptSubsidyAfterThreshold: Double = 0.0,

    @SerializedName("accept_subsidy_threshold_distance")
    @Expose
    val acceptSubsidyThresholdDistance: Double = 0.0,

    @SerializedName("display_base_fare")
    @Expose
    private val displayBaseFare: Double = 0.0,

    @SerializedName("vehicle_type")
    @Expose
    private val vehicleType: Int = 0,

    @SerializedName("ride_type")
    @Expose
    val rideType: Int = 0,

    @SerializedName("type")
    @Expose
    private val type: Int = 0,

    @SerializedName("city")
    @Expose
    private val city: Int = 0,

    @SerializedName("operatot_id")
    @Expose
    private val operatorId: Int = 0,

    @SerializedName("business_id")
    @Expose
    private val businessId: Int = 0,

    @SerializedName("package_name")
    @Expose
    val packageName: String = ""
)
