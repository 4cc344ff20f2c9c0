/*
 * Common response fields plus the list of ReferInfo entries under data.
 */
package product.clicklabs.jugnoo.driver.retrofit.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import product.clicklabs.jugnoo.driver.ui.models.FeedCommonResponseKotlin
import java.util.ArrayList

/**
 * data has no default, so there is no no-argument constructor, and Gson creates the object without
 * running one.
 */
data class ReferralsInfoResponse constructor(

        @SerializedName("data")
        @Expose
        val data: ArrayList<ReferInfo>

) : FeedCommonResponseKotlin()
