/*
 * Retrofit endpoint that posts a BranchUrlRequest as JSON to /url. The method returns nothing, so
 * the call runs asynchronously and delivers the BranchUrlResponse to the Callback.
 */
package product.clicklabs.jugnoo.driver.retrofit

import product.clicklabs.jugnoo.driver.retrofit.model.BranchUrlRequest
import product.clicklabs.jugnoo.driver.retrofit.model.BranchUrlResponse
import retrofit.Callback
import retrofit.http.Body
import retrofit.http.POST

interface BranchApi {
    @POST("/url")
    fun createBranchUrl(
            @Body request: BranchUrlRequest,
            callback: Callback<BranchUrlResponse>
    )
}
