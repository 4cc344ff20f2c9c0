package product.clicklabs.jugnoo.driver.ui.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The fields every server answer carries: its flag and its message (or error).
 */
open class FeedCommonResponseKotlin {

    @SerializedName("flag")
    @Expose
    var flag: Int = 0

    @SerializedName("message")
    @Expose
    var message: String? = null
        get() = field ?: error

    @SerializedName("error")
    @Expose
    var error: String? = null
}
