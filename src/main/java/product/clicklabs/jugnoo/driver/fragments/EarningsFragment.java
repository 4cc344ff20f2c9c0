/*
 * fetchEarnings runs once per created view and fills a ListView with text rows. Each period
 * present in the response becomes one row built by row(), in a fixed order from today to last
 * month, followed by the note if there is one. Absent periods are skipped rather than shown as
 * zero. A failed request leaves the list as it was and shows a toast.
 */
package product.clicklabs.jugnoo.driver.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;

import product.clicklabs.jugnoo.driver.Data;
import product.clicklabs.jugnoo.driver.HomeUtil;
import product.clicklabs.jugnoo.driver.retrofit.RestClient;
import product.clicklabs.jugnoo.driver.retrofit.model.EarningsDetailResponse;
import product.clicklabs.jugnoo.driver.utils.Prefs;
import product.clicklabs.jugnoo.driver.utils.Utils;
import production.moto.driver.R;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The Earnings tab of the payments screen: the driver's earnings of today, yesterday, this and
 * last week and this and last month, from /get_driver_earnings.
 */
public class EarningsFragment extends Fragment {

	/**
	 * Filled only from the success callback.
	 */
	private ListView listView;
	private TextView emptyText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_driver_list, container, false);
		((TextView) rootView.findViewById(R.id.textViewListTitle)).setText(R.string.Earnings);
		listView = rootView.findViewById(R.id.listViewItems);
		emptyText = rootView.findViewById(R.id.textViewListEmpty);
		fetchEarnings();
		return rootView;
	}

	private void fetchEarnings() {
		HashMap<String, String> params = new HashMap<>();
		params.put("access_token", Data.userData.accessToken);
		HomeUtil.addCommonParams(params);
		RestClient.getApiService().getDriverEarnings(params, new Callback<EarningsDetailResponse>() {
			@Override
			public void success(EarningsDetailResponse earnings, Response response) {
				if (getActivity() == null) {
					return;
				}
				// Read from preferences under "currency", giving "" when nothing was stored.
				String currency = Prefs.with(getActivity()).getString("currency", "");
				ArrayList<String> rows = new ArrayList<>();
				if (earnings.getDaily() != null) {
					rows.add(row(R.string.today, earnings.getDaily().getShowDate(), currency, earnings.getDaily().getEarnings(), earnings.getDaily().getRides()));
				}
				if (earnings.getYesterday() != null) {
					rows.add(row(R.string.yesterday, earnings.getYesterday().getShowDate(), currency, earnings.getYesterday().getEarnings(), earnings.getYesterday().getRides()));
				}
				if (earnings.getThisWeek() != null) {
					rows.add(row(R.string.this_week, earnings.getThisWeek().getShowDate(), currency, earnings.getThisWeek().getEarnings(), earnings.getThisWeek().getRides()));
				}
				// getWeekly and getMonthly are labelled last week and last month, while
				// getThisWeek and getThisMonth are the current periods.
				if (earnings.getWeekly() != null) {
					rows.add(row(R.string.last_week, earnings.getWeekly().getShowDate(), currency, earnings.getWeekly().getEarnings(), earnings.getWeekly().getRides()));
				}
				if (earnings.getThisMonth() != null) {
					rows.add(row(R.string.this_month, earnings.getThisMonth().getShowDate(), currency, earnings.getThisMonth().getEarnings(), earnings.getThisMonth().getRides()));
				}
				if (earnings.getMonthly() != null) {
					rows.add(row(R.string.last_month, earnings.getMonthly().getShowDate(), currency, earnings.getMonthly().getEarnings(), earnings.getMonthly().getRides()));
				}
				// The note is added as a plain row below the periods.
				if (earnings.getNote() != null) {
					rows.add(earnings.getNote());
				}
				listView.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.list_item_driver_text, rows));
				// The empty text shows only when every period and the note were null.
				emptyText.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
			}

			@Override
			public void failure(RetrofitError error) {
				if (getActivity() != null) {
					Utils.showToast(getActivity(), getString(R.string.connection_lost_message));
				}
			}
		});
	}

	/**
	 * Fills earnings_row_format with the label, date, formatted amount and ride count. Null parts
	 * fall back to an empty date, an amount of 0 and 0 rides. Example: today with a null date,
	 * amount 250.0 and 3 rides gives the today label, an empty date, 250.0 formatted with the
	 * currency, and 3.
	 */
	private String row(int labelRes, String date, String currency, Double amount, Integer rides) {
		return getString(R.string.earnings_row_format, getString(labelRes), date == null ? "" : date,
				Utils.formatCurrencyValue(currency, amount == null ? 0d : amount), rides == null ? 0 : rides);
	}
}
