/*
 * Shows a driver's earnings screen. It requests an earnings summary for one invoice period and
 * fills a per-day list, a bar chart, and payout and wallet rows, or a captive-plan panel for
 * captive drivers. onCreateView binds the views, wires the click handlers and asks for the current
 * period. fetchEarnings picks the invoice id and the endpoint, and its callback stores the
 * response in earningsResponse before calling showEarnings. That stored response supplies the
 * previous and next period ids, the data behind chart taps and the wallet screen's recharge
 * options, while barCount and selectedBarIndex tie the drawn chart to its tap handler.
 */
package product.clicklabs.jugnoo.driver.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Spannable;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import product.clicklabs.jugnoo.driver.DailyEarningActivity;
import product.clicklabs.jugnoo.driver.Data;
import product.clicklabs.jugnoo.driver.DriverRideHistoryNew;
import product.clicklabs.jugnoo.driver.HomeActivity;
import product.clicklabs.jugnoo.driver.HomeUtil;
import product.clicklabs.jugnoo.driver.MyApplication;
import product.clicklabs.jugnoo.driver.WalletActivity;
import product.clicklabs.jugnoo.driver.adapters.NewEarningsPerDayAdapter;
import product.clicklabs.jugnoo.driver.retrofit.RestClient;
import product.clicklabs.jugnoo.driver.retrofit.model.DriverEarningsResponse;
import product.clicklabs.jugnoo.driver.utils.ASSL;
import product.clicklabs.jugnoo.driver.utils.AppStatus;
import product.clicklabs.jugnoo.driver.utils.CustomMarkerView;
import product.clicklabs.jugnoo.driver.utils.DialogPopup;
import product.clicklabs.jugnoo.driver.utils.FlurryEventLogger;
import product.clicklabs.jugnoo.driver.utils.Log;
import product.clicklabs.jugnoo.driver.utils.Prefs;
import product.clicklabs.jugnoo.driver.utils.Utils;

import production.moto.driver.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

public class DriverEarningsFragment extends BaseFragment implements CustomMarkerView.Listener {
	LinearLayout driverReferralLayout;
	RelativeLayout payoutLayout, deliveryEarningsLayout, rideHistoryLayout, randomLayout, chartLayout, prevLayout, nextLayout,
			chartDataLayout, walletLayout, walletCaptiveLayout, nefyLayout;

	TextView estPayoutText, deliveryEarningsText, invoicePeriodText, payOutValueText, deliveryEarningsValueText, rideHistoryText, noChartDataText;
	BarChart chart;
	ImageView prevArrow,nextArrow;
	/**
	 * X index of the bar most recently picked in the chart; the chart listener sets it and the
	 * randomLayout click handler reads it against barCount.
	 */
	int selectedBarIndex = 0;
	ASSL scaler;
	/**
	 * Last successful response, set only by the request callback; null until the first one
	 * arrives, and each later period request replaces it.
	 */
	private DriverEarningsResponse earningsResponse;

	private NewEarningsPerDayAdapter earningsPerDayAdapter;
	private RecyclerView earningsRecycler;
	private TextView tripsText;
	private LinearLayout graphWithEarningsLayout;

	TextView nefyText;
	TextView nefyAmountText;

	private Activity activity;
	private ImageView walletArrowCaptive;
	private NestedScrollView rootScrollView;
	private TextView distanceCaptiveValue;
	private TextView daysLeftValue;
	private TextView amountCollectedValue;
	private TextView daysLeftLabel;
	private TextView distanceCaptiveLabel;
	private TextView amountCollectedLabel;
	private LinearLayout captivePlanLayout;
	private TextView dateTimeValue;
	private TextView targetDistanceLabel;
	private TextView targetDistanceValue;
	private TextView adjustedDistanceValue;
	/**
	 * One listener shared by the regular and captive wallet rows, so both open the same wallet
	 * screen.
	 */
	private View.OnClickListener walletClickListener;

	@Override
	public String getTitle() {
		return getString(R.string.earnings);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Cached host activity, used as context for dialogs, intents, preferences and the chart
		// marker across the fragment.
		activity = getActivity();
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_earnings, container, false);

		rootScrollView = rootView.findViewById(R.id.nsvRoot);
		graphWithEarningsLayout = rootView.findViewById(R.id.ll_graph_with_earnings);
		captivePlanLayout = rootView.findViewById(R.id.layout_captive_plan_details);
		distanceCaptiveValue = rootView.findViewById(R.id.tvDistanceCaptive);
		distanceCaptiveLabel = rootView.findViewById(R.id.tvDistanceCaptiveLabel);
		daysLeftValue = rootView.findViewById(R.id.tvDaysLeft);
		daysLeftLabel = rootView.findViewById(R.id.tvDaysLeftLabel);
		amountCollectedValue = rootView.findViewById(R.id.tvAmountCollected);
		TextView adjustedDistanceLabel = rootView.findViewById(R.id.tvAdjustedDistanceLabel);
		adjustedDistanceValue = rootView.findViewById(R.id.tvAdjustedDistanceValue);
		amountCollectedLabel = rootView.findViewById(R.id.tvAmountCollectedLabel);
		targetDistanceLabel = rootView.findViewById(R.id.tvTargetDistanceLabel);
		targetDistanceValue = rootView.findViewById(R.id.tvTargetDistance);
		chart = rootView.findViewById(R.id.chart);
		scaler = new ASSL(activity, rootScrollView, 1134, 720, false);
		earningsRecycler = rootView.findViewById(R.id.list_earnings_per_day);
		// Nested scrolling is turned off so the day list scrolls with the outer NestedScrollView
		// instead of on its own.
		earningsRecycler.setLayoutManager(new LinearLayoutManager(activity));
		earningsRecycler.setNestedScrollingEnabled(false);
		driverReferralLayout = rootView.findViewById(R.id.linearLayoutDriverReferral);

		payoutLayout = rootView.findViewById(R.id.relativeLayoutPayout);
		deliveryEarningsLayout = rootView.findViewById(R.id.relativeLayoutDeliveryEarnings);
		chartLayout = rootView.findViewById(R.id.relativelayoutChart);
		chartDataLayout = rootView.findViewById(R.id.relativeLayoutChartData);
		randomLayout = rootView.findViewById(R.id.relativelayoutRandom);
		rideHistoryLayout = rootView.findViewById(R.id.relativeLayoutRideHistory);
		walletLayout = rootView.findViewById(R.id.relativeLayoutWallet);
		walletCaptiveLayout = rootView.findViewById(R.id.relativeLayoutWalletCaptive);
		nefyLayout = rootView.findViewById(R.id.relativeLayoutNefy);

		prevLayout = rootView.findViewById(R.id.relativeLayoutPrev);
		nextLayout = rootView.findViewById(R.id.relativeLayoutNext);

		prevArrow = rootView.findViewById(R.id.imageViewPrev);
		nextArrow = rootView.findViewById(R.id.imageViewNext);

		estPayoutText = rootView.findViewById(R.id.textViewEstPayout);
		deliveryEarningsText = rootView.findViewById(R.id.textViewDeliveryEarnings);
		invoicePeriodText = rootView.findViewById(R.id.textViewInvPeriod);
		payOutValueText = rootView.findViewById(R.id.textViewPayOutValue);
		deliveryEarningsValueText = rootView.findViewById(R.id.textViewDeliveryEarningsValue);
		rideHistoryText = rootView.findViewById(R.id.textViewRideHistory);
		noChartDataText = rootView.findViewById(R.id.textViewNoChartData);
		dateTimeValue = rootView.findViewById(R.id.dateTimeValue);

		nefyText = rootView.findViewById(R.id.textViewNefy);
		nefyAmountText = rootView.findViewById(R.id.textViewNefyAmount);

		walletBalance = rootView.findViewById(R.id.textViewWalletBalance);
		walletBalanceCaptive = rootView.findViewById(R.id.textViewWalletBalanceCaptive);
		walletArrowCaptive = rootView.findViewById(R.id.wallet_arrow_captive);

		walletBalanceAmount = rootView.findViewById(R.id.textViewWalletBalanceAmount);
		walletBalanceAmountCaptive = rootView.findViewById(R.id.textViewWalletBalanceAmountCaptive);
		final ImageView imageViewWalletBalance = rootView.findViewById(R.id.imageViewWalletBalance);
		imageViewWalletBalance.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_IN);
		horizontalDivider = rootView.findViewById(R.id.imageViewHorizontal7);

		walletClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The wallet screen needs the recharge options from a loaded response; they are
				// passed as JSON under "data" together with the current balance.
				if (earningsResponse != null && earningsResponse.getRechargeOptions() != null) {
					// rechargeOptionType keeps the generic List element type, so Gson writes each
					// option as a RechargeOption.
					String requestString = new Gson().toJson(earningsResponse.getRechargeOptions(), rechargeOptionType);
					Intent intent = new Intent(activity, WalletActivity.class);
					intent.putExtra("data", requestString);
					intent.putExtra("amount",earningsResponse.getWalletBalance());
					startActivity(intent);
                    activity.overridePendingTransition(R.anim.right_in, R.anim.right_out);
				} else {
					// Captive drivers get no prompt here when options are missing; others may
					// retry.
					if(!Data.isCaptiveDriver()) {
						DialogPopup.showMessageWithListener(activity, "", getString(R.string.unable_to_fetch_wallet), new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The retry reloads the current period with autoClick set.
								// showWalletBalance then clicks the wallet row again, so the
								// wallet opens by itself once options are present.
								fetchEarnings(activity, 0, true);
							}
						});
					}
				}

			}
		};
		walletLayout.setOnClickListener(walletClickListener);
        walletCaptiveLayout.setOnClickListener(walletClickListener);

		// The wallet row is shown unless the "wallet_balance_in_earning" preference holds
		// something other than 1; it defaults to 1 when unset.
		if(Prefs.with(activity).getInt("wallet_balance_in_earning", 1) == 1){
			walletLayout.setVisibility(View.VISIBLE);
		} else{
			walletLayout.setVisibility(View.GONE);
		}

		prevLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FlurryEventLogger.event("earnings_card_this_week");
				MyApplication.getInstance().logEvent("earning_confirm_NO_previous", null);
				// Status 1 asks fetchEarnings for the previous invoice; showEarnings makes this
				// layout clickable only when the response has a previous invoice id.
				fetchEarningsForPeriod(activity, 1);
			}
		});

		nextLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FlurryEventLogger.event("earnings_card_this_week");
				MyApplication.getInstance().logEvent("earning_confirm_NO_next", null);
				// Status 2 asks for the next invoice, and this layout too is clickable only when a
				// next invoice id exists.
				fetchEarningsForPeriod(activity, 2);
			}
		});

		chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
			@Override
			public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
				Log.debug("barchart", e + "ds:" + dataSetIndex + "h:" + h);
				// Only the X index is kept; the matching day is looked up later in the stored
				// response when the detail layout is tapped.
				selectedBarIndex = ((Entry) e).getXIndex();
			}

			@Override
			public void onNothingSelected() {

			}

		});

		payoutLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FlurryEventLogger.event("earnings_card_todays_earning");
				MyApplication.getInstance().logEvent("earning_todays_earning", null);
				Calendar calendar = Calendar.getInstance();
				// Today's date is formatted as yyyy-MM-dd in the default locale. No Earning object
				// is passed, so the daily screen gets only the date.
				SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
				String strdate = sdf1.format(calendar.getTime());
				openDailyEarnings(strdate, null);
			}
		});

		randomLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					FlurryEventLogger.event("earnings_card__chart");
					MyApplication.getInstance().logEvent("earning_confirm_NO_" + selectedBarIndex, null);
					// barCount stays 0 until a non-captive response is drawn, so taps before that
					// do nothing.
					if ((selectedBarIndex >= 0) && (selectedBarIndex < barCount)) {
						// bars are drawn in reverse order of the earnings list
						int index = barCount - selectedBarIndex - 1;
						// Days with zero or negative earnings do not open the daily screen. Any
						// exception here is only printed, with nothing shown to the user.
						if (earningsResponse.getEarnings().get(index).getEarning() > 0) {
							openDailyEarnings(earningsResponse.getEarnings().get(index).getDate(), null);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});

		rideHistoryLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FlurryEventLogger.event("earnings_card_ride_history");
				MyApplication.getInstance().logEvent("earning_ride_history", null);
				Intent intent = new Intent(activity, DriverRideHistoryNew.class);
				startActivity(intent);
                activity.overridePendingTransition(R.anim.right_in, R.anim.right_out);
			}
		});
		tripsText = rootView.findViewById(R.id.textViewTripsText);
		tripsText.setText(getString(R.string.day_wise_breakup));
		// The list section stays hidden until showEarnings receives a non-null response and makes
		// it visible.
		rootView.findViewById(R.id.layout_recycler).setVisibility(View.GONE);
		// Both kinds of driver load the current period first. Captive drivers lose the ride
		// history row and the graph-with-earnings block, and the captive panel is filled later in
		// showEarnings.
		if(Data.isCaptiveDriver()){
			rideHistoryLayout.setVisibility(View.GONE);
			fetchEarningsForPeriod(activity, 0);
			graphWithEarningsLayout.setVisibility(View.GONE);
			rootView.findViewById(R.id.divider_below_ride_history_bar).setVisibility(View.GONE);
		}
		else{
			fetchEarningsForPeriod(activity,0);
			// In the non-captive branch the graph block follows the "show_graph_in_earnings"
			// preference, which defaults to 1 here. showEarnings reads the same key with a default
			// taken from resources.
			graphWithEarningsLayout.setVisibility(Prefs.with(activity).getInt("show_graph_in_earnings", 1) == 1 ? View.VISIBLE : View.GONE);
		}




		return rootView;
	}

	ImageView horizontalDivider;

	// Moves the bar detail layout above the marker position of the selected bar
	@Override
	public void onMarkerPositionChanged(int xPosition, int yPosition) {

		// Removing and re-adding moves randomLayout to the last child of chartLayout, so it is
		// drawn above the chart.
		chartLayout.removeView(randomLayout);
		chartLayout.addView(randomLayout);

		int widthSpec = View.MeasureSpec.makeMeasureSpec(chartLayout.getWidth(), View.MeasureSpec.UNSPECIFIED);
		int heightSpec = View.MeasureSpec.makeMeasureSpec(chartLayout.getHeight(), View.MeasureSpec.UNSPECIFIED);
		// Measuring with UNSPECIFIED specs gives randomLayout's natural height, which the top
		// margin below uses to lift it above the marker.
		randomLayout.measure(widthSpec, heightSpec);

		DisplayMetrics displaymetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		// The window height in pixels chooses between the two size sets below.
		int height = displaymetrics.heightPixels;

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) randomLayout.getLayoutParams();

		// On displays taller than 1000 pixels the fixed size (80 high, 240 wide) is used as is;
		// otherwise 60 by 200, each multiplied by the ASSL scale factor.
		params.height = (int) (height > 1000 ? 80f : 60f * ASSL.getScaleY());
		params.width = (int) (height > 1000 ? 240f : 200f * ASSL.getScaleX());
		params.setMarginStart(xPosition);
		// The top margin places the layout's bottom edge at the marker's y plus an offset. With y
		// 300, a measured height 60 and a tall display, that gives 300 - 60 + 220 = 460.
		params.topMargin = yPosition - randomLayout.getMeasuredHeight() + (int) (height > 1000 ? 220f : 170f * ASSL.getScaleY());
		randomLayout.setLayoutParams(params);


	}
	TextView walletBalance, walletBalanceAmount, walletBalanceCaptive, walletBalanceAmountCaptive;
	/**
	 * Number of bars in the last chart drawn, which equals the size of that response's earnings
	 * list; the chart tap handler uses it to map a bar back to a day.
	 */
	private int barCount = 0;
	private void fetchEarningsForPeriod(final Activity activity, int status) {
		// Period navigation never auto-clicks the wallet; only the wallet retry passes true.
		fetchEarnings(activity, status, false);
	}

	// status: 0 = current period, 1 = previous invoice, 2 = next invoice
	private void fetchEarnings(final Activity activity, int status, boolean autoClick) {
		try {
			if (AppStatus.getInstance(activity).isNetworkAvailable(activity)) {
				// "0" requests the current period. A previous or next request falls back to it
				// when no response or id is known yet.
				String invoiceId = "0";
				if (status == 1) {
					if (earningsResponse != null && earningsResponse.getPrevInvoiceId() != null) {
						invoiceId = String.valueOf(earningsResponse.getPrevInvoiceId());
					}
				} else if (status == 2) {
					if (earningsResponse != null && earningsResponse.getNextInvoiceId() != null) {
						invoiceId = String.valueOf(earningsResponse.getNextInvoiceId());
					}
				}

				// The loading dialog is dismissed in the callback's success, error and failure
				// paths, or in the catch below if sending fails.
				DialogPopup.showLoadingDialog(activity, activity.getResources().getString(R.string.loading));
				HashMap<String, String> params = new HashMap<>();
				params.put("access_token", Data.userData.accessToken);
				params.put("login_type", "1");
				params.put("invoice_id", invoiceId);
				// HomeUtil.addCommonParams adds the shared request fields to the same map before
				// it is sent.
				HomeUtil.addCommonParams(params);
				if (Data.isCaptiveDriver()) {
					// Captive and regular drivers use different endpoints but share one callback,
					// so both responses are handled by showEarnings.
					RestClient.getApiService().getCaptiveEarningsDetails(params, createEarningsCallback(activity, autoClick));
				} else {
					RestClient.getApiService().getEarningsDetails(params, createEarningsCallback(activity, autoClick));
				}
			}
			else {
				DialogPopup.showMessage(activity, "", getResources().getString(R.string.check_internet_message));
			}
		} catch (Exception e) {
			e.printStackTrace();
			DialogPopup.dismissProgressDialog();
		}
	}

	private Callback<DriverEarningsResponse> createEarningsCallback(final Activity activity, final boolean autoClick) {
		return new Callback<DriverEarningsResponse>() {
			@Override
			public void success(DriverEarningsResponse earningsResponse, Response response) {
				String result = "";
				try {
					// The raw body is read again as JSON to check the "error" field, apart from
					// the object Gson has already built. A body that cannot be cast or parsed ends
					// in the catch, which shows the generic error.
					result = new String(((TypedByteArray) response.getBody()).getBytes());
					JSONObject jObj = new JSONObject(result);
					if (!jObj.isNull("error")) {
						String errorMessage = jObj.getString("error");
						if ("invalid access token".equalsIgnoreCase(errorMessage.toLowerCase())) {
							// An invalid access token logs the user out instead of showing the
							// message.
							HomeActivity.logoutUser(activity, null);
						} else {
							DialogPopup.showMessage(activity, "", errorMessage);
							DialogPopup.dismissProgressDialog();
						}
					} else {
						DialogPopup.dismissProgressDialog();
						if (!(earningsResponse.getRechargeOptions() == null || earningsResponse.getRechargeOptions().isEmpty())) {
							final List<DriverEarningsResponse.RechargeOption> rechargeOptionList = earningsResponse.getRechargeOptions();
								if (rechargeOptionList.size() > 0) {
									// every recharge option gets an empty address list
									for (final DriverEarningsResponse.RechargeOption rechargeOption : rechargeOptionList) {
										ArrayList<DriverEarningsResponse.Address> addresses = new ArrayList<>();
										if (rechargeOption.getAddresses() == null || rechargeOption.getAddresses().isEmpty()) {
											rechargeOption.setAddresses(addresses);
										}else if(rechargeOption.getAddresses().size() > 0){
											android.util.Log.d("yyyyyy", "success: "+rechargeOption.getAddresses().size());
											rechargeOption.setAddresses(addresses);
										}
									}
								}
						}

						// The response is stored before showEarnings runs, because the captive
						// wallet arrow and its clickability read this.earningsResponse.
						DriverEarningsFragment.this.earningsResponse = earningsResponse;
						showEarnings(earningsResponse, autoClick);
					}
				} catch (Exception e) {
					e.printStackTrace();
					DialogPopup.showMessage(activity, "", activity.getString(R.string.some_error_occured));
					DialogPopup.dismissProgressDialog();
				}
			}

			@Override
			public void failure(RetrofitError error) {
				Log.e("error", error + "");
				DialogPopup.showMessage(activity, "", activity.getString(R.string.some_error_occured));
				DialogPopup.dismissProgressDialog();
			}
		};
	}

	/**
	 * Each response's days replace the list shown.
	 */
	private void setupEarningsAdapter(List<DriverEarningsResponse.Earning> earnings) {
		earningsPerDayAdapter = new NewEarningsPerDayAdapter(activity, earnings, earningsRecycler, new NewEarningsPerDayAdapter.NewEarningsCallback() {
			@Override
			public void onEarningClick(DriverEarningsResponse.Earning earning) {
				openDailyEarnings(earning.getDate(), earning);
			}

		});
		earningsRecycler.setAdapter(earningsPerDayAdapter);
	}

	/**
	 * Formats value as a rupee amount in the given label and amount views. Below 50 it appends the
	 * low-balance text and turns the amount red; a negative value has its minus sign stripped and
	 * uses the negative format.
	 */
	private void showWalletBalance(boolean autoClick, String value, TextView walletBalanceLabel, TextView walletBalanceAmountValue, RelativeLayout walletLayoutLayout) {
		walletBalanceLabel.setText(getString(R.string.wallet_balance).toUpperCase());

		String amountText = getString(R.string.rupees_value_format, value);
		// value comes from Utils.getDecimalFormat(), so Double.parseDouble has to accept that
		// formatted text.
		if (Double.parseDouble(value) < 0.0) {
			amountText = getString(R.string.rupees_value_format_negtive, value.replace("-", ""));
			walletBalanceAmountValue.setText(amountText + getString(R.string.low_balance), TextView.BufferType.SPANNABLE);
		} else if (Double.parseDouble(value) < 50.0) {
			walletBalanceAmountValue.setText(amountText + getString(R.string.low_balance), TextView.BufferType.SPANNABLE);
		} else {
			walletBalanceAmountValue.setText(amountText, TextView.BufferType.SPANNABLE);
		}
		Spannable span = (Spannable) walletBalanceAmountValue.getText();
		int start = 0;
		// The span covers only the amount, so an appended low-balance note keeps its normal size
		// while the amount is drawn twice as large.
		int end = amountText.length();
		span.setSpan(new RelativeSizeSpan(2f), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		if (Double.parseDouble(value) < 50.0) {
			walletBalanceAmountValue.setTextColor(getResources().getColor(R.color.red_status));
		}

		if (autoClick) {
            // performClick runs walletClickListener, which opens the wallet when recharge options
            // are now loaded.
            walletLayoutLayout.performClick();
		}
	}

	public void openDailyEarnings(String date, DriverEarningsResponse.Earning earning) {
		Intent intent = new Intent(activity, DailyEarningActivity.class);
		intent.putExtra("date", date);
		if (earning != null) {
			// The earning is passed as JSON under "earning_data"; callers that pass null send only
			// the date.
			intent.putExtra("earning_data", (new Gson()).toJson(earning, DriverEarningsResponse.Earning.class));
		}
		startActivity(intent);
		activity.overridePendingTransition(
                R.anim.right_in, R.anim.right_out);
	}


	/**
	 * Gson type for a list of RechargeOption, used when the wallet listener serializes the stored
	 * options.
	 */
	private Type rechargeOptionType = new TypeToken<List<DriverEarningsResponse.RechargeOption>>(){}.getType();

	public void showEarnings(DriverEarningsResponse earningsResponse, boolean autoClick) {
		// The response can arrive after the fragment's view is gone; returning here avoids
		// touching views that no longer exist.
		if (getView() == null) return;
		if (earningsResponse != null) {
			rootScrollView.findViewById(R.id.layout_recycler).setVisibility(View.VISIBLE);
			if (earningsResponse.getEarnings() != null && earningsResponse.getEarnings().size() > 0) {
				rootScrollView.findViewById(R.id.textViewNoData).setVisibility(View.GONE);
			} else {
				rootScrollView.findViewById(R.id.textViewNoData).setVisibility(View.VISIBLE);
			}
			setupEarningsAdapter(earningsResponse.getEarnings());



			// The default for the graph preference comes from two integer resources: the graph
			// shows when show_invoices equals view_visible.
			boolean showGraphDefaultValue = getResources().getInteger(R.integer.show_invoices) == getResources().getInteger(R.integer.view_visible);

			boolean showGraph  = Prefs.with(activity).getInt("show_graph_in_earnings", showGraphDefaultValue ? 1 : 0) == 1;
			// When the graph preference is off, only the day list is updated; the captive panel,
			// chart, payout and wallet rows keep their old content.
			if(!showGraph){
				return;
			}

			if(Data.isCaptiveDriver()){
				captivePlanLayout.setVisibility(View.VISIBLE);
				distanceCaptiveValue.setText(Utils.formatDistance(earningsResponse.getCaptiveDistance(), activity, earningsResponse.getDistanceUnit()));
				targetDistanceValue.setText(Utils.formatDistance(earningsResponse.getTargetDistance(), activity, earningsResponse.getDistanceUnit()));
				// Days left and the amount collected get a leading space to separate them from
				// their labels.
				daysLeftValue.setText(" "+earningsResponse.getDaysLeft());
				amountCollectedValue.setText(" "+Utils.formatCurrency(earningsResponse.getCurrencyUnit(), earningsResponse.getAmountCollected()));
				if(earningsResponse.getPeriod() != null){
					dateTimeValue.setText(earningsResponse.getPeriod());
					dateTimeValue.setVisibility(View.VISIBLE);
				}
				else{
					dateTimeValue.setVisibility(View.GONE);
				}
				// The adjusted distance row appears only when the response carries that value.
				if(earningsResponse.getAdjustedDistance() != null){
					rootScrollView.findViewById(R.id.rl_adjusted_distance).setVisibility(View.VISIBLE);
					adjustedDistanceValue.setText(Utils.formatDistance(earningsResponse.getAdjustedDistance(), activity, earningsResponse.getDistanceUnit()));
				}
				else{
					rootScrollView.findViewById(R.id.rl_adjusted_distance).setVisibility(View.GONE);
				}

				if(earningsResponse.getWalletBalance() != null ){
					walletCaptiveLayout.setVisibility(View.VISIBLE);
					// The arrow and clickability depend on whether recharge options were loaded,
					// so the row only acts as a button when the wallet screen can open.
					walletArrowCaptive.setVisibility((this.earningsResponse != null && this.earningsResponse.getRechargeOptions() != null) ? View.VISIBLE : View.GONE);
					walletCaptiveLayout.setClickable((this.earningsResponse != null && this.earningsResponse.getRechargeOptions() != null));
					showWalletBalance(autoClick, Utils.getDecimalFormat().format(earningsResponse.getWalletBalance()), walletBalanceCaptive, walletBalanceAmountCaptive, walletCaptiveLayout);
				}
				else{
					walletCaptiveLayout.setVisibility(View.GONE);
				}


			}
			else{
				boolean isEmpty = true;
				// isEmpty stays true unless at least one day has a non-null earning, and null
				// delivery earnings become 0 so later arithmetic can unbox them.
				for(DriverEarningsResponse.Earning earning :earningsResponse.getEarnings()){
					if(earning.getEarning() != null){
						isEmpty = false;
					}
					if(earning.getDeliveryEarning() == null){
						earning.setDeliveryEarning(0d);
					}
				}

				captivePlanLayout.setVisibility(View.GONE);
				// An invoice id of 0 marks the current period, the same id fetchEarnings sends by
				// default.
				if (earningsResponse.getCurrentInvoiceId() == 0) {
					payoutLayout.setVisibility(View.VISIBLE);
					if(Data.userData.getDeliveryEnabled() == 1){
						if(!isEmpty) {
							// Day 0 of the list is the day used for the payout; for example an
							// earning of 500 with a delivery earning of 120 gives 380 here.
							payOutValueText.setText(Utils.formatCurrency(earningsResponse.getEarnings().get(0).getCurrencyUnit(),
									earningsResponse.getEarnings().get(0).getEarning() - earningsResponse.getEarnings().get(0).getDeliveryEarning()));
							deliveryEarningsValueText.setText(Utils.formatCurrency(earningsResponse.getEarnings().get(0).getCurrencyUnit(), earningsResponse.getEarnings().get(0).getDeliveryEarning()));
							deliveryEarningsLayout.setVisibility(View.GONE);
						}
					}
					else{
						if(!isEmpty) {
							payOutValueText.setText(Utils.formatCurrency(earningsResponse.getEarnings().get(0).getCurrencyUnit(), earningsResponse.getEarnings().get(0).getEarning()));
							deliveryEarningsLayout.setVisibility(View.GONE);
						}
					}
					if(!isEmpty) {
						payOutValueText.setText(Utils.formatCurrency(earningsResponse.getEarnings().get(0).getCurrencyUnit(), earningsResponse.getEarnings().get(0).getEarning()));
					}
				} else {
					payoutLayout.setVisibility(View.VISIBLE);
				}


				// A missing next or previous invoice id hides that arrow and makes its layout
				// unclickable, so its fetch is not offered.
				if (earningsResponse.getNextInvoiceId() != null) {
					nextArrow.setVisibility(View.VISIBLE);

					nextLayout.setClickable(true);
				} else {
					nextArrow.setVisibility(View.GONE);
					nextLayout.setClickable(false);
				}

				if (earningsResponse.getPrevInvoiceId() != null) {
					prevArrow.setVisibility(View.VISIBLE);
					prevLayout.setClickable(true);
				} else {
					prevArrow.setVisibility(View.GONE);
					prevLayout.setClickable(false);
				}

				if (earningsResponse.getCurrentInvoiceId() == 0) {
					invoicePeriodText.setText(getResources().getString(R.string.this_week));
				} else {
					invoicePeriodText.setText(earningsResponse.getPeriod());
				}

				ArrayList<BarEntry> valsComp1 = new ArrayList<>();
				ArrayList<String> labels = new ArrayList<>();

				barCount = earningsResponse.getEarnings().size();
				boolean isValueThere = false;
				int i = 0;

				// Days are added from last to first, so bar X index 0 holds the last list entry.
				// With seven days, bar 0 is entry 6 and bar 6 is entry 0, which the tap handler
				// reverses with barCount - index - 1.
				for (int counter = earningsResponse.getEarnings().size(); counter > 0; counter--) {
					float val1 = Float.parseFloat("" + earningsResponse.getEarnings().get(counter - 1).getEarning());
					valsComp1.add(new BarEntry(val1, i++, earningsResponse.getEarnings().get(counter - 1).getCurrencyUnit()));
					labels.add(earningsResponse.getEarnings().get(counter - 1).getDay());
					if(earningsResponse.getEarnings().get(counter - 1).getEarning() !=0){
					    isValueThere = true;
                    }
				}

				// If every day is zero, the chart block is hidden and the no-data text is shown in
				// its place.
				if(isValueThere){
					chartDataLayout.setVisibility(View.VISIBLE);
					noChartDataText.setVisibility(View.GONE);
				}
				else{
					chartDataLayout.setVisibility(View.GONE);
					noChartDataText.setVisibility(View.VISIBLE);
				}

				BarDataSet set1 = new BarDataSet(valsComp1, "");

				BarData data = new BarData(labels, set1);
				set1.setColor(getResources()
						.getColor(R.color.bgColor));
				set1.setHighLightColor(getResources()
						.getColor(R.color.driverEarningHighLisghtColor));
				set1.setHighLightAlpha(255);

				chart.setData(data);
				chart.setNoDataTextDescription("");
				set1.setBarSpacePercent(20);
				chart.animateY(500);
				chart.getLegend().setEnabled(false);
				chart.setBackgroundColor(getResources().getColor(
						R.color.transparent));
				XAxis xAxis = chart.getXAxis();
				xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
				xAxis.setTextSize(12f);
				xAxis.setTextColor(getResources().getColor(R.color.bgColor));
				AxisBase y = chart.getAxisRight();
				y.setDrawGridLines(false);
				y.setDrawLabels(false);
				chart.getAxisLeft().setTextSize(12f);
				chart.getAxisLeft().setTextColor(getResources()
						.getColor(R.color.bgColor));
				chart.setDrawMarkerViews(true);
				CustomMarkerView mv = new CustomMarkerView(activity,
						R.layout.graph_marker, this);
				chart.setMarkerView(mv);
				chart.setPinchZoom(false);
				chart.setDescription("");
				chart.setDoubleTapToZoomEnabled(false);
				chart.setDrawGridBackground(false);
				chart.setExtraTopOffset(40);
				chart.setExtraRightOffset(20);
				chart.setExtraBottomOffset(10);

				set1.setDrawValues(false);
				// With fewer than three bars the spacing is widened so the bars don't stretch: one
				// bar gives 60 percent spacing and two bars give 50.
				if (valsComp1.size() < 3) {
					set1.setBarSpacePercent((7 - valsComp1.size()) * 10);
				}

				// In this branch the regular wallet row is always filled from the response's
				// wallet balance.
				showWalletBalance(autoClick, Utils.getDecimalFormat().format(earningsResponse.getWalletBalance()), walletBalance, walletBalanceAmount, walletLayout);

				if (earningsResponse.getNefyAmount() != null && earningsResponse.getNefyAmount() > 0) {
					nefyLayout.setVisibility(View.GONE);
					nefyAmountText.setText(getString(R.string.rupees_value_format, Utils.getDecimalFormat().format(earningsResponse.getNefyAmount())));
				} else {
					nefyLayout.setVisibility(View.GONE);
				}
			}

		} else {
			// A null response shows the generic error and leaves the current content as it was.
			DialogPopup.showMessage(activity, "", getString(R.string.some_error_occured));
		}
	}

}
