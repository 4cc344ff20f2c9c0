package product.clicklabs.jugnoo.driver.retrofit.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class TollData(
        @SerializedName("toll_visit_id")
        @Expose
        val tollVisitId: Int,
        @SerializedName("toll")
        @Expose
        var toll: Double,
        @SerializedName("toll_name")
        @Expose
        val tollName: String,
        var isEdited: Boolean = false,
        editedToll: Double = 0.0
) {

    // Starts out equal to the original toll; the constructor argument is not used
    var editedToll: Double = toll

    /**
     * editedToll counts only while isEdited is true. Example: toll 50, editedToll 40, isEdited
     * false gives 50.
     */
    val effectiveToll get() = if (isEdited) editedToll else toll
}
