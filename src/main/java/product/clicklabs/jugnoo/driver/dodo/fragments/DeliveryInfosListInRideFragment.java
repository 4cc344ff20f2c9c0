/*
 * Builds a read-only list of text rows from the ride details given to the constructor. A formatted
 * pickup row comes first when a pickup is present, followed by one name-and-address row per
 * delivery. An empty-state label appears only when no rows were built.
 */
package product.clicklabs.jugnoo.driver.dodo.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import product.clicklabs.jugnoo.driver.dodo.datastructure.DeliveryInfoInRideDetails;
import product.clicklabs.jugnoo.driver.utils.Utils;
import production.moto.driver.R;

/**
 * The pickup and the deliveries of a ride's details: the pickup's name, phone and cash to
 * collect, then each delivery's name and address.
 */
@SuppressLint("ValidFragment")
public class DeliveryInfosListInRideFragment extends Fragment {

	/**
	 * May be null, in which case no rows are built and the empty label is shown.
	 */
	private final DeliveryInfoInRideDetails deliveryInfoInRideDetails;

	public DeliveryInfosListInRideFragment(DeliveryInfoInRideDetails deliveryInfoInRideDetails) {
		this.deliveryInfoInRideDetails = deliveryInfoInRideDetails;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_driver_list, container, false);
		((TextView) rootView.findViewById(R.id.textViewListTitle)).setText(R.string.deliveries);
		ArrayList<String> rows = new ArrayList<>();
		if (deliveryInfoInRideDetails != null) {
			DeliveryInfoInRideDetails.PickupData pickup = deliveryInfoInRideDetails.getPickupData();
			if (pickup != null) {
				// The pickup row fills the pickup_row_format string with name, phone, and cash to
				// collect formatted in the details' currency unit.
				rows.add(getString(R.string.pickup_row_format, pickup.getName(), pickup.getPhone(),
						Utils.formatCurrencyValue(deliveryInfoInRideDetails.getCurrencyUnit(), pickup.getCashToCollect())));
			}
			// A null delivery list is skipped, leaving the pickup row on its own.
			if (deliveryInfoInRideDetails.getDeliveryData() != null) {
				for (DeliveryInfoInRideDetails.DeliveryDatum delivery : deliveryInfoInRideDetails.getDeliveryData()) {
					// Each delivery row puts the name and address on two lines, joined by a
					// newline.
					rows.add(delivery.getName() + "\n" + delivery.getAddress());
				}
			}
		}
		((ListView) rootView.findViewById(R.id.listViewItems)).setAdapter(
				new ArrayAdapter<>(getActivity(), R.layout.list_item_driver_text, rows));
		// Rows are empty when the details are null, or when there is no pickup and no deliveries.
		rootView.findViewById(R.id.textViewListEmpty).setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
		return rootView;
	}
}
