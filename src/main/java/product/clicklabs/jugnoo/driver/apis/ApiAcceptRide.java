/*
 * Sends the driver's acceptance of a ride request to the server and, once the server confirms it,
 * stores the ride's details in preferences before handing the pickup point and customer name to
 * the caller's Callback. acceptRide proceeds only when the network is available and battery is at
 * or above a configured threshold; it then stops the notification ring, shows a loading dialog and
 * posts the request asynchronously. Both Retrofit handlers dismiss that dialog, including when
 * parsing fails. acceptRide and its response handler read the Activity and Callback given to the
 * two-argument constructor.
 */
package product.clicklabs.jugnoo.driver.apis;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.maps.model.LatLng;

import java.util.HashMap;

import org.json.JSONObject;

import product.clicklabs.jugnoo.driver.GCMIntentService;
import product.clicklabs.jugnoo.driver.HomeUtil;
import product.clicklabs.jugnoo.driver.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.driver.retrofit.RestClient;
import product.clicklabs.jugnoo.driver.retrofit.model.RegisterScreenResponse;
import product.clicklabs.jugnoo.driver.utils.AppStatus;
import product.clicklabs.jugnoo.driver.utils.DeviceUniqueID;
import product.clicklabs.jugnoo.driver.utils.DialogPopup;
import product.clicklabs.jugnoo.driver.utils.Log;
import product.clicklabs.jugnoo.driver.utils.Prefs;
import product.clicklabs.jugnoo.driver.utils.Utils;

import production.moto.driver.R;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

public class ApiAcceptRide {
    private Activity activity;
    private Callback callback;

    public ApiAcceptRide() {
    }

    public ApiAcceptRide(Activity activity, Callback callback){
        this.activity = activity;
        this.callback = callback;
    }

    public interface Callback{
        /**
         * Called only when the server reports RIDE_ACCEPTED and the pickup and user fields parsed
         * without error.
         */
        void onRideAccepted(LatLng startLatLng, String userName);
    }

    public void acceptRide(final String accessToken, final String customerId, final String engagementId, final String referenceId,
                           final double latitude, final double longitude, int isAcceptingPerfectRide) {
        try {
            // Without network the method returns without showing a dialog or calling back.
            if (AppStatus.getInstance(activity).isNetworkAvailable(activity)) {

                // The threshold defaults to 20 percent when the preference is unset; at 18%
                // battery with that default, no request is sent and a low-battery alert is shown
                // instead.
                int accept_battery = Prefs.with(activity).getInt("driver_battery_check_accept", 20);
                if(Utils.getBatteryPercentage(activity) >= accept_battery){
                // Notifications are cleared and the ring is stopped before the request, so the
                // alert stops even if the request later fails.
                GCMIntentService.clearNotifications(activity);
                GCMIntentService.stopRing(true, activity);
                DialogPopup.showLoadingDialog(activity, activity.getResources().getString(R.string.loading));
                HashMap<String, String> params = new HashMap<>();
                params.put("access_token", accessToken);
                params.put("customer_id", customerId);
                params.put("engagement_id", engagementId);
                params.put("latitude", String.valueOf(latitude));
                params.put("longitude", String.valueOf(longitude));
                params.put("device_name", Utils.getDeviceName());
                params.put("imei", DeviceUniqueID.getUniqueId(activity));
                params.put("app_version", "" + Utils.getAppVersion(activity));
                params.put("is_accepting_perfect_ride", String.valueOf(isAcceptingPerfectRide));
                HomeUtil.addCommonParams(params);
                // reference_id is added only when it is non-empty.
                if (!"".equalsIgnoreCase(referenceId))
                    params.put("reference_id", referenceId);


                Log.e("request", String.valueOf(params));

                RestClient.getApiService().driverAcceptRide(params, new retrofit.Callback<RegisterScreenResponse>() {
                    @Override
                    public void success(RegisterScreenResponse registerScreenResponse, Response response) {
                        try {
                            // The raw body is parsed as JSON here; the mapped
                            // RegisterScreenResponse is not read.
                            String responseStr = new String(((TypedByteArray) response.getBody()).getBytes());
                            JSONObject jObj = new JSONObject(responseStr);

                            // A body without a flag field counts as accepted, because flag starts
                            // at the RIDE_ACCEPTED ordinal.
                            int flag = ApiResponseFlags.RIDE_ACCEPTED.getOrdinal();
                            if (jObj.has("flag")) {
                                flag = jObj.getInt("flag");
                            }

                            if (ApiResponseFlags.RIDE_ACCEPTED.getOrdinal() == flag) {
                                // The full response and the request values are saved before the
                                // pickup fields are read; if a later field is missing, the
                                // JSONException skips the callback but the saved values remain.
                                Prefs.with(activity).putString("perfectAcceptRideData", responseStr);
                                savePerfectRideData(getActivity(), customerId, engagementId, referenceId, latitude, longitude);
                                double startLatitude = jObj.getDouble("pickup_latitude");
                                double startLongitude = jObj.getDouble("pickup_longitude");

                                JSONObject userDataObject = jObj.getJSONObject("user_data");
                                String userName = userDataObject.getString("user_name");
                                Prefs.with(activity).putString("perfectCustomerCont", userDataObject.getString("phone_no"));
                                LatLng startLatLng = new LatLng(startLatitude, startLongitude);
                                // The accept time is recorded and the earning and date strings are
                                // reset for the new ride; chat_enabled defaults to 1 when
                                // user_data omits it.
                                Prefs.with(activity).putLong("acceptRideTime", System.currentTimeMillis());
                                Prefs.with(getActivity()).putString("driver_ride_earning", "");
                                Prefs.with(getActivity()).putString("driver_ride_date", "");
                                Prefs.with(getActivity()).putInt("chat_enabled", userDataObject.optInt("chat_enabled", 1));
                                getCallback().onRideAccepted(startLatLng, userName);
                            }
                            // Reached for any flag, so the dialog also closes when the ride was
                            // not accepted; the catch below closes it on parse errors.
                            DialogPopup.dismissLoadingDialog();
                        } catch (Exception e) {
                            e.printStackTrace();
                            DialogPopup.dismissLoadingDialog();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // Network or HTTP failures only close the dialog; the caller gets no
                        // callback.
                        DialogPopup.dismissLoadingDialog();
                    }
                });
                }else{
                    DialogPopup.alertPopup(activity, "", activity.getResources().getString(R.string.battery_low_message));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every value is stored as a string, with coordinates converted by String.valueOf, so 28.5 is
     * stored as "28.5".
     */
    public void savePerfectRideData(Context context, String customerId, String engagementId, String referenceId, double latitude, double longitude){
        Prefs.with(context).putString("perfectEngagementId", engagementId);
        Prefs.with(context).putString("perfectCustomerId", customerId);
        Prefs.with(context).putString("perfectReferenceId", referenceId);
        Prefs.with(context).putString("perfectLatitude", String.valueOf(latitude));
        Prefs.with(context).putString("perfectLongitude", String.valueOf(longitude));
    }

    private Activity getActivity(){
        return activity;
    }
    private Callback getCallback(){
        return callback;
    }
}
