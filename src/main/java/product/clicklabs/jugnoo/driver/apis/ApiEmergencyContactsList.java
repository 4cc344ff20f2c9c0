/*
 * Loads the driver's emergency contacts, stores them on Data.userData, then signals the caller.
 * execute checks connectivity, passes the content view to onStarted and posts the request. On
 * success it parses the raw response body itself rather than using the typed SettleUserDebt. Being
 * offline, a transport error and a parse error all go through offerRetry. A server-rejected answer
 * instead shows the server's message and reports failure without offering a retry.
 */
package product.clicklabs.jugnoo.driver.apis;

import android.app.Activity;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

import product.clicklabs.jugnoo.driver.Data;
import product.clicklabs.jugnoo.driver.HomeUtil;
import product.clicklabs.jugnoo.driver.JSONParser;
import product.clicklabs.jugnoo.driver.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.driver.datastructure.EmergencyContact;
import product.clicklabs.jugnoo.driver.retrofit.RestClient;
import product.clicklabs.jugnoo.driver.retrofit.model.SettleUserDebt;
import product.clicklabs.jugnoo.driver.utils.AppStatus;
import product.clicklabs.jugnoo.driver.utils.DialogPopup;

import production.moto.driver.R;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

/**
 * Fetches the driver's emergency contacts (/emergency/contacts/list, "emergency_contacts") into
 * Data.userData.
 */
public class ApiEmergencyContactsList {

	private final Activity activity;
	private final Callback callback;

	public interface Callback {
		void onStarted(View progressWheel);

		void onRetry(View view);

		void onFailure();

		void onSuccess();
	}

	public ApiEmergencyContactsList(Activity activity, Callback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	public void execute() {
		if (!AppStatus.getInstance(activity).isNetworkAvailable(activity)) {
			offerRetry(activity.getString(R.string.check_internet_message));
			return;
		}
		HashMap<String, String> params = new HashMap<>();
		params.put("access_token", Data.userData.accessToken);
		HomeUtil.addCommonParams(params);
		callback.onStarted(activity.findViewById(android.R.id.content));
		RestClient.getApiService().listEmergencyContacts(params, new retrofit.Callback<SettleUserDebt>() {
			@Override
			public void success(SettleUserDebt settleUserDebt, Response response) {
				try {
					// The body bytes are reparsed as JSON. A body that is not a TypedByteArray, or
					// is not valid JSON, throws into the catch below and ends in the retry prompt.
					JSONObject jObj = new JSONObject(new String(((TypedByteArray) response.getBody()).getBytes()));
					// A response with no "flag" field counts as ACTION_COMPLETE, so only an
					// explicit different code is treated as an error.
					if (jObj.optInt("flag", ApiResponseFlags.ACTION_COMPLETE.getOrdinal()) == ApiResponseFlags.ACTION_COMPLETE.getOrdinal()) {
						// When emergency_contacts is missing or is not an array, "[]" is parsed
						// instead. The stored list then becomes empty rather than null.
						ArrayList<EmergencyContact> contacts = new Gson().fromJson(
								jObj.optJSONArray("emergency_contacts") != null ? jObj.getJSONArray("emergency_contacts").toString() : "[]",
								new TypeToken<ArrayList<EmergencyContact>>() {}.getType());
						Data.userData.setEmergencyContacts(contacts);
						callback.onSuccess();
					} else {
						DialogPopup.showMessage(activity, "", JSONParser.getServerMessage(jObj));
						callback.onFailure();
					}
				} catch (Exception e) {
					offerRetry(activity.getString(R.string.check_internet_message));
				}
			}

			@Override
			public void failure(RetrofitError error) {
				offerRetry(activity.getString(R.string.check_internet_message));
			}
		});
	}

	/**
	 * onFailure fires before the dialog appears. onRetry runs only when the user taps the dialog's
	 * button, and the caller decides whether to call execute again.
	 */
	private void offerRetry(String message) {
		callback.onFailure();
		DialogPopup.showMessageWithListener(activity, "", message, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.onRetry(v);
			}
		});
	}
}
