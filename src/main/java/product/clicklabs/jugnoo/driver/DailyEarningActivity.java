/*
 * Shows one day's earnings. onCreate titles the screen with the "date" extra, fills the summary
 * line from the optional JSON "earning_data" extra, then calls fetchDayRides with that date. The
 * ride rows are built in the Retrofit success callback from the raw response body; the typed
 * DailyEarningResponse it receives is not read. The back button and the system back key both end
 * in onBackPressed, so one exit transition is used for both.
 */
package product.clicklabs.jugnoo.driver;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

import product.clicklabs.jugnoo.driver.retrofit.RestClient;
import product.clicklabs.jugnoo.driver.retrofit.model.DailyEarningResponse;
import product.clicklabs.jugnoo.driver.retrofit.model.DriverEarningsResponse;
import product.clicklabs.jugnoo.driver.utils.BaseFragmentActivity;
import product.clicklabs.jugnoo.driver.utils.Utils;
import production.moto.driver.R;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

/**
 * One day's earnings: the day's total from the "earning_data" extra when given, and the day's
 * rides from /v2/booking_history for the "date" extra ("booking_data": id, time, from, to,
 * actual_fare; "currency").
 */
public class DailyEarningActivity extends BaseFragmentActivity {

	private ListView listView;
	private TextView emptyText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_driver_screen);
		String date = getIntent().getStringExtra("date");
		((TextView) findViewById(R.id.title)).setText(date);
		findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		listView = findViewById(R.id.listViewItems);
		emptyText = findViewById(R.id.textViewListEmpty);
		TextView summaryText = findViewById(R.id.textViewListTitle);
		// When this extra is absent, the summary view is left as the layout defines it.
		String earningData = getIntent().getStringExtra("earning_data");
		if (earningData != null) {
			// The extra is parsed with Gson as an Earning; its day and currency-formatted earning
			// fill the daily format string.
			DriverEarningsResponse.Earning earning = new Gson().fromJson(earningData, DriverEarningsResponse.Earning.class);
			summaryText.setText(getString(R.string.daily_earning_format, earning.getDay(),
					Utils.formatCurrencyValue(earning.getCurrencyUnit(), earning.getEarning())));
		}
		fetchDayRides(date);
	}

	private void fetchDayRides(String date) {
		HashMap<String, String> params = new HashMap<>();
		params.put("access_token", Data.userData.accessToken);
		// A missing "date" extra is sent as an empty string, so the key is present in every
		// request.
		params.put("date", date == null ? "" : date);
		HomeUtil.addCommonParams(params);
		RestClient.getApiService().fetchBookingHistoryV2(params, new Callback<DailyEarningResponse>() {
			@Override
			public void success(DailyEarningResponse dailyEarningResponse, Response response) {
				ArrayList<String> rows = new ArrayList<>();
				try {
					// The body is read as a TypedByteArray and parsed again as JSON. A failed cast
					// or parse lands in the catch, keeping the rows built up to that point.
					JSONObject jObj = new JSONObject(new String(((TypedByteArray) response.getBody()).getBytes()));
					String currency = jObj.optString("currency", "");
					JSONArray rides = jObj.optJSONArray("booking_data");
					// A missing "booking_data" array gives no rows. Missing ride fields become
					// empty strings through optString, and each fare is formatted with the single
					// response-level currency.
					for (int i = 0; rides != null && i < rides.length(); i++) {
						JSONObject ride = rides.getJSONObject(i);
						rows.add(getString(R.string.ride_row_format, ride.optString("id"), ride.optString("time"),
								ride.optString("from"), ride.optString("to"),
								Utils.formatCurrencyValue(currency, ride.optString("actual_fare"))));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// This runs after a parsing error too: the list shows the rows built before the
				// failure, and the empty text appears when there are none.
				listView.setAdapter(new ArrayAdapter<>(DailyEarningActivity.this, R.layout.list_item_driver_text, rows));
				emptyText.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
			}

			@Override
			public void failure(RetrofitError error) {
				// On a network failure only a toast is shown; the list and the empty text keep
				// their current state.
				Utils.showToast(DailyEarningActivity.this, getString(R.string.connection_lost_message));
			}
		});
	}

	@Override
	public void onBackPressed() {
		finish();
		// Called right after finish, so this transition replaces the default one for closing the
		// screen.
		overridePendingTransition(R.anim.left_in, R.anim.left_out);
	}
}
