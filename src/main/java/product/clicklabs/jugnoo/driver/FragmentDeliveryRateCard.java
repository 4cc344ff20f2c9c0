/*
 * Shows the driver's delivery rates as a plain text list in the shared list layout, fetching them
 * as soon as the view is built. The rows come from the raw body of the HTTP answer, read as JSON.
 * Each of the four rates becomes one "label: amount" row through rateRow, in a fixed order. A
 * failed call shows a toast, and the list gets no adapter.
 */
package product.clicklabs.jugnoo.driver;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

import product.clicklabs.jugnoo.driver.retrofit.RestClient;
import product.clicklabs.jugnoo.driver.retrofit.model.DeliveryRateCardResponse;
import product.clicklabs.jugnoo.driver.utils.Utils;
import production.moto.driver.R;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

/**
 * The driver's delivery rate card from /show_delivery_rate_card ("rates": base fare, fare per km,
 * fare per delivery, return fare per km; "currency").
 */
public class FragmentDeliveryRateCard extends Fragment {

	private ListView listView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The same list layout serves other screens, so only its title is set here.
		View rootView = inflater.inflate(R.layout.fragment_driver_list, container, false);
		((TextView) rootView.findViewById(R.id.textViewListTitle)).setText(R.string.delivery_rate_card);
		listView = rootView.findViewById(R.id.listViewItems);
		// The fetch runs from onCreateView, so each time the view is created again the rates are
		// requested again.
		fetchRateCard();
		return rootView;
	}

	private void fetchRateCard() {
		HashMap<String, String> params = new HashMap<>();
		// Needs a signed-in driver, because Data.userData is read without a null check.
		params.put("access_token", Data.userData.accessToken);
		HomeUtil.addCommonParams(params);
		RestClient.getApiService().showDeliveryRateCard(params, new Callback<DeliveryRateCardResponse>() {
			@Override
			public void success(DeliveryRateCardResponse rateCardResponse, Response response) {
				// The answer can arrive after the fragment has left its activity; without this
				// check, getString in rateRow and the adapter's context would have no activity to
				// use.
				if (getActivity() == null) {
					return;
				}
				ArrayList<String> rows = new ArrayList<>();
				try {
					JSONObject jObj = new JSONObject(new String(((TypedByteArray) response.getBody()).getBytes()));
					// A missing currency is passed on to the formatter as an empty string.
					String currency = jObj.optString("currency", "");
					JSONObject rates = jObj.optJSONObject("rates");
					// Without a "rates" object no rows are added, and the empty list still
					// replaces any earlier one.
					if (rates != null) {
						// A missing rate shows as 0. For example, {"rates":{"base_fare":20}} gives
						// rows for 20, 0, 0 and 0.
						rows.add(rateRow(R.string.base_fare, currency, rates.optDouble("base_fare", 0)));
						rows.add(rateRow(R.string.fare_per_km, currency, rates.optDouble("fare_per_km", 0)));
						rows.add(rateRow(R.string.fare_per_delivery, currency, rates.optDouble("fare_per_delivery", 0)));
						rows.add(rateRow(R.string.return_fare_per_km, currency, rates.optDouble("return_fare_per_km", 0)));
					}
				} catch (Exception e) {
					// A parse error keeps the rows added before it, and those are still shown
					// below.
					e.printStackTrace();
				}
				listView.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.list_item_driver_text, rows));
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
	 * Fills rate_row_format with the label's text and the amount formatted in the answer's
	 * currency.
	 */
	private String rateRow(int labelRes, String currency, double amount) {
		return getString(R.string.rate_row_format, getString(labelRes), Utils.formatCurrencyValue(currency, amount));
	}
}
