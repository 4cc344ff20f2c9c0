/*
 * Shows one audit's photo slots and whether each is taken or missing. A tap opens the camera for
 * that slot, and Submit sends the whole audit. onCreate restores the engagement id from the
 * arguments; onCreateView wires the list and Submit and starts the status fetch. The fetch fills
 * imagePositions and the row labels in the same order, which lets a tapped row find its position.
 * Both requests build their parameters through auditParams, and a completed submission returns to
 * the audit type list.
 */
package product.clicklabs.jugnoo.driver.selfAudit;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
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
import product.clicklabs.jugnoo.driver.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.driver.retrofit.RestClient;
import product.clicklabs.jugnoo.driver.retrofit.model.AuditStateResponse;
import product.clicklabs.jugnoo.driver.retrofit.model.RegisterScreenResponse;
import product.clicklabs.jugnoo.driver.utils.DialogPopup;
import product.clicklabs.jugnoo.driver.utils.Utils;
import production.moto.driver.R;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

/**
 * The photos of one audit and whether each is taken, from /fetch_audit_type_status ("images":
 * image_position, label, uploaded). A tap takes that photo; Submit sends the audit to
 * /submit_audit_images.
 */
@SuppressLint("ValidFragment")
public class SubmitAuditFragment extends Fragment {

	/**
	 * Read from the arguments in onCreate, so it is set before any request is built.
	 */
	private int engagementId;
	private ListView listView;
	/**
	 * Server image positions in row order. A row's index is not itself the position, so the camera
	 * receives the value stored here.
	 */
	private final ArrayList<Integer> imagePositions = new ArrayList<>();

	public SubmitAuditFragment() {
	}

	/**
	 * Kept in the arguments so the id survives recreation through the no-argument constructor.
	 */
	public SubmitAuditFragment(int engagementId) {
		Bundle arguments = new Bundle();
		arguments.putInt("engagement_id", engagementId);
		setArguments(arguments);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		engagementId = getArguments().getInt("engagement_id");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_driver_list, container, false);
		((TextView) rootView.findViewById(R.id.textViewListTitle)).setText(R.string.audit_photos);
		listView = rootView.findViewById(R.id.listViewItems);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// OPEN_FOR_SUBMIT_AUDIT makes the camera screen come back to this photo list for
				// the same engagement after its upload.
				new TransactionUtils().showSelfAuditCamera(getActivity(), (View) getView().getParent(),
						SelfAuditCameraFragment.OPEN_FOR_SUBMIT_AUDIT, engagementId, imagePositions.get(position));
			}
		});
		Button submitButton = rootView.findViewById(R.id.buttonListAction);
		submitButton.setVisibility(View.VISIBLE);
		submitButton.setText(R.string.submit);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitAudit();
			}
		});
		fetchAuditState();
		return rootView;
	}

	/**
	 * Shared by the status fetch and the submission: the token (empty with no logged-in user), the
	 * engagement id and the common parameters.
	 */
	private HashMap<String, String> auditParams() {
		HashMap<String, String> params = new HashMap<>();
		params.put("access_token", Data.userData == null ? "" : Data.userData.accessToken);
		params.put("engagement_id", String.valueOf(engagementId));
		HomeUtil.addCommonParams(params);
		return params;
	}

	private void fetchAuditState() {
		RestClient.getApiService().fetchAuditTypeStatus(auditParams(), new Callback<AuditStateResponse>() {
			@Override
			public void success(AuditStateResponse auditStateResponse, Response response) {
				if (getActivity() == null) {
					return;
				}
				// Cleared before refilling, so a refetch replaces the slots instead of appending
				// to them.
				imagePositions.clear();
				ArrayList<String> rows = new ArrayList<>();
				try {
					JSONObject jObj = new JSONObject(new String(((TypedByteArray) response.getBody()).getBytes()));
					JSONArray images = jObj.optJSONArray("images");
					// A missing images array leaves the list empty; a failure partway keeps the
					// rows read so far.
					for (int i = 0; images != null && i < images.length(); i++) {
						JSONObject image = images.getJSONObject(i);
						// optInt yields 0 when image_position is missing.
						imagePositions.add(image.optInt("image_position"));
						// Only uploaded equal to 1 counts as taken. For example, a slot labelled
						// Front with uploaded 0 shows "Front - " followed by the photo_missing
						// text.
						rows.add(image.optString("label") + " - " + getString(image.optInt("uploaded") == 1
								? R.string.photo_taken : R.string.photo_missing));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Set even after a parse error, showing whatever rows were collected.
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

	private void submitAudit() {
		// Both callbacks dismiss this dialog before their activity check.
		DialogPopup.showLoadingDialog(getActivity(), getString(R.string.loading));
		RestClient.getApiService().submitAuditImages(auditParams(), new Callback<RegisterScreenResponse>() {
			@Override
			public void success(RegisterScreenResponse registerScreenResponse, Response response) {
				DialogPopup.dismissLoadingDialog();
				if (getActivity() == null) {
					return;
				}
				// The server's message is shown for every flag, but only ACTION_COMPLETE leaves
				// this screen.
				DialogPopup.showMessage(getActivity(), "", registerScreenResponse.getMessage());
				if (registerScreenResponse.getFlag() == ApiResponseFlags.ACTION_COMPLETE.getOrdinal()) {
					// Returns to the audit type list in the same parent view.
					new TransactionUtils().showSelectAudit(getActivity(), (View) getView().getParent());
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
}
