/*
 * Retrofit interface for storing and fetching map results on the app backend. The three get_ calls
 * send their lookup keys as form fields together with product_id and user_id. The three insert
 * calls post a Gson-serialized body to one shared path. Every call is synchronous and returns the
 * raw Response for the caller to parse.
 */
package product.clicklabs.jugnoo.driver.retrofit

import product.clicklabs.jugnoo.driver.google.InsertAutocomplete
import product.clicklabs.jugnoo.driver.google.InsertGeocode
import product.clicklabs.jugnoo.driver.google.InsertPlaceDetail
import retrofit.client.Response
import retrofit.http.Body
import retrofit.http.Field
import retrofit.http.FormUrlEncoded
import retrofit.http.POST

interface MapsCachingApiService {

    @FormUrlEncoded
    @POST("/maps/get_reverse_geocoding_data")
    fun getReverseGeocodingData(
            @Field("lat") lat: Double,
            @Field("lng") lng: Double,
            @Field("product_id") productId: Int,
            @Field("user_id") userId: String
    ): Response

    /**
     * All three insert methods share this path; only the body type differs between them.
     */
    @POST("/maps/insert")
    fun insertAutocomplete(
            @Body data: InsertAutocomplete
    ): Response

    @POST("/maps/insert")
    fun insertPlaceDetail(
            @Body data: InsertPlaceDetail
    ): Response

    @FormUrlEncoded
    @POST("/maps/get_autocomplete_data")
    fun getAutocompleteData(
            @Field("address") address: String,
            @Field("lat") lat: Double,
            @Field("lng") lng: Double,
            @Field("product_id") productId: Int,
            @Field("user_id") userId: String
    ): Response

    @POST("/maps/insert")
    fun insertGeocode(
            @Body geocode: InsertGeocode
    ): Response

    @FormUrlEncoded
    @POST("/maps/get_geocoding_data")
    fun getGeocodingData(
            @Field("placeId") placeId: String,
            @Field("product_id") productId: Int,
            @Field("user_id") userId: String
    ): Response
}
