/*
 * Builds the shared list layout, adds a RecyclerView for regions under it and requests the rate
 * card. On success it turns the rates into label and value rows, formatted in the currency the
 * server names. It replaces the title with the card's info text when one is given, and hands the
 * regions list to the adapter with the same currency. The flag given to newInstance, kept in the
 * arguments, decides whether the referral rows may appear.
 */
package product.clicklabs.jugnoo.driver;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import product.clicklabs.jugnoo.driver.adapters.RentalAndOutstationVehicleAdapter;
import product.clicklabs.jugnoo.driver.retrofit.RestClient;
import product.clicklabs.jugnoo.driver.retrofit.model.RateCardResponse;
import product.clicklabs.jugnoo.driver.retrofit.model.RentalVehicle;
import product.clicklabs.jugnoo.driver.utils.Utils;
import production.moto.driver.R;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The driver's ride rate card from /show_rate_card: base fare, fare per distance and per minute,
 * pickup charges and the card's info text, then the rental and outstation packages of each region.
 * With rateCardType set, the referral bonuses are shown too.
 */
public class DriverRateCard extends Fragment {

	private static final String ARG_RATE_CARD_TYPE = "rate_card_type";

	private ListView listView;
	private TextView titleText;
	/**
	 * Created with the fragment rather than with its view, so a rebuilt view reattaches this same
	 * adapter.
	 */
	private final RentalAndOutstationVehicleAdapter regionsAdapter = new RentalAndOutstationVehicleAdapter();

	/**
	 * The flag goes through the arguments Bundle, so it survives the system recreating the
	 * fragment, which a constructor field would not.
	 */
	public static DriverRateCard newInstance(boolean rateCardType) {
		DriverRateCard fragment = new DriverRateCard();
		Bundle args = new Bundle();
		args.putBoolean(ARG_RATE_CARD_TYPE, rateCardType);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_driver_list, container, false);
		titleText = rootView.findViewById(R.id.textViewListTitle);
		titleText.setText(R.string.rate_card);
		listView = rootView.findViewById(R.id.listViewItems);
		RecyclerView regionsList = new RecyclerView(requireContext());
		regionsList.setLayoutManager(new LinearLayoutManager(requireContext()));
		regionsList.setAdapter(regionsAdapter);
		((LinearLayout) rootView).addView(regionsList, 2, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
		fetchRateCard();
		return rootView;
	}

	private void fetchRateCard() {
		HashMap<String, String> params = new HashMap<>();
		params.put("access_token", Data.userData.accessToken);
		HomeUtil.addCommonParams(params);
		RestClient.getApiService().showRateCard(params, new Callback<RateCardResponse>() {
			@Override
			public void success(RateCardResponse rateCardResponse, Response response) {
				// Returns without touching the views when detached or when no rates came back, so
				// the list stays blank and no toast shows.
				if (getActivity() == null || rateCardResponse.getRates() == null) {
					return;
				}
				RateCardResponse.Rates rates = rateCardResponse.getRates();
				String currency = rates.getCurrencyUnit();
				String distanceUnit = Utils.getDistanceUnitText(rates.getDistanceUnit());
				ArrayList<String> rows = new ArrayList<>();
				// Each row is one rate_row_format string built from a label and an amount
				// formatted with the currency unit.
				rows.add(getString(R.string.rate_row_format, getString(R.string.base_fare), Utils.formatCurrencyValue(currency, rates.getBaseFare())));
				// The label takes the display text of the server's distance unit from above.
				rows.add(getString(R.string.rate_row_format, getString(R.string.per_format, distanceUnit), Utils.formatCurrencyValue(currency, rates.getFarePerKm())));
				rows.add(getString(R.string.rate_row_format, getString(R.string.per_minute), Utils.formatCurrencyValue(currency, rates.getFarePerMin())));
				// The pickup row shows only when the enabled flag is exactly 1, and any other
				// value hides it.
				if (rates.getPickupChargesEnabled() == 1) {
					rows.add(getString(R.string.rate_row_format, getString(R.string.pickup_charges), Utils.formatCurrencyValue(currency, rates.getPickupCharges())));
				}
				// Missing arguments count as false, so a fragment built without newInstance shows
				// no referral rows.
				if (getArguments() != null && getArguments().getBoolean(ARG_RATE_CARD_TYPE)) {
					// Each referral row is skipped on its own when its amount is null.
					if (rates.getDriverToCustomerReferral() != null) {
						rows.add(getString(R.string.rate_row_format, getString(R.string.driver_to_customer_referral), Utils.formatCurrencyValue(currency, rates.getDriverToCustomerReferral())));
					}
					if (rates.getDriverToDriverReferral() != null) {
						rows.add(getString(R.string.rate_row_format, getString(R.string.driver_to_driver_referral), Utils.formatCurrencyValue(currency, rates.getDriverToDriverReferral())));
					}
				}
				// The info text replaces the "rate card" title set in onCreateView, and without it
				// the title stays.
				if (rates.getRateCardInfo() != null) {
					titleText.setText(rates.getRateCardInfo());
				}
				// A new adapter on each success replaces any earlier rows rather than adding to
				// them.
				listView.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.list_item_driver_text, rows));
				// The cast expects getRegions to return an ArrayList, and another List type would
				// throw here after the rows are already shown.
				regionsAdapter.setDetails((ArrayList<RentalVehicle>) rateCardResponse.getRegions(), currency);
			}

			@Override
			public void failure(RetrofitError error) {
				// The toast needs an attached activity, so a failure after detaching shows
				// nothing.
				if (getActivity() != null) {
					Utils.showToast(getActivity(), getString(R.string.connection_lost_message));
				}
			}
		});
	}
}
