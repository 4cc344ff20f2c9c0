/*
 * Builds the request fields that the driver app's server calls share, and runs two of those calls:
 * saving or deleting a home or work address, and asking the server to schedule a call back to the
 * driver. The shared fields are operator token, app type, device type, app version and locale,
 * taken from app resources, Data and Prefs. They are added to a form map, added as multipart
 * parts, or carried by the Gson-named fields of DefaultParams. The address and call requests read
 * the logged-in user from Data.userData, so it must be loaded first. Their callbacks report
 * results in dialogs on the given Activity.
 */
package product.clicklabs.jugnoo.driver;

import android.app.Activity;
import android.view.View;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import product.clicklabs.jugnoo.driver.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.driver.datastructure.SearchResultNew;
import product.clicklabs.jugnoo.driver.retrofit.RestClient;
import product.clicklabs.jugnoo.driver.retrofit.model.SettleUserDebt;
import product.clicklabs.jugnoo.driver.utils.DialogPopup;
import product.clicklabs.jugnoo.driver.utils.Log;
import product.clicklabs.jugnoo.driver.utils.Prefs;

import production.moto.driver.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.MultipartTypedOutput;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedString;

public class HomeUtil {


    /**
     * Adds five fields to the given map and overwrites any entries already stored under those
     * keys, so callers keep their own fields only if the names differ. Locale is the saved
     * "selected_language" preference, or the default_lang resource when none was chosen.
     */
    public static void addCommonParams(HashMap<String, String> params) {
        params.put("operator_token", MyApplication.getInstance().getString(R.string.white_label_key)); // operator token
        params.put("login_type", "1"); //1 for driver app and 0 for customer app
        params.put("device_type", "0");
        params.put("app_version", String.valueOf(Data.appVersion));
        params.put("locale", Prefs.with(MyApplication.getInstance())
                .getString("selected_language", MyApplication.getInstance().getString(R.string.default_lang)));
    }


    /**
     * Use this method while adding multipart and dont place login_type and access_token
     */
    public static void addCommonParts(MultipartTypedOutput multipartTypedOutput) {
        // Sends the same five values as addCommonParams, each wrapped as a TypedString part.
        // Values are read fresh on every call, so a language change saved in Prefs shows up in the
        // next request.
        multipartTypedOutput.addPart("operator_token", new TypedString(MyApplication.getInstance().getString(R.string.white_label_key))); // operator token
        multipartTypedOutput.addPart("login_type", new TypedString("1")); // 1 for driver app and 0 for customer app
        multipartTypedOutput.addPart("device_type", new TypedString("0"));
        multipartTypedOutput.addPart("app_version", new TypedString(String.valueOf(Data.appVersion)));
        multipartTypedOutput.addPart("locale", new TypedString(Prefs.with(MyApplication.getInstance())
                .getString("selected_language", MyApplication.getInstance().getString(R.string.default_lang))));
    }

    /**
     * Sends one saved address to the server, or deletes it when delete is true, and on success
     * replaces Data.userData's saved-address list with the full list the server returns. Only the
     * map built here is sent, because addCommonParams is not applied. Latitude and longitude go as
     * Java's default double text, e.g. 30.71 becomes "30.71". The method shows no loading dialog
     * itself but dismisses one when the answer arrives.
     */
    public static void saveAddress(final Activity activity, SearchResultNew searchResult, boolean delete) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("login_type", "1"); // as it is driver app
        params.put("access_token", Data.userData.accessToken);
        params.put("address", searchResult.getAddress());
        params.put("type", searchResult.getType());
        params.put("latitude", "" + searchResult.getLatitude());
        params.put("longitude", "" + searchResult.getLongitude());
        params.put("is_confirmed", "1");
        params.put("keep_duplicate", "0");
        // Deletion also needs the stored address_id, and the address fields above are still sent
        // alongside it.
        if (delete) {
            params.put("delete_flag", "1");
            params.put("address_id", "" + searchResult.getAddressId());
        }
        RestClient.getApiService().addHomeAndWorkAddress(params, new Callback<Object>() {
            @Override
            public void success(Object s, Response response) {
                // The typed callback argument is ignored; instead the raw body bytes are decoded
                // and parsed as JSON.
                String result = new String(((TypedByteArray) response.getBody()).getBytes());
                Log.e("TAG", "addHomeAndWorkAddress response = " + result);
                DialogPopup.dismissLoadingDialog();
                try {
                    JSONObject jObj = new JSONObject(result);
                    int flag = jObj.optInt("flag");
                    String message = JSONParser.getServerMessage(jObj);
                    // Any flag other than ACTION_COMPLETE shows the server's message and leaves
                    // the local list untouched.
                    if (ApiResponseFlags.ACTION_COMPLETE.getOrdinal() == flag) {
                        // The local list is replaced only after the whole response parses, so it
                        // matches the server response exactly, with no merging of older entries.
                        ArrayList<SearchResultNew> newResults = new ArrayList<SearchResultNew>();
                        // A missing "addresses" array or a bad entry throws into the catch below,
                        // so the saved list is not cleared. Each id is read as an int and stored
                        // as text, e.g. 12 becomes "12". A missing lat or lng reads as NaN.
                        JSONArray addressArray = jObj.optJSONArray("addresses");
                        for (int k = 0; k < addressArray.length(); k++) {
                            JSONObject addressJSON = addressArray.getJSONObject(k);
                            newResults.add(new SearchResultNew
                                    (addressJSON.optString("type"), addressJSON.optString("addr"),
                                            "" + addressJSON.optInt("id"),
                                            addressJSON.optDouble("lat"),
                                            addressJSON.optDouble("lng")));
                        }
                        Data.userData.getSearchResults().clear();
                        Data.userData.getSearchResults().addAll(newResults);
                        // Only DestinationRideActivity redraws its address views here; any other
                        // caller sees the new list the next time it reads it.
                        if (activity instanceof DestinationRideActivity) {
                            ((DestinationRideActivity) activity).updateSavedAddresses();
                        }
                    } else {
                        DialogPopup.alertPopup(activity, "", message);
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                    DialogPopup.alertPopup(activity, "", activity.getString(R.string.error_occured_tap_to_retry));
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // The alert is wrapped so that an exception raised while showing it still ends
                // with the loading dialog dismissed.
                try {
                    DialogPopup.dismissLoadingDialog();
                    DialogPopup.alertPopup(activity, "", activity.getString(R.string.error_occured_tap_to_retry));
                } catch (Exception exception) {
                    DialogPopup.dismissLoadingDialog();
                    exception.printStackTrace();
                }
            }
        });

    }

    /**
     * Asks the driver to confirm a call request. The confirm button sends the request through
     * refreshUserDebt, and the cancel button's handler runs no code.
     */
    public static void showScheduleCallDialog(final Activity activity) {
        DialogPopup.showTwoButtonDialog(activity, "", activity.getString(R.string.schedule_call_message, activity.getString(R.string.appname)),
                activity.getString(R.string.get_call), activity.getString(R.string.cancel),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        refreshUserDebt(activity);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }, true, false);
    }

    /**
     * Shows a loading dialog, then posts the access token, the driver's phone number and the
     * common fields to scheduleCallDriver. Both callbacks dismiss the dialog. An exception while
     * the request is being built, e.g. when Data.userData is null, is only printed, and the
     * loading dialog shown just before stays open.
     */
    private static void requestUserDebt(final Activity activity) {
        try {
            DialogPopup.showLoadingDialog(activity, activity.getString(R.string.loading));
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("access_token", Data.userData.accessToken);
            params.put("phone_no", Data.userData.phone);
            HomeUtil.addCommonParams(params);

            RestClient.getApiService().scheduleCallDriver(params, new Callback<SettleUserDebt>() {
                @Override
                public void success(SettleUserDebt responseModel, Response response) {
                    try {
                        // As in saveAddress, the SettleUserDebt model is ignored and the raw body
                        // is parsed instead.
                        String result = new String(((TypedByteArray) response.getBody()).getBytes());
                        DialogPopup.dismissLoadingDialog();
                        JSONObject jObj;
                        jObj = new JSONObject(result);

                        // A non-null "error" field means the request was refused: an invalid
                        // access token logs the driver out, and any other error gets the generic
                        // retry alert. Without an error, the server's own message is shown as the
                        // result.
                        if (!jObj.isNull("error")) {
                            String errorMessage = jObj.getString("error");
                            if ("invalid access token".equalsIgnoreCase(errorMessage.toLowerCase())) {
                                HomeActivity.logoutUser(activity, null);
                            } else {
                                DialogPopup.alertPopup(activity, "", activity.getString(R.string.error_occured_tap_to_retry));
                            }
                        } else {
                            String message = JSONParser.getServerMessage(jObj);
                            DialogPopup.alertPopup(activity, "", message);
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                        try {
                            DialogPopup.alertPopup(activity, "", activity.getString(R.string.error_occured_tap_to_retry));
                            DialogPopup.dismissLoadingDialog();
                        } catch (Exception e) {
                            e.printStackTrace();
                            DialogPopup.dismissLoadingDialog();
                        }
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    try {
                        DialogPopup.dismissLoadingDialog();
                        DialogPopup.alertPopup(activity, "", activity.getString(R.string.error_occured_tap_to_retry));
                    } catch (Exception exception) {
                        DialogPopup.dismissLoadingDialog();
                        exception.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Package-level entry point to requestUserDebt, called by the confirm button of
     * showScheduleCallDialog.
     */
    static void refreshUserDebt(final Activity activity) {
        requestUserDebt(activity);
    }

    /**
     * Request body whose Gson names match the common form keys plus access_token; unlike
     * addCommonParams, it carries no login_type. Every field is filled once, at construction, so a
     * new instance is needed per request to pick up the current token and locale.
     */
    public static class DefaultParams {

        @SerializedName("access_token")
        private String accessToken;
        @SerializedName("operator_token")
        private String operatorToken;
        @SerializedName("device_type")
        private String deviceType;
        @SerializedName("app_version")
        private String appVersion;
        @SerializedName("locale")
        private String locale;

        public DefaultParams() {
            // With no user data loaded, the token falls back to the first element of JSONParser's
            // access-token pair.
            this.accessToken = Data.userData != null ? Data.userData.accessToken :
                    (String) JSONParser.getAccessTokenPair(MyApplication.getInstance()).first;
            this.operatorToken = MyApplication.getInstance().getString(R.string.white_label_key);
            this.deviceType = "0";
            this.appVersion = String.valueOf(Data.appVersion);
            this.locale = Prefs.with(MyApplication.getInstance())
                    .getString("selected_language", MyApplication.getInstance().getString(R.string.default_lang));
        }
    }


}
