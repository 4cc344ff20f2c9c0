/*
 * Shows one engagement's deliveries in a single status, read from the customer record in Data, and
 * acts on whichever delivery the host activity has marked current. Tapping a row's action stores
 * that delivery's position on the HomeActivity. The deliver and return buttons then open the
 * signature screen or the return-reason dialog, but only if that current delivery is listed here.
 * The host must be a HomeActivity. The list is a copy of Data, so refresh must be called after the
 * shared delivery data changes.
 */
package product.clicklabs.jugnoo.driver.dodo.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import product.clicklabs.jugnoo.driver.Data;
import product.clicklabs.jugnoo.driver.DeliveryDetailsActivity;
import product.clicklabs.jugnoo.driver.HomeActivity;
import product.clicklabs.jugnoo.driver.datastructure.CustomerInfo;
import product.clicklabs.jugnoo.driver.dodo.adapters.DeliveryInfoAdapter;
import product.clicklabs.jugnoo.driver.dodo.datastructure.DeliveryInfo;
import product.clicklabs.jugnoo.driver.dodo.datastructure.DeliveryStatus;
import product.clicklabs.jugnoo.driver.dodo.dialog.DeliveryReturnListDialog;
import product.clicklabs.jugnoo.driver.fragments.CustomerSignatureFragment;
import product.clicklabs.jugnoo.driver.utils.Utils;
import production.moto.driver.R;

/**
 * The deliveries of one engagement that are in the given status, on the home: a row's action
 * makes its delivery the home's current one, which the customer signs for (CustomerSignatureFragment,
 * whose host is the home) or which is returned (DeliveryReturnListDialog); the ride's delivery
 * details open from here.
 */
@SuppressLint("ValidFragment")
public class DeliveryInfosListFragment extends Fragment implements DeliveryInfoAdapter.Callback {

	/**
	 * Filled from the arguments in onCreate rather than set by the constructor, so a
	 * system-recreated instance gets the values back.
	 */
	private int engagementId;
	private DeliveryStatus deliveryStatus;
	/**
	 * The adapter holds this same list instance, so refresh changes it in place instead of
	 * replacing it.
	 */
	private final ArrayList<DeliveryInfo> deliveryInfos = new ArrayList<>();
	private DeliveryInfoAdapter adapter;

	/**
	 * Used when the system recreates the fragment, after which it relies on the restored
	 * arguments.
	 */
	public DeliveryInfosListFragment() {
	}

	/**
	 * Puts the values under "engagement_id" and "delivery_status", which onCreate reads back. The
	 * fields themselves stay unset until then.
	 */
	public DeliveryInfosListFragment(int engagementId, DeliveryStatus deliveryStatus) {
		Bundle arguments = new Bundle();
		arguments.putInt("engagement_id", engagementId);
		arguments.putSerializable("delivery_status", deliveryStatus);
		setArguments(arguments);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires arguments carrying these keys. The status is read back by Serializable cast.
		engagementId = getArguments().getInt("engagement_id");
		deliveryStatus = (DeliveryStatus) getArguments().getSerializable("delivery_status");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_delivery_infos_list, container, false);
		((TextView) rootView.findViewById(R.id.textViewListTitle)).setText(deliveryStatus == DeliveryStatus.PENDING
				? R.string.pending_deliveries : deliveryStatus == DeliveryStatus.COMPLETED
				? R.string.completed_deliveries : R.string.cancelled_deliveries);
		// The cast assumes the host is a HomeActivity, which the adapter and both buttons use.
		final HomeActivity home = (HomeActivity) getActivity();
		adapter = new DeliveryInfoAdapter(home, deliveryInfos, this);
		RecyclerView recyclerView = rootView.findViewById(R.id.recyclerViewDeliveryInfos);
		recyclerView.setLayoutManager(new LinearLayoutManager(home));
		recyclerView.setAdapter(adapter);
		// Runs after the adapter is attached, so the first copy of the data appears immediately.
		refresh();
		// If no listed delivery is current, currentDelivery shows a toast and nothing opens.
		rootView.findViewById(R.id.buttonDeliver).setOnClickListener(v -> {
			DeliveryInfo deliveryInfo = currentDelivery();
			if (deliveryInfo != null) {
				String tag = CustomerSignatureFragment.class.getName();
				// The signature screen is added over android.R.id.content and put on the back
				// stack, so Back removes it. commitAllowingStateLoss lets it commit even after the
				// activity has saved its state.
				home.getSupportFragmentManager().beginTransaction().add(android.R.id.content,
						CustomerSignatureFragment.Companion.newInstance(engagementId, deliveryInfo.getDeliveryId()), tag)
						.addToBackStack(tag).commitAllowingStateLoss();
			}
		});
		rootView.findViewById(R.id.buttonReturn).setOnClickListener(v -> {
			DeliveryInfo deliveryInfo = currentDelivery();
			if (deliveryInfo != null) {
				// The empty strings and true are passed to show as given.
				new DeliveryReturnListDialog(home, engagementId, deliveryInfo.getDeliveryId())
						.show(home, getString(R.string.delivery_return_reason), "", "", true);
			}
		});
		// The engagement id, not a delivery id, is sent as a string under "delivery_id".
		rootView.findViewById(R.id.buttonDeliveryDetails).setOnClickListener(v -> startActivity(
				new Intent(home, DeliveryDetailsActivity.class).putExtra("delivery_id", String.valueOf(engagementId))));
		return rootView;
	}

	/** Lists the engagement's deliveries in the status again, once one of them or the current one changed. */
	public void refresh() {
		// The list is cleared and rebuilt, so deliveries that changed status or disappeared drop
		// out.
		deliveryInfos.clear();
		// When Data has no customer for this engagement, the list stays empty.
		CustomerInfo customerInfo = Data.getCustomerInfo(String.valueOf(engagementId));
		if (customerInfo != null) {
			for (DeliveryInfo deliveryInfo : customerInfo.getDeliveryInfos()) {
				// The server's integer status is compared with the enum ordinal: PENDING is 0,
				// COMPLETED is 1 and CANCELLED is 2. So a delivery with status 1 appears only in
				// the COMPLETED list.
				if (deliveryInfo.getStatus() == deliveryStatus.getOrdinal()) {
					deliveryInfos.add(deliveryInfo);
				}
			}
		}
		// refresh can be called before onCreateView has built the adapter. In that case only the
		// list is filled.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Converts the row index in this filtered list into the delivery's own position across the
	 * engagement, which is the value the home tracks.
	 */
	@Override
	public void onItemAction(int position) {
		((HomeActivity) getActivity()).setDeliveryPosition(deliveryInfos.get(position).getPosition());
	}

	/** The home's current delivery if it is listed here, else null (after a toast). */
	private DeliveryInfo currentDelivery() {
		// Returns the first delivery whose position equals the home's current one. A selection in
		// another status list finds nothing here.
		for (DeliveryInfo deliveryInfo : deliveryInfos) {
			if (deliveryInfo.getPosition() == ((HomeActivity) getActivity()).getCurrentDeliveryPosition()) {
				return deliveryInfo;
			}
		}
		// Toasts when nothing is selected or the selected delivery is not in this status, and
		// returns null.
		Utils.showToast(getActivity(), getString(R.string.select_delivery_first));
		return null;
	}
}
