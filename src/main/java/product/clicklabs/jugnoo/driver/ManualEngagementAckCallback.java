/*
 * Handles the server reply to a manual engagement acknowledgement. A network failure schedules
 * ManualEngagementAckRetry, built with this callback, ten seconds later on a new Handler. A reply
 * is parsed from its raw body bytes as JSON. An invalid access token logs the user out, any other
 * error text is shown in a dialog, and a success flag needs no action.
 */
package product.clicklabs.jugnoo.driver;

import android.app.Activity;
import android.os.Handler;

import org.json.JSONObject;

import product.clicklabs.jugnoo.driver.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.driver.retrofit.model.RegisterScreenResponse;
import product.clicklabs.jugnoo.driver.utils.DialogPopup;
import product.clicklabs.jugnoo.driver.utils.Log;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

class ManualEngagementAckCallback implements Callback<RegisterScreenResponse> {
    final HomeActivity homeActivity;
    final Activity activity;

    ManualEngagementAckCallback(HomeActivity homeActivity, Activity activity) {
        this.homeActivity = homeActivity;
        this.activity = activity;
    }

    @Override
    public void failure(RetrofitError error) {
        Log.debug("request fail", error.toString());
        // retry the acknowledgement after 10 seconds
        new Handler().postDelayed(new ManualEngagementAckRetry(this), 10000L);
    }

    @Override
    public void success(RegisterScreenResponse registerResponse, Response retrofitResponse) {
        // The reply is read from the raw body bytes rather than the typed response object.
        String jsonString = new String(((TypedByteArray) retrofitResponse.getBody()).getBytes());
        Log.info("Server response acknowledge_manual_engagement", "response = " + jsonString);
        try {
            JSONObject jObj = new JSONObject(jsonString);
            // A present, non-null "error" key picks the error branch; a missing "flag" there
            // throws and is caught below, so no dialog appears.
            if (!jObj.isNull("error")) {
                int flag = jObj.getInt("flag");
                String errorMessage = jObj.getString("error");
                // Matches the token error whatever its case; this check wins over the flag value.
                if ("invalid access token".equalsIgnoreCase(errorMessage.toLowerCase())) {
                    HomeActivity.logoutUser(activity, null);
                } else if (ApiResponseFlags.SHOW_ERROR_MESSAGE.getOrdinal() == flag) {
                    DialogPopup.showMessage(activity, "", errorMessage);
                } else {
                    DialogPopup.showMessage(activity, "", errorMessage);
                }

            } else {
                if (jObj.has("flag")) {
                    int flag = jObj.getInt("flag");
                    if (ApiResponseFlags.ACTION_COMPLETE.getOrdinal() == flag) {
                        // nothing to do on success
                    }
                }
            }
        } catch (Exception exception) {
            // Malformed JSON is only logged; the acknowledgement is not retried in that case.
            exception.printStackTrace();
        }
    }
}
