/*
 * Inflates the shared list layout, requests the booking history at once and keeps two parallel
 * lists: the ride objects in a field and their text rows in the adapter. Both are filled in the
 * same loop, so a row's position is also its ride's index, and the click listener uses it to pick
 * the ride. A tap copies that ride's fields into a RideInfo held in a static field of
 * RideDetailsActivity, then starts that activity.
 */
package product.clicklabs.jugnoo.driver;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;

import product.clicklabs.jugnoo.driver.datastructure.RideInfo;
import product.clicklabs.jugnoo.driver.datastructure.UpdateDriverEarnings;
import product.clicklabs.jugnoo.driver.retrofit.RestClient;
import product.clicklabs.jugnoo.driver.retrofit.model.NewBookingHistoryRespose;
import product.clicklabs.jugnoo.driver.utils.Utils;
import production.moto.driver.R;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The driver's past rides from /booking_history: id, time, route and fare; a tap opens the ride's
 * details.
 */
public class DriverRidesFragment extends Fragment {

	/**
	 * Set by the host that shows the driver's earnings beside the rides.
	 */
	public UpdateDriverEarnings updateDriverEarnings;

	private ListView listView;
	private TextView emptyText;
	/**
	 * Rides in row order, cleared and refilled on each successful fetch so that indices match the
	 * current adapter rows.
	 */
	private final ArrayList<NewBookingHistoryRespose.BookingDatum> rides = new ArrayList<>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_driver_list, container, false);
		((TextView) rootView.findViewById(R.id.textViewListTitle)).setText(R.string.ride_history);
		listView = rootView.findViewById(R.id.listViewItems);
		emptyText = rootView.findViewById(R.id.textViewListEmpty);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes rides directly, which holds only while rows and rides are
				// filled together.
				openRideDetails(rides.get(position));
			}
		});
		fetchRides();
		return rootView;
	}

	private void openRideDetails(NewBookingHistoryRespose.BookingDatum ride) {
		// The ride goes over through a static field, so it is set before startActivity, and each
		// later tap overwrites it.
		RideDetailsActivity.rideInfo = new RideInfo(ride.getBookingId(), ride.getTime(), ride.getDistance(),
				ride.getDistanceUnit(), ride.getRideTime(), ride.getWaitTime(), ride.getDriverRideFare(),
				ride.getConvenienceCharges(), ride.getLuggageCharges(), ride.getFareFactorApplied(),
				ride.getFareFactorValue(), ride.getAcceptSubsidy(), ride.getCancelSubsidy(), ride.getJugnooCut(),
				ride.getCurrencyUnit(), ride.getActualFare(), ride.getCustomerPaid(), ride.getAccountBalance(),
				ride.getFromAddress(), ride.getToAddress());
		startActivity(new Intent(getActivity(), RideDetailsActivity.class));
		// Slides the details screen in from the right.
		getActivity().overridePendingTransition(R.anim.right_in, R.anim.right_out);
	}

	private void fetchRides() {
		HashMap<String, String> params = new HashMap<>();
		// Data.userData is read without a check, so it must be set before this fragment opens.
		params.put("access_token", Data.userData.accessToken);
		HomeUtil.addCommonParams(params);
		RestClient.getApiService().fetchBookingHistory(params, new Callback<NewBookingHistoryRespose>() {
			@Override
			public void success(NewBookingHistoryRespose historyResponse, Response response) {
				// The callback can arrive after detaching, and getString and the adapter need an
				// activity, so it stops here.
				if (getActivity() == null) {
					return;
				}
				// Clearing first keeps rides aligned with the new row list when the fetch runs
				// again.
				rides.clear();
				ArrayList<String> rows = new ArrayList<>();
				// Null booking data leaves both lists empty, which shows the empty label.
				if (historyResponse.getBookingData() != null) {
					for (NewBookingHistoryRespose.BookingDatum ride : historyResponse.getBookingData()) {
						rides.add(ride);
						// One row holds the booking id, time, from and to addresses, and the
						// actual fare formatted with its currency unit.
						rows.add(getString(R.string.ride_row_format, ride.getBookingId(), ride.getTime(),
								ride.getFromAddress(), ride.getToAddress(),
								Utils.formatCurrencyValue(ride.getCurrencyUnit(), ride.getActualFare())));
					}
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
