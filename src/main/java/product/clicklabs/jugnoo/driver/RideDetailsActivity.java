/*
 * Shows the details of one finished ride, read from a static RideInfo that must be assigned before
 * this activity starts. onCreate inflates and scales the layout, binds and styles the views, then
 * fills them from rideInfo. Rows for optional charges are hidden when their amount is zero. If
 * rideInfo is null, the screen closes at once. The back button and system back both go through
 * closeActivity, which finishes with a left-slide transition, and onDestroy releases the scaled
 * views.
 */
package product.clicklabs.jugnoo.driver;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import product.clicklabs.jugnoo.driver.datastructure.RideInfo;
import product.clicklabs.jugnoo.driver.utils.ASSL;
import product.clicklabs.jugnoo.driver.utils.BaseActivity;
import product.clicklabs.jugnoo.driver.utils.DateOperations;
import product.clicklabs.jugnoo.driver.utils.Fonts;
import product.clicklabs.jugnoo.driver.utils.Utils;

import production.moto.driver.R;

public class RideDetailsActivity extends BaseActivity{
	
	/**
	 * Root of the inflated layout; it is kept as a field so onDestroy can pass the same view tree
	 * to ASSL.clearViews.
	 */
	LinearLayout rootLayout;

	View backButton;
	TextView titleText;
	TextView idValue, dateTimeValue, distanceValue,rideTimeValue,waitTimeValue,rideFareValue,convenienceChargeValue,luggageChargeValue,
			rateAppliedText,rateAppliedValue,acceptSubsidyValue,cancelSubsidyValue,jugnooCutValue,actualFareValue,customerPaidValue,accountBalanceValue;
	/**
	 * Containers for optional fee rows; onCreate toggles their visibility as a whole rather than
	 * just the value text.
	 */
	RelativeLayout convenienceChargesLayout,luggageChargesLayout,cancelSubsidyLayout,jugnooCutLayout;
	TextView fromValue, toValue, accountBalanceText;
	ImageView requestTypeImage;
	

	/**
	 * Static and shared by every instance, so the caller sets it before launching. Its numeric
	 * fields are strings parsed with Double.parseDouble in onCreate, so a null or non-numeric
	 * value there throws rather than showing a blank.
	 */
	public static RideInfo rideInfo;
	
	@Override
	public void onBackPressed() {
		closeActivity();
		super.onBackPressed();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ride_details);


		rootLayout = (LinearLayout) findViewById(R.id.relative);
		// Scales the root layout's views through ASSL before any of them are looked up and styled.
		new ASSL(RideDetailsActivity.this, rootLayout, 1134, 720, false);

		backButton = (View) findViewById(R.id.backBtn);
		titleText = (TextView) findViewById(R.id.title);
		titleText.setText(R.string.ride_details);
		titleText.setTypeface(Fonts.regular(this));

        convenienceChargesLayout = (RelativeLayout)findViewById(R.id.relativeLayoutConvenienceCharges);
        luggageChargesLayout = (RelativeLayout)findViewById(R.id.relativeLayoutLuggageCharges);
        cancelSubsidyLayout = (RelativeLayout)findViewById(R.id.relativeLayoutCancelSubsidy);
        jugnooCutLayout = (RelativeLayout)findViewById(R.id.relativeLayoutJugnooCut);

		idValue = (TextView)findViewById(R.id.idValue); idValue.setTypeface(Fonts.regular(this));
		dateTimeValue = (TextView)findViewById(R.id.dateTimeValue); dateTimeValue.setTypeface(Fonts.regular(this));
		distanceValue = (TextView)findViewById(R.id.distanceValue); distanceValue.setTypeface(Fonts.regular(this));
		rideTimeValue = (TextView)findViewById(R.id.rideTimeValue); rideTimeValue.setTypeface(Fonts.regular(this));
		waitTimeValue = (TextView)findViewById(R.id.waitTimeValue); waitTimeValue.setTypeface(Fonts.regular(this));
		rideFareValue = (TextView)findViewById(R.id.textViewRideFareValue); rideFareValue.setTypeface(Fonts.regular(this));
		convenienceChargeValue = (TextView)findViewById(R.id.textViewConvayenceChargeValue); convenienceChargeValue.setTypeface(Fonts.regular(this));
		luggageChargeValue = (TextView)findViewById(R.id.textViewLuggageChargeValue); luggageChargeValue.setTypeface(Fonts.regular(this));
		rateAppliedText = (TextView)findViewById(R.id.textViewRateApplied); rateAppliedText.setTypeface(Fonts.regular(this));
		rateAppliedValue = (TextView)findViewById(R.id.textViewRateAppliedValue); rateAppliedValue.setTypeface(Fonts.regular(this));
		acceptSubsidyValue = (TextView)findViewById(R.id.textViewAcceptSubsidyValue); acceptSubsidyValue.setTypeface(Fonts.regular(this));
		cancelSubsidyValue = (TextView)findViewById(R.id.textViewCancelSubsidyValue); cancelSubsidyValue.setTypeface(Fonts.regular(this));

		((TextView)findViewById(R.id.textViewJugnooCut)).setText(getString(R.string.jugnoo_cut,
				getString(R.string.appname)));

		// The four summary amounts (company cut, actual fare, balance, customer paid) get the bold
		// variant of the regular font.
		jugnooCutValue = (TextView)findViewById(R.id.textViewJugnooCutValue); jugnooCutValue.setTypeface(Fonts.regular(this), Typeface.BOLD);
		actualFareValue = (TextView)findViewById(R.id.textViewActualFare); actualFareValue.setTypeface(Fonts.regular(this), Typeface.BOLD);
        accountBalanceValue = (TextView)findViewById(R.id.textViewAccountBalance); accountBalanceValue.setTypeface(Fonts.regular(this), Typeface.BOLD);
		customerPaidValue = (TextView)findViewById(R.id.textViewCustomerPaid); customerPaidValue.setTypeface(Fonts.regular(this), Typeface.BOLD);

		fromValue = (TextView) findViewById(R.id.textViewFromValue); fromValue.setTypeface(Fonts.regular(this));
		toValue = (TextView) findViewById(R.id.textViewToValue); toValue.setTypeface(Fonts.regular(this));
		accountBalanceText = (TextView) findViewById(R.id.textViewAccountBalanceText); accountBalanceText.setTypeface(Fonts.regular(this));
        // Default label; the account-balance branch below sets it again depending on the balance
        // sign.
        accountBalanceText.setText(getString(R.string.money_to, getString(R.string.appname)));

		((TextView) findViewById(R.id.dateTimeValue)).setTypeface(Fonts.regular(this));
		((TextView) findViewById(R.id.distanceValue)).setTypeface(Fonts.regular(this));
		((TextView) findViewById(R.id.rideTimeValue)).setTypeface(Fonts.regular(this));
		((TextView) findViewById(R.id.waitTimeValue)).setTypeface(Fonts.regular(this));
		((TextView) findViewById(R.id.textViewRideFare)).setTypeface(Fonts.regular(this));
		((TextView) findViewById(R.id.textViewRideFareRupee)).setTypeface(Fonts.regular(this));
		((TextView) findViewById(R.id.textViewConvayenceCharge)).setTypeface(Fonts.regular(this));
		((TextView) findViewById(R.id.textViewConvayenceChargeRupee)).setTypeface(Fonts.regular(this));
		((TextView) findViewById(R.id.textViewLuggageCharge)).setTypeface(Fonts.regular(this));
		((TextView) findViewById(R.id.textViewLuggageChargeRupee)).setTypeface(Fonts.regular(this));
		((TextView) findViewById(R.id.textViewJugnooCut)).setTypeface(Fonts.regular(this));
		((TextView) findViewById(R.id.textViewCancelSubsidy)).setTypeface(Fonts.regular(this));
		((TextView) findViewById(R.id.textViewCancelSubsidyRupee)).setTypeface(Fonts.regular(this));
		((TextView) findViewById(R.id.textViewActualFareText)).setTypeface(Fonts.regular(this));
		((TextView) findViewById(R.id.textViewCustomerPaidText)).setTypeface(Fonts.regular(this));
		((TextView) findViewById(R.id.textViewRateAppliedRupee)).setTypeface(Fonts.regular(this));

		requestTypeImage = (ImageView) findViewById(R.id.imageViewRequestType);
		
		
		// Routes the on-screen back button through the same close path as the system back key.
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				closeActivity();
				
			}
		});

		// Every view fill below dereferences rideInfo, so a missing ride closes the screen
		// instead.
		if(rideInfo != null){
			idValue.setText(getResources().getString(R.string.ride_id) + " " + rideInfo.id);
			// The stored timestamp is converted to local time before formatting for display.
			dateTimeValue.setText(DateOperations.formatDateTime(DateOperations.convertToLocal(rideInfo.dateTime)));
			// Distance uses the amount formatter, followed by the unit label that matches
			// rideInfo's distance unit.
			distanceValue.setText(getResources().getString(R.string.distance) + ": "
					+ Utils.getAmountFormat().format(Double.parseDouble(rideInfo.distance))+" "+Utils.getDistanceUnitLabel(rideInfo.getDistanceUnit()));
			rideTimeValue.setText(getResources().getString(R.string.total_time) + ": " + rideInfo.rideTime + " "
					+ getResources().getString(R.string.min));

			// compareDouble returns 0 for equal values, so a wait time of "0" or "0.0" hides the
			// row. A value such as "4" shows the wait label, the value 4 and the minutes label.
			if(Utils.compareDouble(Double.parseDouble(rideInfo.waitTime), 0d) == 0){
				waitTimeValue.setVisibility(View.GONE);
			} else {
				waitTimeValue.setVisibility(View.VISIBLE);
				waitTimeValue.setText(getResources().getString(R.string.wait) + ": " + rideInfo.waitTime + " "
						+ getResources().getString(R.string.min));
			}

			rideFareValue.setText(Utils.getAmountFormat().format(Double.parseDouble(rideInfo.rideFare)));
			// Same zero test as wait time; the value is only formatted and shown when the row is
			// visible.
			if(Utils.compareDouble(Double.parseDouble(rideInfo.convenienceCharge), 0d) == 0){
				convenienceChargesLayout.setVisibility(View.GONE);
			} else {
				convenienceChargesLayout.setVisibility(View.VISIBLE);
				convenienceChargeValue.setText(Utils.getAmountFormat().format(Double.parseDouble(rideInfo.convenienceCharge)));
			}
			// Luggage charge follows the same hide-on-zero pattern as convenience charge.
			if(Utils.compareDouble(Double.parseDouble(rideInfo.luggageCharge), 0d) == 0){
				luggageChargesLayout.setVisibility(View.GONE);
			} else {
				luggageChargesLayout.setVisibility(View.VISIBLE);
				luggageChargeValue.setText(Utils.getAmountFormat().format(Double.parseDouble(rideInfo.luggageCharge)));
			}
			rateAppliedValue.setText(Utils.getAmountFormat().format(Double.parseDouble(rideInfo.rateAppliedAmount)));
			// Rate label gets the multiplier formatted by the rate formatter plus a trailing x; a
			// multiplier of "2" yields the rate text, the formatted 2, then x.
			rateAppliedText.setText(getResources().getString(R.string.rate_applied)+ " "+Utils.getRateFormat().format(Double.parseDouble(rideInfo.rateMultiplier))+"x");
			acceptSubsidyValue.setText(Utils.getAmountFormat().format(Double.parseDouble(rideInfo.acceptSubsidy)));
			// Cancel subsidy row appears only for a nonzero amount, tested numerically like the
			// other charges.
			if(Utils.compareDouble(Double.parseDouble(rideInfo.cancelSubsidy), 0d) == 0){
				cancelSubsidyLayout.setVisibility(View.GONE);
			} else {
				cancelSubsidyLayout.setVisibility(View.VISIBLE);
				cancelSubsidyValue.setText(Utils.getAmountFormat().format(Double.parseDouble(rideInfo.cancelSubsidy)));
			}
			// Unlike the other rows, this test is a string comparison. Only the exact text "0"
			// hides the row, while "0.0" or "0.00" leaves it visible and formatted.
			if("0".equalsIgnoreCase(rideInfo.jugnooCut)){
				jugnooCutLayout.setVisibility(View.GONE);
			} else {
				jugnooCutLayout.setVisibility(View.VISIBLE);
				jugnooCutValue.setText(Utils.formatCurrencyString(rideInfo.currency, rideInfo.jugnooCut));
			}
			// Final amounts are formatted from their raw strings with the ride's currency.
			actualFareValue.setText(Utils.formatCurrencyString(rideInfo.currency, rideInfo.actualFare));
			customerPaidValue.setText(Utils.formatCurrencyString(rideInfo.currency, rideInfo.customerPaid));

			// A negative balance is shown as its absolute value under the money-to label. For
			// example, "-25" displays 25 in the currency. Zero or positive values keep their raw
			// string under the account label. Both branches use the same grey colour.
			if(Double.parseDouble(rideInfo.accountBalance) < 0){
				accountBalanceValue.setText(Utils.formatCurrency(rideInfo.currency, Math.abs(Double.parseDouble(rideInfo.accountBalance))));
				accountBalanceText.setTextColor(getResources().getColor(R.color.grey_ride_history));
				accountBalanceValue.setTextColor(getResources().getColor(R.color.grey_ride_history));
                accountBalanceText.setText(getString(R.string.money_to, getString(R.string.appname)));
			} else {
				accountBalanceValue.setText(Utils.formatCurrencyString(rideInfo.currency, rideInfo.accountBalance));
				accountBalanceText.setTextColor(getResources().getColor(R.color.grey_ride_history));
				accountBalanceValue.setTextColor(getResources().getColor(R.color.grey_ride_history));
				accountBalanceText.setText(getResources().getString(R.string.account));
			}

			fromValue.setText(rideInfo.fromAddress);
			toValue.setText(rideInfo.toAddress);

			// The request-type icon is set to the same drawable for every ride.
			requestTypeImage.setImageResource(R.drawable.request_autos);

			
		} else {
			closeActivity();
		}

		
			
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the views ASSL scaled in onCreate, then requests a garbage collection through
		// System.gc.
		ASSL.clearViews(rootLayout);
		System.gc();
	}
	
	/**
	 * overridePendingTransition is called right after finish so the slide animation applies to
	 * this exit. Both the back button and onBackPressed use it, as does onCreate when rideInfo is
	 * null.
	 */
	public void closeActivity(){
		finish();
		overridePendingTransition(R.anim.left_in, R.anim.left_out);
	}
	
	/**
	 * These lifecycle overrides only delegate to BaseActivity and add no behaviour of their own.
	 */
	@Override
	protected void onResume() {
		super.onResume();		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

}
