/*
 * Handles the reply to a tour status update. A network failure dismisses the progress dialog and
 * offers a retry through TourStatusRetryListener. A reply is parsed as JSON with required "flag"
 * and "message" keys. An invalid access token logs the user out. A completed action either sets
 * tutorial step 1 or ends the tour ride, then clears the tour state. Any other flag saves the
 * status and shows the server message.
 */
package product.clicklabs.jugnoo.driver;

import org.json.JSONObject;

import product.clicklabs.jugnoo.driver.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.driver.tutorial.UpdateTourStatusModel;
import product.clicklabs.jugnoo.driver.utils.DialogPopup;
import product.clicklabs.jugnoo.driver.utils.Log;
import product.clicklabs.jugnoo.driver.utils.Prefs;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

class TourStatusUpdateCallback implements Callback<UpdateTourStatusModel> {
    final HomeActivity homeActivity;
    final String TourTitle;
    final String tourStatus;
    /**
     * 1 sets tutorial step 1 and 2 ends the tour ride; other values only clear the tour state on
     * success.
     */
    final int action;

    TourStatusUpdateCallback(HomeActivity homeActivity, int action, String tourStatus, String tourTitle) {
        this.homeActivity = homeActivity;
        this.action = action;
        this.tourStatus = tourStatus;
        this.TourTitle = tourTitle;
    }

    @Override
    public void failure(RetrofitError error) {
        DialogPopup.dismissProgressDialog();
        DialogPopup.showMessageWithListener(HomeActivity.activity, "", "Connection lost. Please try again.", new TourStatusRetryListener(this));
    }

    @Override
    public void success(UpdateTourStatusModel updateTourModelScreenResponse, Response response) {
        try {
            String jsonString = new String(((TypedByteArray) response.getBody()).getBytes());
            Log.debug("Shared rides jsonString", "=" + jsonString);
            JSONObject jObj = new JSONObject(jsonString);
            // getInt and getString throw when a key is absent, so a reply without "flag" or
            // "message" skips all handling and falls into the catch block.
            int flag = jObj.getInt("flag");
            String message = jObj.getString("message");
            if (!jObj.isNull("error")) {
                String errorMessage = jObj.getString("error");
                if ("invalid access token".equalsIgnoreCase(errorMessage.toLowerCase())) {
                    HomeActivity.logoutUser(HomeActivity.activity, null);
                }
            } else {
                if (ApiResponseFlags.ACTION_COMPLETE.getOrdinal() == flag) {
                    Log.debug("isTourFlag1", String.valueOf(HomeActivity.isTourFlag(homeActivity)));
                    if (action == 1) {
                        HomeActivity.setTutorialStep(homeActivity, 1);
                    } else if (action == 2) {
                        // Reads the engagement id from tourResponse, which must still be set here
                        // because it is nulled a few lines below.
                        String engagementId = String.valueOf(homeActivity.tourResponse.responses.requestResponse.getEngagementId());
                        homeActivity.endTourRide(engagementId, "");
                    }
                    Log.debug("isTourFlag2", String.valueOf(HomeActivity.isTourFlag(homeActivity)));
                    HomeActivity.setTourState(homeActivity, false, "");
                    homeActivity.tourResponse = null;
                } else {
                    // Stores the status passed to this callback under "tour_status" in
                    // preferences.
                    Prefs.with(HomeActivity.activity).save("tour_status", tourStatus);
                    HomeActivity.setTourState(homeActivity, false, "");
                    DialogPopup.dismissProgressDialog();
                    DialogPopup.showMessage(HomeActivity.activity, "", message);
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        // Runs after the try block whatever the outcome, so the progress dialog is closed even
        // when parsing fails.
        DialogPopup.dismissProgressDialog();
    }
}
