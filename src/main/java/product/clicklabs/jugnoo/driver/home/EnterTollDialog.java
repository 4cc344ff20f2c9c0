package product.clicklabs.jugnoo.driver.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;

import java.util.HashMap;

import product.clicklabs.jugnoo.driver.Data;
import product.clicklabs.jugnoo.driver.HomeUtil;
import product.clicklabs.jugnoo.driver.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.driver.datastructure.CustomerInfo;
import product.clicklabs.jugnoo.driver.retrofit.RestClient;
import product.clicklabs.jugnoo.driver.ui.models.FeedCommonResponseKotlin;
import product.clicklabs.jugnoo.driver.utils.DialogPopup;
import product.clicklabs.jugnoo.driver.utils.Utils;
import production.moto.driver.R;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Asks for the toll paid on a ride and sends it to /update_toll_data (engagement_id,
 * toll_charge); once the server accepts it the caller is told the amount.
 */
public class EnterTollDialog {

	private final Activity activity;
	private final CustomerInfo customerInfo;

	public interface Callback {
		void onTollConfirmed(double toll);
	}

	public EnterTollDialog(Activity activity, CustomerInfo customerInfo) {
		this.activity = activity;
		this.customerInfo = customerInfo;
	}

	public void show(final Callback callback) {
		final EditText tollEdit = new EditText(activity);
		tollEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		tollEdit.setHint(activity.getString(R.string.enter_toll_amount, customerInfo.getCurrencyUnit()));
		new AlertDialog.Builder(activity)
				.setTitle(R.string.enter_toll)
				.setView(tollEdit)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String toll = tollEdit.getText().toString().trim();
						if (TextUtils.isEmpty(toll)) {
							Utils.showToast(activity, activity.getString(R.string.please_enter_some_value));
						} else {
							updateToll(Double.parseDouble(toll), callback);
						}
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.show();
	}

	private void updateToll(final double toll, final Callback callback) {
		HashMap<String, String> params = new HashMap<>();
		params.put("access_token", Data.userData.accessToken);
		params.put("engagement_id", String.valueOf(customerInfo.getEngagementId()));
		params.put("toll_charge", String.valueOf(toll));
		HomeUtil.addCommonParams(params);
		DialogPopup.showLoadingDialog(activity, activity.getString(R.string.loading));
		RestClient.getApiService().updateTollData(params, new retrofit.Callback<FeedCommonResponseKotlin>() {
			@Override
			public void success(FeedCommonResponseKotlin feedCommonResponse, Response response) {
				DialogPopup.dismissLoadingDialog();
				if (feedCommonResponse.getFlag() == ApiResponseFlags.ACTION_COMPLETE.getOrdinal()) {
					callback.onTollConfirmed(toll);
				} else {
					DialogPopup.showMessage(activity, "", feedCommonResponse.getMessage());
				}
			}

			@Override
			public void failure(RetrofitError error) {
				DialogPopup.dismissLoadingDialog();
				DialogPopup.showMessage(activity, "", activity.getString(R.string.connection_lost_message));
			}
		});
	}
}
