/*
 * Lists the audit types the server returns and sends a tap to the matching audit screen.
 * onCreateView wires the tap handler and starts the fetch. The fetch callback fills auditTypes and
 * the adapter rows in the same loop, so a tapped list position indexes straight into auditTypes.
 * Both target screens are placed in the parent of this fragment's view and receive the tapped
 * audit's engagement id.
 */
package product.clicklabs.jugnoo.driver.selfAudit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

import product.clicklabs.jugnoo.driver.Data;
import product.clicklabs.jugnoo.driver.HomeUtil;
import product.clicklabs.jugnoo.driver.TransactionUtils;
import product.clicklabs.jugnoo.driver.retrofit.RestClient;
import product.clicklabs.jugnoo.driver.retrofit.model.AuditTypeResponse;
import product.clicklabs.jugnoo.driver.utils.Utils;
import production.moto.driver.R;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

/**
 * The self-audit types the driver can start, from /fetch_audit_details_for_app ("audit_types":
 * name, non_jugnoo, engagement_id). A tap opens the non-company vehicle form or the audit's photo
 * list.
 */
public class SelectAuditFragment extends Fragment {

	private ListView listView;
	/**
	 * Raw JSON objects of the audit types, kept in the same order as the displayed rows and filled
	 * only by the fetch callback.
	 */
	private final ArrayList<JSONObject> auditTypes = new ArrayList<>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_driver_list, container, false);
		((TextView) rootView.findViewById(R.id.textViewListTitle)).setText(R.string.select_audit);
		listView = rootView.findViewById(R.id.listViewItems);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position maps one-to-one to auditTypes because each row and its object are
				// appended together in the same loop iteration.
				JSONObject auditType = auditTypes.get(position);
				// optInt yields 0 when engagement_id is absent.
				int engagementId = auditType.optInt("engagement_id");
				View container = (View) getView().getParent();
				// Only a non_jugnoo value of exactly 1 opens the non-company form; 0, a missing
				// key or any other value opens the photo list.
				if (auditType.optInt("non_jugnoo") == 1) {
					new TransactionUtils().showNonJugnooAudit(getActivity(), container, engagementId);
				} else {
					new TransactionUtils().showSubmitAudit(getActivity(), container, engagementId);
				}
			}
		});
		fetchAuditTypes();
		return rootView;
	}

	private void fetchAuditTypes() {
		HashMap<String, String> params = new HashMap<>();
		// With no logged-in user an empty token is sent instead of stopping here.
		params.put("access_token", Data.userData == null ? "" : Data.userData.accessToken);
		HomeUtil.addCommonParams(params);
		RestClient.getApiService().fetchAuditDetails(params, new Callback<AuditTypeResponse>() {
			@Override
			public void success(AuditTypeResponse auditTypeResponse, Response response) {
				// The response can arrive after the fragment has left its activity, and building
				// the adapter then would have no context.
				if (getActivity() == null) {
					return;
				}
				// Cleared before parsing so that a repeated fetch does not append duplicates.
				auditTypes.clear();
				ArrayList<String> rows = new ArrayList<>();
				try {
					// The body is parsed again as raw JSON, so audit_types is read from the
					// response bytes instead of from the typed model.
					JSONObject jObj = new JSONObject(new String(((TypedByteArray) response.getBody()).getBytes()));
					JSONArray types = jObj.optJSONArray("audit_types");
					// A missing audit_types array leaves the list empty. A parse error stops the
					// loop, and the rows read up to that point are still shown.
					for (int i = 0; types != null && i < types.length(); i++) {
						auditTypes.add(types.getJSONObject(i));
						rows.add(types.getJSONObject(i).optString("name"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Set even when parsing failed, so the list then shows whatever rows were read,
				// possibly none.
				listView.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.list_item_driver_text, rows));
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
