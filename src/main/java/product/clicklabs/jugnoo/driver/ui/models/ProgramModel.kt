package product.clicklabs.jugnoo.driver.ui.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The driver's incentive programs.
 */
class ProgramModel : FeedCommonResponseKotlin() {

    @SerializedName("data")
    @Expose
    var data: List<Data> = ArrayList()

    /**
     * One program: its period, status (1 = running), the rides done and the reward thresholds.
     */
    class Data {
        @SerializedName("prog_name")
        @Expose
        var progName: String? = null

        @SerializedName("rides_completed")
        @Expose
        var ridesCompleted: Int = 0

        @SerializedName("status")
        @Expose
        var status: Int = 0

        @SerializedName("start_date")
        @Expose
        var startDate: String? = null

        @SerializedName("end_date")
        @Expose
        var endDate: String? = null

        @SerializedName("description")
        @Expose
        var description: String? = null

        @SerializedName("incentive")
        @Expose
        var incentive: ArrayList<Thresholds> = ArrayList()
    }

    /**
     * The amount earned on reaching the number of rides.
     */
    class Thresholds {
        @SerializedName("rides")
        @Expose
        var rides: Int = 0

        @SerializedName("amount")
        @Expose
        var amount: Double = 0.0
    }
}
