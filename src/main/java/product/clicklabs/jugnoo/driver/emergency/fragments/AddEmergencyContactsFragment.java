/*
 * Shows a list of contacts through ContactsListAdapter in ADD_CONTACTS mode, where each tap flips
 * the contact's isSelected flag and redraws the list. The phoneContacts list is shared by
 * reference between the adapter and ContactsFetchAsync. The fetch task starts with the view and is
 * cancelled when the view is destroyed. The add button packs the picked contacts into a JSON array
 * and posts them. On ACTION_COMPLETE it runs ApiEmergencyContactsList before popping this
 * fragment. Any other flag shows the server message, and a network failure shows the
 * connection-lost message.
 */
package product.clicklabs.jugnoo.driver.emergency.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

import product.clicklabs.jugnoo.driver.Data;
import product.clicklabs.jugnoo.driver.HomeUtil;
import product.clicklabs.jugnoo.driver.apis.ApiEmergencyContactsList;
import product.clicklabs.jugnoo.driver.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.driver.emergency.ContactsFetchAsync;
import product.clicklabs.jugnoo.driver.emergency.adapters.ContactsListAdapter;
import product.clicklabs.jugnoo.driver.emergency.models.ContactBean;
import product.clicklabs.jugnoo.driver.retrofit.RestClient;
import product.clicklabs.jugnoo.driver.retrofit.model.SettleUserDebt;
import product.clicklabs.jugnoo.driver.utils.DialogPopup;
import product.clicklabs.jugnoo.driver.utils.Utils;
import production.moto.driver.R;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Picks phone contacts and adds them as emergency contacts (/emergency/contacts/add_multiple,
 * "emergency_contacts": name and phone_no of each). After the server accepts them the list of
 * emergency contacts is fetched again and the screen closes.
 */
public class AddEmergencyContactsFragment extends Fragment {

	/**
	 * Final and shared: the adapter and the fetch task both hold this same list object, so it may
	 * only be changed in place, never replaced.
	 */
	private final ArrayList<ContactBean> phoneContacts = new ArrayList<>();
	private ContactsListAdapter adapter;
	private ContactsFetchAsync contactsFetchAsync;

	public static AddEmergencyContactsFragment newInstance() {
		return new AddEmergencyContactsFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_driver_recycler, container, false);
		RecyclerView recyclerView = rootView.findViewById(R.id.recyclerViewItems);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		adapter = new ContactsListAdapter(phoneContacts, requireActivity(), R.layout.list_item_contact,
				new ContactsListAdapter.Callback() {
					@Override
					public void onItemClick(int position, ContactBean contactBean) {
						// The flag is toggled in place; addSelectedContacts later reads it, and
						// refresh redraws the mark.
						contactBean.setSelected(!contactBean.isSelected());
						adapter.refresh();
					}
				}, ContactsListAdapter.ListMode.ADD_CONTACTS);
		recyclerView.setAdapter(adapter);
		Button addButton = rootView.findViewById(R.id.buttonListAction);
		addButton.setVisibility(View.VISIBLE);
		addButton.setText(R.string.add_emergency_contacts);
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addSelectedContacts();
			}
		});
		// When the fetch task reports a cancel, this fragment pops itself off the back stack.
		contactsFetchAsync = new ContactsFetchAsync(requireActivity(), phoneContacts, new ContactsFetchAsync.Callback() {
			@Override
			public void onContactsLoaded(ArrayList<ContactBean> contactBeans) {
				adapter.refresh();
			}

			@Override
			public void onFetchStarted() {
			}

			@Override
			public void onCancel() {
				getParentFragmentManager().popBackStack();
			}
		});
		contactsFetchAsync.execute();
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The fetch task lives only as long as the view that shows its results.
		contactsFetchAsync.cancel(true);
	}

	/**
	 * Builds one {name, phone_no} object per selected contact, in list order. Example: two picks
	 * give [{"name":"A","phone_no":"1"},{"name":"B","phone_no":"2"}], sent as one string in the
	 * emergency_contacts form field.
	 */
	private void addSelectedContacts() {
		JSONArray contacts = new JSONArray();
		try {
			for (ContactBean contactBean : phoneContacts) {
				if (contactBean.isSelected()) {
					contacts.put(new JSONObject().put("name", contactBean.getName()).put("phone_no", contactBean.getPhone()));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// With nothing picked, no request is made and a toast asks the driver to select contacts
		// first.
		if (contacts.length() == 0) {
			Utils.showToast(getActivity(), getString(R.string.select_contacts_first));
			return;
		}
		HashMap<String, String> params = new HashMap<>();
		params.put("access_token", Data.userData.accessToken);
		params.put("emergency_contacts", contacts.toString());
		HomeUtil.addCommonParams(params);
		DialogPopup.showLoadingDialog(getActivity(), getString(R.string.loading));
		RestClient.getApiService().addMultipleEmergencyContacts(params, new Callback<SettleUserDebt>() {
			@Override
			public void success(SettleUserDebt settleUserDebt, Response response) {
				DialogPopup.dismissLoadingDialog();
				// The loading dialog is dismissed before this check, so it closes even when the
				// fragment has left its activity and nothing more is shown.
				if (getActivity() == null) {
					return;
				}
				// The flag is null-checked first, and only the ACTION_COMPLETE ordinal counts as
				// success.
				if (settleUserDebt.getFlag() != null && settleUserDebt.getFlag() == ApiResponseFlags.ACTION_COMPLETE.getOrdinal()) {
					refreshContactsAndClose();
				} else {
					DialogPopup.showMessage(getActivity(), "", settleUserDebt.getMessage());
				}
			}

			@Override
			public void failure(RetrofitError error) {
				DialogPopup.dismissLoadingDialog();
				if (getActivity() != null) {
					DialogPopup.showMessage(getActivity(), "", getString(R.string.connection_lost_message));
				}
			}
		});
	}

	/**
	 * Runs ApiEmergencyContactsList and pops this fragment only on its success, and only while the
	 * fragment is still added. A retry from that call re-enters this method.
	 */
	private void refreshContactsAndClose() {
		new ApiEmergencyContactsList(requireActivity(), new ApiEmergencyContactsList.Callback() {
			@Override
			public void onStarted(View progressWheel) {
			}

			@Override
			public void onRetry(View view) {
				refreshContactsAndClose();
			}

			@Override
			public void onFailure() {
			}

			@Override
			public void onSuccess() {
				if (isAdded()) {
					getParentFragmentManager().popBackStack();
				}
			}
		}).execute();
	}
}
