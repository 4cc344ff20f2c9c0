/*
 * Retrofit interface to a maps service. Each GET sends the caller's map as query parameters and
 * synchronously returns the raw Response, which callers parse themselves.
 */
package product.clicklabs.jugnoo.driver.retrofit

import retrofit.client.Response
import retrofit.http.GET
import retrofit.http.QueryMap

interface JungleMapsApi {

    @GET("/search")
    fun search(
        @QueryMap params: Map<String, String>
    ): Response

    @GET("/geocode")
    fun geocode(
        @QueryMap params: Map<String, String>
    ): Response

    /**
     * Fixed query values in the path, here and on search_reverse, are sent alongside the map's
     * entries.
     */
    @GET("/directions?driving_mode=car")
    fun directions(
        @QueryMap params: Map<String, String>
    ): Response

    @GET("/search_reverse?zoom=18")
    fun searchReverse(
        @QueryMap params: Map<String, String>
    ): Response

    @GET("/distancematrix")
    fun distanceMatrix(
        @QueryMap params: Map<String, String>
    ): Response
}
