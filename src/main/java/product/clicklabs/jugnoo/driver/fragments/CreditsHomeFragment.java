/*
 * Keeps the host as a DriverCreditsListener on attach, when it implements that interface, and
 * routes the three buttons to it through one shared click listener. The history is fetched when
 * the view is built and again each time the hidden fragment is shown. The success callback parses
 * the raw response bytes as JSON instead of reading the DriverCreditResponse object. It fills the
 * balance text and a plain text list from that JSON.
 */
package product.clicklabs.jugnoo.driver.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

import product.clicklabs.jugnoo.driver.Data;
import product.clicklabs.jugnoo.driver.HomeUtil;
import product.clicklabs.jugnoo.driver.listeners.DriverCreditsListener;
import product.clicklabs.jugnoo.driver.retrofit.RestClient;
import product.clicklabs.jugnoo.driver.retrofit.model.DriverCreditResponse;
import product.clicklabs.jugnoo.driver.utils.Utils;
import production.moto.driver.R;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

/**
 * The credits home: the driver's credits and their history from /driver/credit_history
 * ("credits"; "history": text, amount, date), and
 * buttons to the earn, send and get credits screens.
 */
public class CreditsHomeFragment extends BaseFragment {

	/**
	 * Null when the host is not a DriverCreditsListener; button taps then do nothing.
	 */
	private DriverCreditsListener listener;
	private TextView balanceText;
	private ListView historyList;

	public static CreditsHomeFragment newInstance() {
		return new CreditsHomeFragment();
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
		return getString(R.string.title_credits_activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_credits_home, container, false);
		balanceText = rootView.findViewById(R.id.textViewCreditsBalance);
		historyList = rootView.findViewById(R.id.listViewCreditHistory);
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener == null) {
					return;
				}
				// One listener serves all three buttons and picks the action by view id.
				if (v.getId() == R.id.buttonEarnCredits) {
					listener.showEarnCredits();
				} else if (v.getId() == R.id.buttonSendCredits) {
					listener.showSendCredits();
				} else if (v.getId() == R.id.buttonGetCredits) {
					listener.showGetCredits();
				}
			}
		};
		rootView.findViewById(R.id.buttonEarnCredits).setOnClickListener(onClickListener);
		rootView.findViewById(R.id.buttonSendCredits).setOnClickListener(onClickListener);
		rootView.findViewById(R.id.buttonGetCredits).setOnClickListener(onClickListener);
		fetchCreditHistory();
		return rootView;
	}

	/**
	 * Also run when the screen shows again, e.g. after credits were sent.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		// Only hide and show transactions reach this method; a recreated view fetches through
		// onCreateView instead.
		super.onHiddenChanged(hidden);
		if (!hidden) {
			fetchCreditHistory();
		}
	}

	private void fetchCreditHistory() {
		HashMap<String, String> params = new HashMap<>();
		params.put("access_token", Data.userData.accessToken);
		HomeUtil.addCommonParams(params);
		RestClient.getApiService().fetchDriverCreditHistory(params, new Callback<DriverCreditResponse>() {
			@Override
			public void success(DriverCreditResponse driverCreditResponse, Response response) {
				// A response that arrives after the fragment has detached is dropped before any
				// view is touched.
				if (getActivity() == null) {
					return;
				}
				try {
					// The body must be a TypedByteArray; otherwise the cast throws, and the catch
					// below leaves the screen unchanged.
					JSONObject jObj = new JSONObject(new String(((TypedByteArray) response.getBody()).getBytes()));
					// A missing credits field shows as "0" in the balance format.
					balanceText.setText(getString(R.string.credits_balance_format, jObj.optString("credits", "0")));
					ArrayList<String> rows = new ArrayList<>();
					JSONArray history = jObj.optJSONArray("history");
					// A missing history array gives an empty list. Each entry becomes "text
					// amount" on one line and its date on the next, e.g. "Referral  50" above the
					// entry's date.
					for (int i = 0; history != null && i < history.length(); i++) {
						JSONObject entry = history.getJSONObject(i);
						rows.add(entry.optString("text") + "  " + entry.optString("amount") + "\n" + entry.optString("date"));
					}
					historyList.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.list_item_driver_text, rows));
				} catch (Exception e) {
					e.printStackTrace();
				}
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
