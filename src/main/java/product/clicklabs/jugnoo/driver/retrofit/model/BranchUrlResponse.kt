/*
 * Reply to createBranchUrl: the inherited common fields plus url, which stays null when absent.
 */
package product.clicklabs.jugnoo.driver.retrofit.model

import com.google.gson.annotations.SerializedName
import product.clicklabs.jugnoo.driver.ui.models.FeedCommonResponseKotlin

class BranchUrlResponse : FeedCommonResponseKotlin() {
    @SerializedName("url")
    val url: String? = null
}
