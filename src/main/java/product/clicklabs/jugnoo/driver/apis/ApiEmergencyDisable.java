/*
 * Asks the server to end emergency mode for one engagement and reports through the Callback. Being
 * offline and transport failures go to offerRetry. offerRetry reports onFailure, then shows an
 * OK/Cancel dialog that routes to onRetry or onNoRetry. A server answer without the success flag
 * shows its message and reports onFailure with no retry offered.
 */
package product.clicklabs.jugnoo.driver.apis;

import android.app.Activity;
import android.view.View;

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
 * Turns the emergency mode of a ride off (/emergency/disable); a failed request offers a retry.
 */
public class ApiEmergencyDisable {

	private final Activity activity;
	private final Callback callback;

	public interface Callback {
		void onNoRetry(View view);

		void onRetry(View view);

		void onSuccess();

		void onFailure();
	}

	public ApiEmergencyDisable(Activity activity, Callback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	public void disableEmergencyMode(String engagementId) {
		// No loading dialog is shown on this path, so offerRetry runs without a dismiss.
		if (!AppStatus.getInstance(activity).isNetworkAvailable(activity)) {
			offerRetry(activity.getString(R.string.check_internet_message));
			return;
		}
		HashMap<String, String> params = new HashMap<>();
		params.put("access_token", Data.userData.accessToken);
		params.put("engagement_id", engagementId);
		HomeUtil.addCommonParams(params);
		DialogPopup.showLoadingDialog(activity, activity.getString(R.string.loading));
		RestClient.getApiService().disableEmergency(params, new retrofit.Callback<SettleUserDebt>() {
			@Override
			public void success(SettleUserDebt settleUserDebt, Response response) {
				DialogPopup.dismissProgressDialog();
				// The null check comes first because the flag is a boxed value that the ==
				// comparison unboxes. Only ACTION_COMPLETE's code counts as success.
				if (settleUserDebt.getFlag() != null && settleUserDebt.getFlag() == ApiResponseFlags.ACTION_COMPLETE.getOrdinal()) {
					callback.onSuccess();
				} else {
					DialogPopup.showMessage(activity, "", settleUserDebt.getDisplayMessage());
					callback.onFailure();
				}
			}

			@Override
			public void failure(RetrofitError error) {
				// The loading dialog is dismissed before the retry dialog opens, so the two never
				// stack.
				DialogPopup.dismissProgressDialog();
				offerRetry(activity.getString(R.string.check_internet_message));
			}
		});
	}

	private void offerRetry(String message) {
		callback.onFailure();
		// OK maps to onRetry and Cancel to onNoRetry. Re-issuing the request is left to the
		// caller.
		DialogPopup.showTwoButtonDialog(activity, "", message, activity.getString(R.string.ok), activity.getString(R.string.cancel),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						callback.onRetry(v);
					}
				},
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						callback.onNoRetry(v);
					}
				}, false, false);
	}
}
