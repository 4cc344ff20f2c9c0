/*
 * Reuses the generic form layout: both inputs are hidden, the submit button becomes the share
 * button, and a RecyclerView for tasks is appended below it. The host is kept as a
 * DriverCreditsListener on attach when it implements that interface. Tasks are fetched once per
 * view creation and handed, with the stored currency, to an adapter that lives as long as the
 * fragment.
 */
package product.clicklabs.jugnoo.driver.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;

import product.clicklabs.jugnoo.driver.Data;
import product.clicklabs.jugnoo.driver.HomeUtil;
import product.clicklabs.jugnoo.driver.adapters.DriverTasksAdapter;
import product.clicklabs.jugnoo.driver.listeners.DriverCreditsListener;
import product.clicklabs.jugnoo.driver.retrofit.RestClient;
import product.clicklabs.jugnoo.driver.retrofit.model.drivertaks.DriverTasks;
import product.clicklabs.jugnoo.driver.utils.Prefs;
import product.clicklabs.jugnoo.driver.utils.Utils;
import production.moto.driver.R;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * How to earn credits: referring other drivers, with a button to the share and earn screen, and
 * the tasks that earn credits from /fetch_driver_tasks (a tap goes to the host's
 * DriverTasksListener).
 */
public class EarnCreditsFragment extends BaseFragment {

	private DriverCreditsListener listener;
	/**
	 * Created with the fragment rather than the view, so a recreated view reattaches this same
	 * adapter with whatever it last held.
	 */
	private final DriverTasksAdapter tasksAdapter = new DriverTasksAdapter();

	public static EarnCreditsFragment newInstance() {
		return new EarnCreditsFragment();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof DriverCreditsListener) {
			listener = (DriverCreditsListener) context;
		}
	}

	@Override
	public String getTitle() {
		return getString(R.string.earn_credits);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_driver_form, container, false);
		((TextView) rootView.findViewById(R.id.textViewFormMessage)).setText(R.string.earn_credits_message);
		rootView.findViewById(R.id.editTextFormFirst).setVisibility(View.GONE);
		rootView.findViewById(R.id.editTextFormSecond).setVisibility(View.GONE);
		Button shareButton = rootView.findViewById(R.id.buttonFormSubmit);
		shareButton.setText(R.string.share_and_earn);
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a DriverCreditsListener host, the tap does nothing.
				if (listener != null) {
					listener.openShareEarnPlain();
				}
			}
		});
		RecyclerView tasksList = new RecyclerView(requireContext());
		tasksList.setLayoutManager(new LinearLayoutManager(requireContext()));
		tasksList.setAdapter(tasksAdapter);
		((LinearLayout) rootView).addView(tasksList, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
		fetchTasks();
		return rootView;
	}

	private void fetchTasks() {
		HashMap<String, String> params = new HashMap<>();
		params.put("access_token", Data.userData.accessToken);
		HomeUtil.addCommonParams(params);
		RestClient.getApiService().fetchDriverTasks(params, new Callback<DriverTasks>() {
			@Override
			public void success(DriverTasks driverTasks, Response response) {
				if (getActivity() != null) {
					// Currency is read from preferences under "currency", giving "" when nothing
					// was stored.
					tasksAdapter.setDetails(driverTasks.getTasks(), Prefs.with(getActivity()).getString("currency", ""));
				}
			}

			@Override
			public void failure(RetrofitError error) {
				// Failures show a toast only while the fragment is attached; the list keeps its
				// previous tasks.
				if (getActivity() != null) {
					Utils.showToast(getActivity(), getString(R.string.connection_lost_message));
				}
			}
		});
	}
}
