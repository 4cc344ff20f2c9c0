/*
 * Holds one input field for Gson under key, value and set_value; only value is readable outside.
 */
package product.clicklabs.jugnoo.driver.fragments

import com.google.gson.annotations.SerializedName

class ServerRequestInputFields(
        @SerializedName("key") private var key: String,
        @SerializedName("value") val value: String?,
        @SerializedName("set_value") private var setValue: List<String>?
)
