/*
 * Holds a server response parsed by Gson: toll entries, destination toll data, and four lists of
 * geofence charges for congestion, custom congestion, parking and airport. Callers do not see the
 * charge lists. Each list is reduced to one total by the shared sumCharges helper, so callers read
 * plain Doubles.
 */
package product.clicklabs.jugnoo.driver.retrofit.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import product.clicklabs.jugnoo.driver.ui.models.FeedCommonResponseKotlin

class TollDataResponse : FeedCommonResponseKotlin() {

    @Expose
    @SerializedName("data")
    private var tollData: List<TollData>? = null

    @Expose
    @SerializedName("destination_toll_data")
    private var destinationTollData: DestinationTollData? = null

    @Expose
    @SerializedName("congestion_data")
    private var congestionData: ArrayList<chargesData>? = null

    @Expose
    @SerializedName("custom_congestion_data")
    private var customCongestionData: ArrayList<chargesData>? = null

    @Expose
    @SerializedName("parking_data")
    private var parkingData: ArrayList<chargesData>? = null

    @Expose
    @SerializedName("airport_data")
    private var airportData: ArrayList<chargesData>? = null


    fun getDestinationTollData(): DestinationTollData? {
        return destinationTollData
    }

    fun getTollData(): List<TollData>? {
        return tollData
    }


    /**
     * A null list (missing JSON key) and an empty array both give 0.0. Otherwise the amount of
     * every entry is added, so amounts 2.5 and 4.0 give 6.5.
     */
    private fun sumCharges(pdata:ArrayList<chargesData>?):Double{
        if (pdata.isNullOrEmpty()) return 0.0
        return pdata.sumOf { it.getAmount() }
    }
    fun getAirportCharges():Double{
        return sumCharges(airportData)
    }

    fun getCongestionCharges():Double{
        return sumCharges(congestionData)
    }

    fun getCustomCongestionCharges():Double{
        return sumCharges(customCongestionData)
    }

    fun getParkingCharges():Double{
        return sumCharges(parkingData)
    }

}
