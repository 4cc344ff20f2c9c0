/*
 * Sends the ride's status message for one engagement to a list of contacts and passes the server's
 * display message back. execute gathers each contact's phone into a JSON array, sent as a string
 * parameter. It then calls onStarted, shows a loading dialog and posts. Any server response is
 * forwarded without checking its flag. Being offline and transport errors report onFailure and
 * offer a retry dialog.
 */
package product.clicklabs.jugnoo.driver.apis;

import android.app.Activity;
import android.view.View;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.HashMap;

import product.clicklabs.jugnoo.driver.Data;
import product.clicklabs.jugnoo.driver.HomeUtil;
import product.clicklabs.jugnoo.driver.emergency.models.ContactBean;
import product.clicklabs.jugnoo.driver.retrofit.RestClient;
import product.clicklabs.jugnoo.driver.retrofit.model.SettleUserDebt;
import product.clicklabs.jugnoo.driver.utils.AppStatus;
import product.clicklabs.jugnoo.driver.utils.DialogPopup;

import production.moto.driver.R;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Sends the ride's status to the picked contacts (/emergency/send_ride_status_message,
 * "phone_nos" as a JSON array) and shows the server's answer.
 */
public class ApiEmergencySendRideStatus {

	private final Activity activity;
	private final Callback callback;

	public interface Callback {
		void onStarted(View view);

		void onShowMessage(String message);

		void onRetry(View view);

		void onFailure();
	}

	public ApiEmergencySendRideStatus(Activity activity, Callback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	public void execute(String engagementId, ArrayList<ContactBean> contacts) {
		if (!AppStatus.getInstance(activity).isNetworkAvailable(activity)) {
			offerRetry(activity.getString(R.string.check_internet_message));
			return;
		}
		JSONArray phoneNos = new JSONArray();
		// Phones are added in list order with duplicates kept. An empty list sends "[]".
		for (ContactBean contact : contacts) {
			phoneNos.put(contact.getPhone());
		}
		HashMap<String, String> params = new HashMap<>();
		params.put("access_token", Data.userData.accessToken);
		params.put("engagement_id", engagementId);
		params.put("phone_nos", phoneNos.toString());
		HomeUtil.addCommonParams(params);
		// onStarted runs before the loading dialog. On the offline path, neither runs.
		callback.onStarted(activity.findViewById(android.R.id.content));
		DialogPopup.showLoadingDialog(activity, activity.getString(R.string.loading));
		RestClient.getApiService().sendRideStatusMessage(params, new retrofit.Callback<SettleUserDebt>() {
			@Override
			public void success(SettleUserDebt settleUserDebt, Response response) {
				DialogPopup.dismissProgressDialog();
				String message = settleUserDebt.getDisplayMessage();
				// A null display message becomes an empty string, so onShowMessage never receives
				// null.
				callback.onShowMessage(message != null ? message : "");
			}

			@Override
			public void failure(RetrofitError error) {
				DialogPopup.dismissProgressDialog();
				offerRetry(activity.getString(R.string.check_internet_message));
			}
		});
	}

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
