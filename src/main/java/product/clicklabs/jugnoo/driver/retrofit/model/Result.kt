/*
 * Only geometry is mapped; Gson skips any other keys in a result.
 */
package product.clicklabs.jugnoo.driver.retrofit.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Result {

    @SerializedName("geometry")
    @Expose
    val geometry: Geometry? = null

}
