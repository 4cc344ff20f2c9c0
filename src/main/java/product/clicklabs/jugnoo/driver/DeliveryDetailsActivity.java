/*
 * Shows the details of one delivery ride. onCreate binds and styles the views, attaches an address
 * adapter over the shared items list, then calls fetchDeliveryDetails. That request posts the
 * delivery id and access token, and on the ACTION_COMPLETE flag it stores the response and calls
 * populateDetails. populateDetails fills the text fields, hides fare rows whose value is zero, and
 * appends the delivery addresses to items before refreshItems notifies the adapter. Other flags
 * show the server message and close the screen; a network failure only removes the loading dialog.
 */
package product.clicklabs.jugnoo.driver;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import product.clicklabs.jugnoo.driver.adapters.DeliveryAddressListAdapter;
import product.clicklabs.jugnoo.driver.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.driver.retrofit.RestClient;
import product.clicklabs.jugnoo.driver.retrofit.model.DeliveryDetailResponse;
import product.clicklabs.jugnoo.driver.utils.ASSL;
import product.clicklabs.jugnoo.driver.utils.AppStatus;
import product.clicklabs.jugnoo.driver.utils.BaseActivity;
import product.clicklabs.jugnoo.driver.utils.DateOperations;
import product.clicklabs.jugnoo.driver.utils.DialogPopup;
import product.clicklabs.jugnoo.driver.utils.Fonts;
import product.clicklabs.jugnoo.driver.utils.Utils;

import production.moto.driver.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

public class DeliveryDetailsActivity extends BaseActivity {

	RelativeLayout deliveryFareLayout, returnSubsidyLayout, jugnooCutLayout;
	LinearLayout rootLayout;
	ImageView backButton;
	TextView titleText, rideIdText, dateTimeText;
	TextView distanceText, rideTimeText, returnDistanceText, rideFareText;
	TextView deliveryCountText, returnSubsidyText, jugnooCutValueText;
	TextView actualFareText, customerPaidText, accountBalanceText, accountBalanceLabel;
	TextView fromText, deliveryFareText;

	ImageView requestTypeImage;
	String deliveryId;
	/**
	 * The list object handed to DeliveryAddressListAdapter in onCreate; populateDetails appends
	 * addresses to it and refreshItems then notifies that adapter.
	 */
	ArrayList<Object> items = new ArrayList<>();

	DeliveryAddressListAdapter deliveryAddressAdapter;

	DeliveryDetailResponse deliveryDetailResponse;

	/**
	 * Tells the adapter that items changed. If items is null, or the notify call throws, the
	 * screen closes instead of showing an empty list.
	 */
	private void refreshItems() {
		try {
			if (items != null) {
				deliveryAddressAdapter.notifyDataSetChanged();
			} else {
				closeScreen();
			}
		} catch (Exception e) {
			e.printStackTrace();
			closeScreen();
		}
	}


	/**
	 * overridePendingTransition comes right after finish so the slide animation applies to this
	 * activity's exit.
	 */
	public void closeScreen() {
		finish();
		overridePendingTransition(R.anim.left_in, R.anim.left_out);
	}


	/**
	 * Reads every value from deliveryDetailResponse.getDetails() and does nothing while the
	 * response is null. An exception, such as parseDouble on a non-numeric string, is only
	 * printed, so fields set before it keep their new text and later ones keep the layout
	 * defaults.
	 */
	public void populateDetails() {
		try {
			if (deliveryDetailResponse != null) {
				rideIdText.setText(getResources().getString(R.string.ride_id) + ": " + deliveryDetailResponse.getDetails().getRideId());
				dateTimeText.setText(DateOperations.formatDate(DateOperations.parseDate(deliveryDetailResponse.getDetails().getDate())));
				// Each numeric getter goes through String.valueOf and then parseDouble, so this
				// works whether the getter returns a number or a string. For example, a distance
				// of "3.456" is formatted with the app decimal format and followed by the unit
				// text for getDistanceUnit.
				distanceText.setText(getResources().getString(R.string.distance) + ": "
						+ Utils.getDecimalFormat().format(Double.parseDouble(String.valueOf(deliveryDetailResponse.getDetails().getDistance()))) + " " + Utils.getDistanceUnitText(deliveryDetailResponse.getDetails().getDistanceUnit()));
				rideTimeText.setText(getResources().getString(R.string.total_time) + ": " + deliveryDetailResponse.getDetails().getRideTime() + " " + getResources().getString(R.string.min));

				// The return-distance line is hidden when compareDouble returns 0 against zero.
				// Otherwise it shows the raw value with the distance unit, without the decimal
				// format used for distance above.
				if(0 == Utils.compareDouble(Double.parseDouble(String.valueOf(deliveryDetailResponse.getDetails().getReturnDistance())), 0)){
					returnDistanceText.setVisibility(View.GONE);
				} else{
					returnDistanceText.setVisibility(View.VISIBLE);
					returnDistanceText.setText(getResources().getString(R.string.return_distance)
							+ ": " + deliveryDetailResponse.getDetails().getReturnDistance() + " " + Utils.getDistanceUnitText(deliveryDetailResponse.getDetails().getDistanceUnit()));
				}


				rideFareText.setText(Utils.getDecimalFormat().format(Double.parseDouble(String.valueOf(deliveryDetailResponse.getDetails().getRideFare()))));

				deliveryCountText.setText(getResources().getString(R.string.delivery_numbers)+" "+deliveryDetailResponse.getDetails().getDeliveryCount());

				// Uses the same zero test as return distance: a zero delivery fare hides the whole
				// delivery fare row, and any other value shows it formatted.
				if(0 == Utils.compareDouble(Double.parseDouble(String.valueOf(deliveryDetailResponse.getDetails().getDeliveryFare())), 0)){
					deliveryFareLayout.setVisibility(View.GONE);
				} else{
					deliveryFareLayout.setVisibility(View.VISIBLE);
					deliveryFareText.setText(Utils.getDecimalFormat().format(Double.parseDouble(String.valueOf(deliveryDetailResponse.getDetails().getDeliveryFare()))));
				}

				if (0 == Utils.compareDouble(Double.parseDouble(String.valueOf(deliveryDetailResponse.getDetails().getReturnSubsidy())), 0)) {
					returnSubsidyLayout.setVisibility(View.GONE);
				} else {
					returnSubsidyLayout.setVisibility(View.VISIBLE);
					returnSubsidyText.setText(Utils.getDecimalFormat().format(Double.parseDouble(String.valueOf(deliveryDetailResponse.getDetails().getReturnSubsidy()))));
				}

				// Hidden by default here; the string test below decides the final visibility.
				jugnooCutLayout.setVisibility(View.GONE);

				// This is a string comparison against "0", not a numeric one. A cut of "0" hides
				// the row, while "0.0" or "0.00" does not match and shows the row with that text.
				if("0".equalsIgnoreCase(String.valueOf(deliveryDetailResponse.getDetails().getJugnooCut()))){
					jugnooCutLayout.setVisibility(View.GONE);
				} else{
					jugnooCutLayout.setVisibility(View.VISIBLE);
					jugnooCutValueText.setText(deliveryDetailResponse.getDetails().getJugnooCut());
				}

				// The actual fare is formatted from the whole details object, while customer paid
				// and account balance use only the currency unit.
				actualFareText.setText(Utils.formatFareWithCurrency(deliveryDetailResponse.getDetails(),
						deliveryDetailResponse.getDetails().getActualFare()));

				customerPaidText.setText(Utils.formatCurrency(deliveryDetailResponse.getDetails().getCurrencyUnit(),
						deliveryDetailResponse.getDetails().getCustomerPaid()));

				// A negative balance is shown as its absolute value (for example -25.5 becomes
				// 25.5) in black, under a label naming money owed to the app. Zero or positive
				// balances use grey and the account label. Both branches set the colours and the
				// label, so nothing carries over from an earlier fill.
				if (Double.parseDouble(String.valueOf(deliveryDetailResponse.getDetails().getAccountBalance())) < 0) {
					accountBalanceText.setText(Utils.formatCurrencyAmount(deliveryDetailResponse.getDetails().getCurrencyUnit(),
							Math.abs(Double.parseDouble(String.valueOf(deliveryDetailResponse.getDetails().getAccountBalance())))));
					accountBalanceLabel.setTextColor(getResources().getColor(R.color.black));
					accountBalanceText.setTextColor(getResources().getColor(R.color.black));
					accountBalanceLabel.setText(getString(R.string.money_to, getString(R.string.appname)));
				} else {
					accountBalanceText.setText(Utils.formatCurrency(deliveryDetailResponse.getDetails().getCurrencyUnit(),
							deliveryDetailResponse.getDetails().getAccountBalance()));
					accountBalanceLabel.setTextColor(getResources().getColor(R.color.grey_ride_history));
					accountBalanceText.setTextColor(getResources().getColor(R.color.grey_ride_history));
					accountBalanceLabel.setText(getResources().getString(R.string.account));
				}

				fromText.setText(deliveryDetailResponse.getDetails().getFrom());
				requestTypeImage.setImageResource(R.drawable.request_autos);

				// Appends rather than replaces, so each further call to populateDetails would add
				// the same addresses again.
				items.addAll(deliveryDetailResponse.getDetails().getDeliveryAddresses());

				refreshItems();


			}
		} catch (Exception e) {
			e.printStackTrace();
		}


	}

	/**
	 * closeScreen finishes the activity first; super then runs its own back handling on the
	 * already-finishing activity.
	 */
	@Override
	public void onBackPressed() {
		closeScreen();
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_delivery_details);
		rootLayout = (LinearLayout) findViewById(R.id.relative);
		// ASSL is constructed over rootLayout here, and onDestroy passes the same root to
		// ASSL.releaseViews.
		new ASSL(DeliveryDetailsActivity.this, rootLayout, 1134, 720, false);

		// deliveryId stays null when the intent has no extras, and it is then sent as that null
		// ride_id.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			deliveryId = bundle.getString("delivery_id");
		}

		backButton = (ImageView) findViewById(R.id.backBtn);
		titleText = (TextView) findViewById(R.id.title);
		titleText.setTypeface(Fonts.defaultTypeface(DeliveryDetailsActivity.this));
		titleText.setText(R.string.delivery_details);


		deliveryFareLayout = (RelativeLayout) findViewById(R.id.relativeLayoutDeliveryFare);
		returnSubsidyLayout = (RelativeLayout) findViewById(R.id.relativeLayoutReturnSubsidy);
		jugnooCutLayout = (RelativeLayout) findViewById(R.id.relativeLayoutJugnooCut);


		rideIdText = (TextView) findViewById(R.id.idValue);
		rideIdText.setTypeface(Fonts.defaultTypeface(DeliveryDetailsActivity.this));

		dateTimeText = (TextView) findViewById(R.id.dateTimeValue);
		dateTimeText.setTypeface(Fonts.defaultTypeface(DeliveryDetailsActivity.this));

		distanceText = (TextView) findViewById(R.id.distanceValue);
		distanceText.setTypeface(Fonts.defaultTypeface(DeliveryDetailsActivity.this));

		rideTimeText = (TextView) findViewById(R.id.rideTimeValue);
		rideTimeText.setTypeface(Fonts.defaultTypeface(DeliveryDetailsActivity.this));

		returnDistanceText = (TextView) findViewById(R.id.textViewReturnDistance);
		returnDistanceText.setTypeface(Fonts.defaultTypeface(DeliveryDetailsActivity.this));

		rideFareText = (TextView) findViewById(R.id.textViewRideFareValue);
		rideFareText.setTypeface(Fonts.defaultTypeface(DeliveryDetailsActivity.this));

		deliveryCountText = (TextView) findViewById(R.id.textViewNoOfDeliveries);
		deliveryCountText.setTypeface(Fonts.defaultTypeface(DeliveryDetailsActivity.this));

		returnSubsidyText = (TextView) findViewById(R.id.textViewReturnSubsidyValue);
		returnSubsidyText.setTypeface(Fonts.defaultTypeface(DeliveryDetailsActivity.this));

		((TextView) findViewById(R.id.textViewJugnooCut)).setText(getString(R.string.jugnoo_cut, getString(R.string.appname)));
		jugnooCutValueText = (TextView) findViewById(R.id.textViewJugnooCutValue);
		jugnooCutValueText.setTypeface(Fonts.defaultTypeface(DeliveryDetailsActivity.this));

		actualFareText = (TextView) findViewById(R.id.textViewActualFare);
		actualFareText.setTypeface(Fonts.defaultTypeface(DeliveryDetailsActivity.this), Typeface.BOLD);

		accountBalanceText = (TextView) findViewById(R.id.textViewAccountBalance);
		accountBalanceText.setTypeface(Fonts.defaultTypeface(DeliveryDetailsActivity.this),Typeface.BOLD);

		customerPaidText = (TextView) findViewById(R.id.textViewCustomerPaid);
		customerPaidText.setTypeface(Fonts.defaultTypeface(DeliveryDetailsActivity.this), Typeface.BOLD);


		fromText = (TextView) findViewById(R.id.textViewFromValue);
		fromText.setTypeface(Fonts.defaultTypeface(DeliveryDetailsActivity.this));

		deliveryFareText = (TextView) findViewById(R.id.textViewDeliveryFareValue);
		deliveryFareText.setTypeface(Fonts.defaultTypeface(DeliveryDetailsActivity.this));

		accountBalanceLabel = (TextView) findViewById(R.id.textViewAccountBalanceText);
		accountBalanceLabel.setTypeface(Fonts.defaultTypeface(DeliveryDetailsActivity.this));

		((TextView) findViewById(R.id.dateTimeValue)).setTypeface(Fonts.defaultTypeface(DeliveryDetailsActivity.this));
		((TextView) findViewById(R.id.distanceValue)).setTypeface(Fonts.defaultTypeface(DeliveryDetailsActivity.this));
		((TextView) findViewById(R.id.rideTimeValue)).setTypeface(Fonts.defaultTypeface(DeliveryDetailsActivity.this));


		((TextView) findViewById(R.id.textViewRideFare)).setTypeface(Fonts.defaultTypeface(DeliveryDetailsActivity.this));
		((TextView) findViewById(R.id.textViewRideFareRupee)).setTypeface(Fonts.defaultTypeface(DeliveryDetailsActivity.this));
		((TextView) findViewById(R.id.textViewDeliveryFare)).setTypeface(Fonts.defaultTypeface(DeliveryDetailsActivity.this));
		((TextView) findViewById(R.id.textViewDeliveryFareRupee)).setTypeface(Fonts.defaultTypeface(DeliveryDetailsActivity.this));
		((TextView) findViewById(R.id.textViewReturnSubsidy)).setTypeface(Fonts.defaultTypeface(DeliveryDetailsActivity.this));
		((TextView) findViewById(R.id.textViewReturnSubsidyRupee)).setTypeface(Fonts.defaultTypeface(DeliveryDetailsActivity.this));
		((TextView) findViewById(R.id.textViewActualFareText)).setTypeface(Fonts.defaultTypeface(DeliveryDetailsActivity.this));
		((TextView) findViewById(R.id.textViewCustomerPaidText)).setTypeface(Fonts.defaultTypeface(DeliveryDetailsActivity.this));
		((TextView) findViewById(R.id.textViewAccountBalanceText)).setTypeface(Fonts.defaultTypeface(DeliveryDetailsActivity.this));
		((TextView) findViewById(R.id.textViewAccountBalanceText)).setTypeface(Fonts.defaultTypeface(DeliveryDetailsActivity.this));


		requestTypeImage = (ImageView) findViewById(R.id.imageViewRequestType);
		// The adapter is created over the still-empty items list before the fetch, so
		// populateDetails only has to add entries and notify it.
		deliveryAddressAdapter = new DeliveryAddressListAdapter(this, items);
		((ListView) findViewById(R.id.listViewDeliveryAddresses)).setAdapter(deliveryAddressAdapter);


		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeScreen();
			}
		});


		// Called last, after every view field is bound, because the success path writes into those
		// views through populateDetails.
		fetchDeliveryDetails();


	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		ASSL.releaseViews(rootLayout);
		System.gc();
	}



	/**
	 * Runs only when user data is present and the network is available; otherwise no request is
	 * made, no message is shown, and the screen stays unfilled. The delivery id is sent under the
	 * "ride_id" key along with the common params.
	 */
	public void fetchDeliveryDetails() {
		try {
			if (!isUserDataMissing() && AppStatus.getInstance(this).isNetworkAvailable(this)) {
				DialogPopup.showLoadingDialog(DeliveryDetailsActivity.this, getResources().getString(R.string.loading));

				HashMap<String, String> params = new HashMap<>();
				params.put("access_token", Data.userData.accessToken);
				params.put("login_type", "1");
				params.put("ride_id", deliveryId);
				HomeUtil.addCommonParams(params);

				RestClient.getApiService().getDeliveryDetails(params, new Callback<DeliveryDetailResponse>() {
					@Override
					public void success(DeliveryDetailResponse rideDetailsResponse, Response response) {
						DialogPopup.dismissProgressDialog();
						try {
							// The raw body is parsed again as JSON, separately from the typed
							// DeliveryDetailResponse, to read the flag and the server message. A
							// missing flag defaults to ACTION_COMPLETE.
							String responseStr = new String(((TypedByteArray)response.getBody()).getBytes());
							JSONObject jsonObject = new JSONObject(responseStr);
							int flag = jsonObject.optInt("flag", ApiResponseFlags.ACTION_COMPLETE.getOrdinal());
							String error = JSONParser.getServerMessage(jsonObject);
							// When handleCommonErrors returns true, the server message is shown
							// and the screen closes only once the user taps the dialog. Other
							// non-complete flags close the screen straight away.
							if (!SplashNewActivity.handleCommonErrors(DeliveryDetailsActivity.this, jsonObject, flag, null)) {
								if(ApiResponseFlags.ACTION_COMPLETE.getOrdinal() == flag){
									deliveryDetailResponse = rideDetailsResponse;
									populateDetails();
								} else{
									DialogPopup.showMessage(DeliveryDetailsActivity.this, "", error);
									closeScreen();
								}
							} else{
								DialogPopup.showMessageWithListener(DeliveryDetailsActivity.this, "", error, new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										closeScreen();
									}
								});
							}
						} catch (Exception exception) {
							exception.printStackTrace();
						}
					}

					@Override
					public void failure(RetrofitError error) {
						// Only the loader is dismissed; the screen stays open with its empty
						// fields and no message.
						DialogPopup.dismissProgressDialog();
					}
				});
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * This and the onStop and onStart overrides only call through to super.
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}



}
