/*
 * Data class read from next_target inside ReferInfo, with credits, money and ride count. All three
 * default to 0, which also gives Gson a no-argument constructor.
 */
package product.clicklabs.jugnoo.driver.retrofit.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class NextTarget(

        @SerializedName("credits")
        @Expose
        val credits: Int = 0,

        @SerializedName("money")
        @Expose
        val money: Int = 0,

        @SerializedName("num_rides")
        @Expose
        val numRides: Int = 0
)
