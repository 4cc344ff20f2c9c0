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

import product.clicklabs.jugnoo.driver.Data;
import product.clicklabs.jugnoo.driver.datastructure.CustomerInfo;
import product.clicklabs.jugnoo.driver.dodo.datastructure.DeliveryInfo;
import product.clicklabs.jugnoo.driver.dodo.datastructure.DeliveryStatus;
import production.moto.driver.R;

/**
 * The deliveries of one engagement that are in the given status: address, contact and cash to
 * collect.
 */
@SuppressLint("ValidFragment")
public class DeliveryInfosListFragment extends Fragment {

	private final int engagementId;
	private final DeliveryStatus deliveryStatus;

	public DeliveryInfosListFragment(int engagementId, DeliveryStatus deliveryStatus) {
		this.engagementId = engagementId;
		this.deliveryStatus = deliveryStatus;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_driver_list, container, false);
		((TextView) rootView.findViewById(R.id.textViewListTitle)).setText(deliveryStatus == DeliveryStatus.PENDING
				? R.string.pending_deliveries : deliveryStatus == DeliveryStatus.COMPLETED
				? R.string.completed_deliveries : R.string.cancelled_deliveries);
		ArrayList<String> rows = new ArrayList<>();
		CustomerInfo customerInfo = Data.getCustomerInfo(String.valueOf(engagementId));
		if (customerInfo != null) {
			for (DeliveryInfo deliveryInfo : customerInfo.getDeliveryInfos()) {
				if (deliveryInfo.getStatus() == deliveryStatus.getOrdinal()) {
					rows.add(getString(R.string.delivery_row_format, deliveryInfo.getDisplayAddress(),
							deliveryInfo.getContactName(), deliveryInfo.getContactPhone(), deliveryInfo.getCashToCollect()));
				}
			}
		}
		((ListView) rootView.findViewById(R.id.listViewItems)).setAdapter(
				new ArrayAdapter<>(getActivity(), R.layout.list_item_driver_text, rows));
		rootView.findViewById(R.id.textViewListEmpty).setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
		return rootView;
	}
}
