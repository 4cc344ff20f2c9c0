/*
 * Builds a dialog that asks for one ride's toll and sends the confirmed amount to the server for
 * that engagement. show inflates the view, wires a TollDataAdapter whose edit and remove callbacks
 * change entries in the shared tolls list, and starts fetchTolls, whose result fills that list.
 * Every change to the list goes through showTotal, which overwrites the amount field with the sum
 * of the effective tolls; the driver can still type a different amount. OK parses the field and
 * calls updateToll, and the caller's Callback runs only when the server answers ACTION_COMPLETE;
 * refusals and failures show a message instead.
 */
package product.clicklabs.jugnoo.driver.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.location.Location;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import product.clicklabs.jugnoo.driver.Data;
import product.clicklabs.jugnoo.driver.HomeActivity;
import product.clicklabs.jugnoo.driver.HomeUtil;
import product.clicklabs.jugnoo.driver.adapters.TollDataAdapter;
import product.clicklabs.jugnoo.driver.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.driver.datastructure.CustomerInfo;
import product.clicklabs.jugnoo.driver.dialogs.TutorialInfoDialog;
import product.clicklabs.jugnoo.driver.retrofit.RestClient;
import product.clicklabs.jugnoo.driver.retrofit.model.TollData;
import product.clicklabs.jugnoo.driver.retrofit.model.TollDataResponse;
import product.clicklabs.jugnoo.driver.ui.models.FeedCommonResponseKotlin;
import product.clicklabs.jugnoo.driver.utils.DialogPopup;
import product.clicklabs.jugnoo.driver.utils.Utils;
import production.moto.driver.R;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Asks for the toll paid on a ride and sends it to /update_toll_data (engagement_id,
 * toll_charge); once the server accepts it the caller is told the amount. The ride's tolls
 * (/get_toll_data) are listed above the amount, which they fill in: each can be edited or
 * removed. How to add a toll is a tap away (TutorialInfoDialog).
 */
public class EnterTollDialog {

	private final Activity activity;
	private final CustomerInfo customerInfo;
	/**
	 * The ride's tolls as loaded from the server; the adapter's callbacks change these same
	 * objects, and showTotal sums them.
	 */
	private final ArrayList<TollData> tolls = new ArrayList<>();

	/**
	 * Receives the amount once the server accepts it; it is not called on refusal, failure or
	 * cancel.
	 */
	public interface Callback {
		void onTollConfirmed(double toll);
	}

	public EnterTollDialog(Activity activity, CustomerInfo customerInfo) {
		this.activity = activity;
		this.customerInfo = customerInfo;
	}

	/**
	 * The toll fetch starts before the dialog opens, so when it returns, showTotal may replace
	 * whatever the driver has already typed in the amount field.
	 */
	public void show(final Callback callback) {
		View view = activity.getLayoutInflater().inflate(R.layout.dialog_enter_toll, null);
		final EditText tollEdit = view.findViewById(R.id.editTextToll);
		// The hint includes the ride's currency unit.
		tollEdit.setHint(activity.getString(R.string.enter_toll_amount, customerInfo.getCurrencyUnit()));
		RecyclerView tollList = view.findViewById(R.id.recyclerViewTolls);
		tollList.setLayoutManager(new LinearLayoutManager(activity));
		final TollDataAdapter adapter = new TollDataAdapter(activity, tollList, new TollDataAdapter.Callback() {
			@Override
			public void onTollSelected(int pos, final TollData tollData,
									   final Function2<? super ArrayList<TollData>, ? super String, Unit> onResult) {
				// The edit box starts with the toll's current effective amount and accepts
				// decimals.
				final EditText amountEdit = new EditText(activity);
				amountEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
				amountEdit.setText(String.valueOf(tollData.getEffectiveToll()));
				new AlertDialog.Builder(activity).setTitle(tollData.getTollName()).setView(amountEdit)
						.setPositiveButton(R.string.ok, (dialog, which) -> {
							String amount = amountEdit.getText().toString().trim();
							// An empty box is treated as no change; text that does not parse shows
							// a toast and leaves the toll as it was.
							if (!TextUtils.isEmpty(amount)) {
								double editedToll;
								try {
									editedToll = Double.parseDouble(amount);
								} catch (NumberFormatException e) {
									Utils.showToast(activity, activity.getString(R.string.please_enter_some_value));
									return;
								}
								// A change is recorded by setting both the edited flag and the
								// edited amount; removeToll does the same with 0.
								tollData.setEdited(true);
								tollData.setEditedToll(editedToll);
								// The adapter receives the whole shared list and the currency
								// unit, and the amount field is then summed again.
								onResult.invoke(tolls, customerInfo.getCurrencyUnit());
								showTotal(tollEdit);
							}
						})
						.setNegativeButton(R.string.cancel, null)
						.show();
			}

			@Override
			public ArrayList<TollData> removeToll(int pos, TollData tollData) {
				// Removing does not take the entry out of the list: it stays with an edited amount
				// of 0, and the returned list is the same shared one.
				tollData.setEdited(true);
				tollData.setEditedToll(0);
				showTotal(tollEdit);
				return tolls;
			}
		});
		tollList.setAdapter(adapter);
		view.findViewById(R.id.textViewHowToAddToll).setOnClickListener(v -> {
			Location location = HomeActivity.myLocation;
			// Without a known location, the tutorial is given (0, 0).
			TutorialInfoDialog.INSTANCE.showAddToll(activity, location == null ? new LatLng(0, 0)
					: new LatLng(location.getLatitude(), location.getLongitude()));
		});
		fetchTolls(adapter, tollEdit);
		new AlertDialog.Builder(activity)
				.setTitle(R.string.enter_toll)
				.setView(view)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The amount sent is whatever the field holds when OK is pressed, summed
						// or typed; e.g. effective tolls of 50 and 25.5 fill in 75.5.
						String toll = tollEdit.getText().toString().trim();
						if (TextUtils.isEmpty(toll)) {
							Utils.showToast(activity, activity.getString(R.string.please_enter_some_value));
						} else {
							double tollValue;
							try {
								// Text that does not parse, such as "1.2.3", shows a toast and
								// nothing is sent; the dialog has already closed, so it must be
								// opened again.
								tollValue = Double.parseDouble(toll);
							} catch (NumberFormatException e) {
								Utils.showToast(activity, activity.getString(R.string.please_enter_some_value));
								return;
							}
							updateToll(tollValue, callback);
						}
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.show();
	}

	/** The ride's tolls as the server recorded them, listed and summed into the amount. */
	private void fetchTolls(final TollDataAdapter adapter, final EditText tollEdit) {
		HashMap<String, String> params = new HashMap<>();
		params.put("access_token", Data.userData.accessToken);
		params.put("engagement_id", String.valueOf(customerInfo.getEngagementId()));
		HomeUtil.addCommonParams(params);
		RestClient.getApiService().getTollData(params, new retrofit.Callback<TollDataResponse>() {
			@Override
			public void success(TollDataResponse tollDataResponse, Response response) {
				// An empty or missing list leaves the list and the field unchanged; a failed fetch
				// is ignored.
				if (tollDataResponse.getTollData() != null && !tollDataResponse.getTollData().isEmpty()) {
					tolls.addAll(tollDataResponse.getTollData());
					adapter.updateTolls(tolls, customerInfo.getCurrencyUnit());
					showTotal(tollEdit);
				}
			}

			@Override
			public void failure(RetrofitError error) {
			}
		});
	}

	/** The amount becomes the sum of the listed tolls as edited. */
	private void showTotal(EditText tollEdit) {
		double total = 0;
		for (TollData tollData : tolls) {
			total += tollData.getEffectiveToll();
		}
		// String.valueOf of a double always has a decimal part, e.g. 75.0, which
		// Double.parseDouble reads back when OK is pressed.
		tollEdit.setText(String.valueOf(total));
	}

	private void updateToll(final double toll, final Callback callback) {
		HashMap<String, String> params = new HashMap<>();
		params.put("access_token", Data.userData.accessToken);
		params.put("engagement_id", String.valueOf(customerInfo.getEngagementId()));
		params.put("toll_charge", String.valueOf(toll));
		HomeUtil.addCommonParams(params);
		// Both callbacks dismiss this first, so it closes whatever the outcome.
		DialogPopup.showLoadingDialog(activity, activity.getString(R.string.loading));
		RestClient.getApiService().updateTollData(params, new retrofit.Callback<FeedCommonResponseKotlin>() {
			@Override
			public void success(FeedCommonResponseKotlin feedCommonResponse, Response response) {
				DialogPopup.dismissLoadingDialog();
				if (feedCommonResponse.getFlag() == ApiResponseFlags.ACTION_COMPLETE.getOrdinal()) {
					callback.onTollConfirmed(toll);
				} else {
					// The caller is not told; only the server's refusal message is shown.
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
