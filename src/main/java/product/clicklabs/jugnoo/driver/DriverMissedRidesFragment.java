/*
 * Inflates the shared list layout and at once asks the server for missed rides. The success
 * callback ignores the typed response and parses the raw body bytes as JSON. It formats each
 * ride's timestamp, pickup address and customer name into one text row, feeds the rows to a plain
 * ArrayAdapter and shows the empty label when there are none. A failed request only shows a toast.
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

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

import product.clicklabs.jugnoo.driver.retrofit.RestClient;
import product.clicklabs.jugnoo.driver.retrofit.model.RegisterScreenResponse;
import product.clicklabs.jugnoo.driver.utils.Utils;
import production.moto.driver.R;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

/**
 * The ride requests the driver missed, from /get_missed_rides ("missed_rides": time, pickup
 * address and customer of each).
 */
public class DriverMissedRidesFragment extends Fragment {

	private ListView listView;
	private TextView emptyText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_driver_list, container, false);
		((TextView) rootView.findViewById(R.id.textViewListTitle)).setText(R.string.missed_rides);
		listView = rootView.findViewById(R.id.listViewItems);
		emptyText = rootView.findViewById(R.id.textViewListEmpty);
		fetchMissedRides();
		return rootView;
	}

	private void fetchMissedRides() {
		HashMap<String, String> params = new HashMap<>();
		// Data.userData is read without a check, so it must be set before this fragment opens.
		params.put("access_token", Data.userData.accessToken);
		HomeUtil.addCommonParams(params);
		RestClient.getApiService().getMissedRides(params, new Callback<RegisterScreenResponse>() {
			@Override
			public void success(RegisterScreenResponse registerScreenResponse, Response response) {
				// The callback can arrive after the fragment has detached, and getString and the
				// adapter need an activity, so it stops here.
				if (getActivity() == null) {
					return;
				}
				ArrayList<String> rows = new ArrayList<>();
				try {
					// A body of another type or malformed JSON throws into the catch below, which
					// keeps whatever rows were added before the failure.
					JSONObject jObj = new JSONObject(new String(((TypedByteArray) response.getBody()).getBytes()));
					JSONArray missedRides = jObj.optJSONArray("missed_rides");
					// A missing "missed_rides" array gives null, which ends the loop at once and
					// leaves the list empty.
					for (int i = 0; missedRides != null && i < missedRides.length(); i++) {
						JSONObject ride = missedRides.getJSONObject(i);
						// optString turns a missing field into an empty string rather than
						// throwing.
						rows.add(getString(R.string.missed_ride_row_format, ride.optString("timestamp"),
								ride.optString("pickup_address"), ride.optString("customer_name")));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				listView.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.list_item_driver_text, rows));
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
}
