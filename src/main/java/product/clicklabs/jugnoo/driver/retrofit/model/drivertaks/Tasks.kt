/*
 * A single driver task parsed by Gson from snake_case JSON keys: a numeric type, advertise
 * credits, start and end times, and display text. It has read-only getters.
 */
package product.clicklabs.jugnoo.driver.retrofit.model.drivertaks

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Tasks {
    @SerializedName("task_type")
    @Expose
    private var taskType: Int = 0

    @SerializedName("advertise_credits")
    @Expose
    private var advertiseCredits: Double = 0.0

    /**
     * Start and end times stay as the raw JSON strings. Nothing here parses or checks them, and
     * each stays null when its key is absent.
     */
    @SerializedName("start_time")
    @Expose
    private var startTime: String? = null

    @SerializedName("end_time")
    @Expose
    private var endTime: String? = null

    @SerializedName("show_text")
    @Expose
    private var showText: String? = null

    fun getAdvertiseCredits(): Double {
        return advertiseCredits
    }

    fun getEndTime(): String? {
        return endTime
    }

    fun getShowText(): String? {
        return showText
    }

    fun getTaskType(): Int {
        return taskType
    }
}
