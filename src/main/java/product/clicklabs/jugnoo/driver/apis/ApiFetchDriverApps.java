/*
 * Uploads the driver's app list to the server as JSON array text together with the access token
 * and common parameters, and calls Callback.onSuccess when the request succeeds. Nothing is sent
 * without network, and a failed request gives no callback.
 */
package product.clicklabs.jugnoo.driver.apis;

import android.app.Activity;

import java.util.HashMap;

import org.json.JSONArray;

import product.clicklabs.jugnoo.driver.HomeUtil;
import product.clicklabs.jugnoo.driver.retrofit.RestClient;
import product.clicklabs.jugnoo.driver.retrofit.model.RegisterScreenResponse;
import product.clicklabs.jugnoo.driver.utils.AppStatus;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class ApiFetchDriverApps {

    private Activity activity;
    private Callback callback;

    public interface Callback {
        void onSuccess();
    }

    public ApiFetchDriverApps(Activity activity, Callback callback){
        this.activity = activity;
        this.callback = callback;
    }

    public void uploadDriverApps(final String access_token, JSONArray jsonArray) {
        if (AppStatus.getInstance(this.activity).isNetworkAvailable(activity)) {
            HashMap<String, String> params = new HashMap<>();
            params.put("access_token", access_token);
            // String.valueOf renders the array as its JSON text; a null array becomes the string
            // "null".
            params.put("app_list", String.valueOf(jsonArray));
            HomeUtil.addCommonParams(params);
            RestClient.getApiService().fetchDriverApps(params, new retrofit.Callback<RegisterScreenResponse>() {
                @Override
                public void failure(RetrofitError retrofitError) {

                }

                @Override
                public void success(RegisterScreenResponse registerScreenResponse, Response response) {
                    // onSuccess fires for any successful HTTP response, whatever the body
                    // contains; an exception thrown by the callback is caught and printed.
                    try {
                        getCallback().onSuccess();
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            });
        }
    }

    private Callback getCallback(){
        return this.callback;
    }
}
