/*
 * Retrofit interface that posts form-encoded fields to acknowledge a push and returns the raw
 * response, blocking the calling thread.
 */
package product.clicklabs.jugnoo.driver.retrofit.model;

import java.util.Map;

import retrofit.client.Response;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface PushAckAPIService {


    @FormUrlEncoded
    @POST("/push/acknowledge")
	Response acknowledgePush(@FieldMap Map<String, String> params);



}
