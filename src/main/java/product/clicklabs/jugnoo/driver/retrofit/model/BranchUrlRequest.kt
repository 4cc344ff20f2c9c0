/*
 * JSON body for BranchApi.createBranchUrl: the string map goes under data beside branch_key and
 * branch_secret, and Gson reads all of them from private fields.
 */
package product.clicklabs.jugnoo.driver.retrofit.model

import com.google.gson.annotations.SerializedName
import java.util.HashMap

class BranchUrlRequest(@field:SerializedName("data")
                       private val data: HashMap<String, String>, @field:SerializedName(value = "branch_key")
                       private val branchKey: String, @field:SerializedName(value = "branch_secret")
                       private val branchSecret: String)
