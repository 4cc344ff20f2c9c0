/*
 * Shows one kind of the driver's push notifications in a paged RecyclerView. onCreateView creates
 * an empty NotificationAdapter and requests the first page. The adapter's show-more callback
 * requests the next page, using the number of items the adapter already holds as the offset. A
 * subclass chooses the kind by overriding getNotificationType, whose value is sent with every
 * request. Responses after the activity is gone are ignored, and failures only show a toast.
 */
package product.clicklabs.jugnoo.driver.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import product.clicklabs.jugnoo.driver.Data;
import product.clicklabs.jugnoo.driver.HomeUtil;
import product.clicklabs.jugnoo.driver.adapters.NotificationAdapter;
import product.clicklabs.jugnoo.driver.retrofit.RestClient;
import product.clicklabs.jugnoo.driver.retrofit.model.NotificationInboxResponse;
import product.clicklabs.jugnoo.driver.utils.Utils;
import production.moto.driver.R;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The Messages tab of the notification inbox: the pushes sent to the driver, from
 * /fetch_pushes_for_user, a page at a time ("show more" loads the next page).
 */
public class NotificationMessagesFragment extends Fragment {

	/**
	 * Holds every page loaded so far; its data size is the offset for the next request.
	 */
	private NotificationAdapter notificationAdapter;
	private TextView emptyText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_driver_recycler, container, false);
		emptyText = rootView.findViewById(R.id.textViewListEmpty);
		RecyclerView recyclerView = rootView.findViewById(R.id.recyclerViewItems);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		// Starts with an empty list; the show-more callback is how the adapter asks for the next
		// page.
		notificationAdapter = new NotificationAdapter(new ArrayList<NotificationInboxResponse.NotificationData>(),
				getActivity(), R.layout.list_item_notification, 0, new NotificationAdapter.Callback() {
			@Override
			public void onShowMoreClicked() {
				fetchNotifications(false);
			}
		});
		recyclerView.setAdapter(notificationAdapter);
		fetchNotifications(true);
		return rootView;
	}

	/**
	 * The kind of notifications this tab lists, sent as "notification_type".
	 */
	protected String getNotificationType() {
		return "message";
	}

	/**
	 * refresh is passed on to the adapter together with the returned page, so the adapter decides
	 * how to merge the page with what it holds.
	 */
	private void fetchNotifications(final boolean refresh) {
		HashMap<String, String> params = new HashMap<>();
		params.put("access_token", Data.userData.accessToken);
		params.put("notification_type", getNotificationType());
		// A refresh always asks from 0; otherwise the offset is the count already held, e.g. with
		// 20 items loaded the request sends start_from=20.
		params.put("start_from", refresh ? "0" : String.valueOf(notificationAdapter.getDataSize()));
		HomeUtil.addCommonParams(params);
		RestClient.getApiService().fetchPushesForUser(params, new Callback<NotificationInboxResponse>() {
			@Override
			public void success(NotificationInboxResponse inboxResponse, Response response) {
				if (getActivity() == null) {
					return;
				}
				// A missing pushes list becomes an empty page and a missing total becomes 0, so
				// the adapter never receives null.
				ArrayList<NotificationInboxResponse.NotificationData> pushes = new ArrayList<>();
				if (inboxResponse.getPushes() != null) {
					pushes.addAll(inboxResponse.getPushes());
				}
				int total = inboxResponse.getTotal() == null ? 0 : inboxResponse.getTotal();
				notificationAdapter.updateNotifications(total, pushes, refresh);
				// Checked after the update, so the empty text reflects everything held, not just
				// this page.
				emptyText.setVisibility(notificationAdapter.getDataSize() == 0 ? View.VISIBLE : View.GONE);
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
