/*
 * Lets a driver cancel the engagement named by the "engagement_id" intent extra, using a reason
 * picked from the shared Data.cancelOptions list or typed into an "other" field. onCreate wires
 * the list adapter, the other row and the cancel button, and the adapter callback and the other
 * row keep one choice at a time through otherSelected and updateOtherOption. The cancel button
 * builds the reason and submitCancellation posts it with the access token and, when known, the
 * customer ids. Server replies and request failures close the screen through finishWithResult,
 * which returns result code 12 with a boolean "result" extra telling the caller whether to show
 * the ride summary.
 */
package product.clicklabs.jugnoo.driver;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.HashMap;

import org.json.JSONObject;

import product.clicklabs.jugnoo.driver.adapters.CancelOptionsListAdapter;
import product.clicklabs.jugnoo.driver.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.driver.retrofit.RestClient;
import product.clicklabs.jugnoo.driver.retrofit.model.RegisterScreenResponse;
import product.clicklabs.jugnoo.driver.utils.AppStatus;
import product.clicklabs.jugnoo.driver.utils.BaseActivity;
import product.clicklabs.jugnoo.driver.utils.DialogPopup;
import product.clicklabs.jugnoo.driver.utils.Fonts;
import product.clicklabs.jugnoo.driver.utils.NonScrollListView;
import product.clicklabs.jugnoo.driver.utils.Utils;

import production.moto.driver.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

public class RideCancellationActivity extends BaseActivity implements ActivityCloser {


	/**
	 * Set once setup in onCreate is done; onDestroy clears it only while it still points at this
	 * instance, so a newer screen's reference survives an older one being destroyed.
	 */
	public static ActivityCloser current;

	/**
	 * Stays empty only when the extra is missing, and then onCreate finishes without building the
	 * views.
	 */
	String engagementId = "";

	ImageView backButton;
	TextView titleView;


	NonScrollListView cancelOptionsList;
	CancelOptionsListAdapter cancelOptionsAdapter;
	RelativeLayout otherCancelOptionLayout;
	TextView otherCancelOptionText;
	ImageView otherCancelOptionCheck;
	EditText otherCancelOptionEdit;
	/**
	 * True when the free-text row is the chosen reason; the list items and this flag are kept
	 * mutually exclusive.
	 */
	boolean otherSelected = false;

	Button cancelRideButton;

	ScrollView scrollView;
	LinearLayout mainLayout;

	@Override
	public void onBackPressed() {
		// The result is set before the default back handling finishes, so the caller receives code
		// 12 with false rather than a plain cancel.
		finishWithResult(false);
		super.onBackPressed();
	}

	/**
	 * Clears every list selection and the other row at start; with no options loaded, or if
	 * anything throws here, the screen closes with false since there is nothing to choose.
	 */
	private void resetOptions(){
		try {
			if(Data.cancelOptions != null){
				for(int i=0; i<Data.cancelOptions.size(); i++){
					Data.cancelOptions.get(i).selected = false;
				}
				cancelOptionsAdapter.notifyDataSetChanged();

				otherSelected = false;
				updateOtherOption();

			} else {
				finishWithResult(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
			finishWithResult(false);
		}
	}

	/**
	 * Choosing other deselects every list item, tints the check with the theme colour and shows
	 * the text field; otherwise the row goes back to unchecked and the field is hidden. Callers
	 * check Data.cancelOptions is non-null before setting the flag true, because this loop reads
	 * it.
	 */
	private void updateOtherOption(){
		if(otherSelected){
			for(int i=0; i<Data.cancelOptions.size(); i++){
				Data.cancelOptions.get(i).selected = false;
			}
			otherCancelOptionLayout.setBackgroundColor(Color.WHITE);
			otherCancelOptionCheck.setImageResource(R.drawable.option_checked_orange);
			otherCancelOptionCheck.setColorFilter(ContextCompat.getColor(otherCancelOptionCheck.getContext(), R.color.themeColor), PorterDuff.Mode.MULTIPLY);

			if(otherCancelOptionEdit.getVisibility() != View.VISIBLE){
				otherCancelOptionEdit.setVisibility(View.VISIBLE);
			}
		} else {
			otherCancelOptionLayout.setBackgroundColor(Color.TRANSPARENT);
			otherCancelOptionCheck.setImageResource(R.drawable.option_unchecked);
			otherCancelOptionCheck.setColorFilter(null);

			if(View.GONE != otherCancelOptionEdit.getVisibility()){
				otherCancelOptionEdit.setVisibility(View.GONE);
			}
		}

		// Refreshes the list so items cleared above are redrawn unchecked.
		cancelOptionsAdapter.notifyDataSetChanged();
	}


	/**
	 * Sends the request only with network available; otherwise a message is shown and the screen
	 * stays open for a retry.
	 */
	public void submitCancellation(final Activity activity, final String message1) {
		try {
			if(AppStatus.getInstance(getApplicationContext()).isNetworkAvailable(getApplicationContext())){
				DialogPopup.showLoadingDialog(activity, getResources().getString(R.string.loading));

				HashMap<String, String> params = new HashMap<>();

				params.put("access_token", Data.userData.accessToken);
				params.put("engagement_id", engagementId);
				params.put("cancellation_reason", message1);
				HomeUtil.addCommonParams(params);

				// Customer ids are added only when cached info exists for this engagement.
				if (Data.getCustomerInfo(engagementId) != null) {
					params.put("customer_id", String.valueOf(Data.getCustomerInfo(engagementId).getUserId()));
					params.put("reference_id", String.valueOf(Data.getCustomerInfo(engagementId).getReferenceId()));
				}

				RestClient.getApiService().cancelRideByDriver(params, new Callback<RegisterScreenResponse>() {

					@Override
					public void success(RegisterScreenResponse registerScreenResponse, Response response) {
						DialogPopup.dismissProgressDialog();
						try {
							// The raw body is read as JSON; a reply without "flag" is treated as
							// RIDE_CANCELLED_BY_DRIVER, that is, as a success.
							String responseStr = new String(((TypedByteArray) response.getBody()).getBytes());

							JSONObject jObj = new JSONObject(responseStr);
							int flag = jObj.optInt("flag", ApiResponseFlags.RIDE_CANCELLED_BY_DRIVER.getOrdinal());
							String message = JSONParser.getServerMessage(jObj);

							// A true return means a common error was already handled, so the
							// screen just closes with false and toasts the server message.
							if(!SplashNewActivity.handleCommonApiErrors(activity, jObj, flag, null)) {

								if (ApiResponseFlags.RIDE_CANCELLED_BY_DRIVER.getOrdinal() == flag) {
									// On success the caller is told to show the summary, the
									// cached customer entry is dropped, a timeout check runs, and
									// the home screen's status text is updated if its handler
									// exists.
									finishWithResult(true);
									Data.removeCustomerInfo(Data.getCustomerInfo(engagementId));
									new DriverTimeoutCheck().checkTimeout(activity, 2);
									AppInterruptHandler appInterruptHandler = HomeActivity.appInterruptHandler;
									if(appInterruptHandler != null){
										appInterruptHandler.updateStatusText(engagementId, message);
									}
								}
								else{
									finishWithResult(false);
									AppInterruptHandler appInterruptHandler = HomeActivity.appInterruptHandler;
									if(appInterruptHandler != null){
										appInterruptHandler.showToast(message);
									}
								}
							}
							else{
								finishWithResult(false);
								AppInterruptHandler appInterruptHandler = HomeActivity.appInterruptHandler;
								if(appInterruptHandler != null){
									appInterruptHandler.showToast(message);
								}
							}

						} catch (Exception exception) {
							// Unparseable replies close the screen with false and a generic server
							// error toast.
							exception.printStackTrace();
							finishWithResult(false);
							AppInterruptHandler appInterruptHandler = HomeActivity.appInterruptHandler;
							if(appInterruptHandler != null){
								appInterruptHandler.showToast(activity.getResources().getString(R.string.server_error));
							}
						}
					}



				@Override
				public void failure(RetrofitError error) {
					// The loading dialog is dismissed on this path as well as on success, so it
					// never stays up after a failed request.
					DialogPopup.dismissProgressDialog();
					finishWithResult(false);
					AppInterruptHandler appInterruptHandler = HomeActivity.appInterruptHandler;
					if(appInterruptHandler != null){
						appInterruptHandler.showToast(activity.getResources().getString(R.string.server_not_responding));
					}
				}
			});

			} else {
				DialogPopup.showMessage(activity, "", getResources().getString(R.string.check_internet_message));
			}
		} catch (Exception e){
			e.printStackTrace();
		}
	}


	/**
	 * Code 12 and the "result" extra are what the caller reads; the slide animation is overridden
	 * right after finish so it applies to this exit.
	 */
	public void finishWithResult(boolean showRideSummary){
		Intent intent = new Intent();
		intent.putExtra("result", showRideSummary);
		setResult(12, intent);
		finish();
		overridePendingTransition(R.anim.left_in, R.anim.left_out);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_cancel_ride);

		// Without an engagement id nothing is wired and current is never set.
		if(getIntent().hasExtra("engagement_id")) {
			engagementId = getIntent().getStringExtra("engagement_id");

			backButton = (ImageView) findViewById(R.id.backBtn);
			titleView = (TextView) findViewById(R.id.title);

			titleView.setText(R.string.cancel_ride);
			titleView.setTypeface(Fonts.mainFont(this), Typeface.BOLD);


			cancelOptionsList = (NonScrollListView) findViewById(R.id.listViewCancelOptions);
			// Picking a list reason clears the other option, keeping a single choice.
			cancelOptionsAdapter = new CancelOptionsListAdapter(this, new CancelOptionsListAdapter.Callback() {
				@Override
				public void onSelectionChanged() {
					otherSelected = false;
					updateOtherOption();
				}
			});
			cancelOptionsList.setAdapter(cancelOptionsAdapter);

			otherCancelOptionLayout = (RelativeLayout) findViewById(R.id.relativeLayoutOtherCancelOptionInner);
			otherCancelOptionText = (TextView) findViewById(R.id.textViewOtherCancelOption);
			otherCancelOptionCheck = (ImageView) findViewById(R.id.imageViewOtherCancelOptionCheck);
			otherCancelOptionEdit = (EditText) findViewById(R.id.editTextOtherCancelOption);


			cancelRideButton = (Button) findViewById(R.id.buttonCancelRide);
			cancelRideButton.setTypeface(Fonts.mainFont(this));

			scrollView = (ScrollView) findViewById(R.id.scrollView);
			mainLayout = (LinearLayout) findViewById(R.id.linearLayoutMain);


			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finishWithResult(false);
				}
			});


			cancelRideButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A list reason is the first selected item's text; the other path needs
					// non-empty trimmed text and stops with a toast if blank. If nothing was
					// selected the reason stays empty and a select-reason dialog is shown instead
					// of sending.
					if (Data.cancelOptions != null) {
						String reason = "";
						if(!otherSelected){
							for(int i=0; i<Data.cancelOptions.size(); i++){
								if(Data.cancelOptions.get(i).selected){
									reason = Data.cancelOptions.get(i).reason;
									break;
								}
							}
						} else {
							reason = otherCancelOptionEdit.getText().toString().trim();
							if("".equalsIgnoreCase(reason)){
								Utils.showToast(RideCancellationActivity.this, getString(R.string.please_enter_something));
								return;
							}
						}
						if("".equalsIgnoreCase(reason)) {
							DialogPopup.showMessage(RideCancellationActivity.this, "", getResources().getString(R.string.select_reason));
						} else {
							submitCancellation(RideCancellationActivity.this, reason);
						}
					}
				}
			});

			// Ignored while options are not loaded, which keeps updateOtherOption from reading a
			// null list.
			otherCancelOptionLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (Data.cancelOptions != null) {
						otherSelected = true;
						updateOtherOption();
					}
				}
			});

			current = this;

			// Runs last so the adapter and views exist before selections are cleared.
			resetOptions();




		} else {
			finish();
		}
	}

	@Override
	public void onDestroy() {
		if (current == this) {
			current = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A relaunch carrying "kill_app" closes this screen.
		if (intent.hasExtra("kill_app")) {
			finish();
		}
	}
}
