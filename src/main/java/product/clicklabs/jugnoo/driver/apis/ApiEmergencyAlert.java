/*
 * Sends one emergency-alert request and reports the outcome through the caller's Callback. The
 * request carries the access token, customer, engagement, message and coordinates. raiseAlert
 * checks connectivity first, then builds the parameters, shows a loading dialog and posts
 * asynchronously. Each path ends in a single onSuccess or onFailure call. The Callback also
 * supplies the coordinates used when no Location is passed.
 */
package product.clicklabs.jugnoo.driver.apis;

import android.app.Activity;
import android.location.Location;

import java.util.HashMap;

import product.clicklabs.jugnoo.driver.Data;
import product.clicklabs.jugnoo.driver.HomeUtil;
import product.clicklabs.jugnoo.driver.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.driver.retrofit.RestClient;
import product.clicklabs.jugnoo.driver.retrofit.model.SettleUserDebt;
import product.clicklabs.jugnoo.driver.utils.AppStatus;
import product.clicklabs.jugnoo.driver.utils.DialogPopup;

import production.moto.driver.R;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Raises the driver's emergency alert for a ride (/emergency/alert) with where the driver is.
 */
public class ApiEmergencyAlert {

	private final Activity activity;
	private final Callback callback;

	public interface Callback {
		Double getLatitude();

		Double getLongitude();

		void onSuccess();

		void onFailure();
	}

	public ApiEmergencyAlert(Activity activity, Callback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	/**
	 * The location, when null the callback's saved coordinates, goes with the alert.
	 */
	public void raiseAlert(Location location, String alertMessage, String customerId, String engagementId) {
		// When offline, warn and report failure before any request is made. No loading dialog has
		// been shown yet, so none needs dismissing here.
		if (!AppStatus.getInstance(activity).isNetworkAvailable(activity)) {
			DialogPopup.showMessage(activity, "", activity.getString(R.string.check_internet_message));
			callback.onFailure();
			return;
		}
		HashMap<String, String> params = new HashMap<>();
		params.put("access_token", Data.userData.accessToken);
		params.put("customer_id", customerId);
		params.put("engagement_id", engagementId);
		params.put("alert_message", alertMessage);
		// The conditional unboxes the callback's Double to a double, so the callback must return a
		// non-null value whenever location is null.
		params.put("latitude", String.valueOf(location != null ? location.getLatitude() : callback.getLatitude()));
		params.put("longitude", String.valueOf(location != null ? location.getLongitude() : callback.getLongitude()));
		HomeUtil.addCommonParams(params);
		DialogPopup.showLoadingDialog(activity, activity.getString(R.string.loading));
		// The answer arrives asynchronously. Both branches dismiss the loading dialog before
		// calling back, so the dialog never outlives the request.
		RestClient.getApiService().sendEmergencyAlert(params, new retrofit.Callback<SettleUserDebt>() {
			@Override
			public void success(SettleUserDebt settleUserDebt, Response response) {
				DialogPopup.dismissProgressDialog();
				// Success needs a non-null flag equal to ACTION_COMPLETE's code, which is 0. A
				// missing flag or any other code shows the server's display message and reports
				// failure with no retry.
				if (settleUserDebt.getFlag() != null && settleUserDebt.getFlag() == ApiResponseFlags.ACTION_COMPLETE.getOrdinal()) {
					callback.onSuccess();
				} else {
					DialogPopup.showMessage(activity, "", settleUserDebt.getDisplayMessage());
					callback.onFailure();
				}
			}

			@Override
			public void failure(RetrofitError error) {
				// Every transport or HTTP error comes here and is shown as the connectivity
				// message, whatever the actual cause.
				DialogPopup.dismissProgressDialog();
				DialogPopup.showMessage(activity, "", activity.getString(R.string.check_internet_message));
				callback.onFailure();
			}
		});
	}
}
