/*
 * Lists the engagements that Data holds in ACCEPTED status, marks the current one, and lets the
 * driver pick another. The list is read once when the view is created and is not refreshed. A tap
 * sets the picked CustomerInfo as the current engagement and pops the back stack to close this
 * screen.
 */
package product.clicklabs.jugnoo.driver.fragments;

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

import product.clicklabs.jugnoo.driver.Data;
import product.clicklabs.jugnoo.driver.datastructure.CustomerInfo;
import product.clicklabs.jugnoo.driver.datastructure.EngagementStatus;
import production.moto.driver.R;

/**
 * Lists the driver's accepted rides; a tap makes that one the current engagement and closes the
 * list.
 */
public class SwitchCustomerFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_driver_list, container, false);
		((TextView) rootView.findViewById(R.id.textViewListTitle)).setText(R.string.switch_customer);
		// Copied into a local list so that positions stay fixed for the click handler even if
		// Data's own list changes later.
		final ArrayList<CustomerInfo> customers = new ArrayList<>(Data.getCustomerInfosByStatus(EngagementStatus.ACCEPTED.getOrdinal()));
		CustomerInfo current = Data.getEngagementState().getCurrentEngagement();
		ArrayList<String> rows = new ArrayList<>();
		for (CustomerInfo customerInfo : customers) {
			// The current engagement is found by identity (==), so only that same CustomerInfo
			// object gets the marker, not an equal copy.
			rows.add(getString(R.string.engagement_row_format, customerInfo.getEngagementId())
					+ (customerInfo == current ? " " + getString(R.string.current_marker) : ""));
		}
		ListView listView = rootView.findViewById(R.id.listViewItems);
		listView.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.list_item_driver_text, rows));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes customers because the rows were built from it in the same
				// order.
				Data.getEngagementState().setCurrentEngagement(customers.get(position));
				getParentFragmentManager().popBackStack();
			}
		});
		// Shown when there is no ride in ACCEPTED status.
		rootView.findViewById(R.id.textViewListEmpty).setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
		return rootView;
	}
}
