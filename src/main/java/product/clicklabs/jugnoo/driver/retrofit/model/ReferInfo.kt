/*
 * Data class for one entry of ReferralsInfoResponse. It holds name, phone and status, total and
 * processed money and credits, the user ride count and a nested NextTarget.
 */
package product.clicklabs.jugnoo.driver.retrofit.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ReferInfo(

        @SerializedName("name")
        @Expose
        val name: String? = null,

        @SerializedName("status")
        @Expose
        val status: Int = 0,

        @SerializedName("total_money")
        @Expose
        val totalMoney: Int = 0,

        @SerializedName("total_credits")
        @Expose
        val totalCredits: Int = 0,

        @SerializedName("processed_money")
        @Expose
        val processedMoney: Int = 0,

        @SerializedName("processed_credits")
        @Expose
        val processedCredits: Int = 0,

        @SerializedName("user_num_rides")
        @Expose
        val userNumRides: Int = 0,

        @SerializedName("next_target")
        @Expose
        val nextTarget: NextTarget? = null,

        @SerializedName("phone_no")
        @Expose
        val phoneNo: String? = null,

        var taskMessage: String? = null
)
