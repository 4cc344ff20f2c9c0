/*
 * Lists the driver's vehicles in a RecyclerView that is placed inside the generic driver screen
 * layout. onCreate builds the list and starts fetchVehicles, whose answer refills the shared
 * vehicles list and toggles the empty text. The adapter calls back into removeVehicle,
 * onVehicleClicked or onVehicleSelected. removeVehicle drops the row only when the server answers
 * ACTION_COMPLETE.
 */
package product.clicklabs.jugnoo.driver;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import product.clicklabs.jugnoo.driver.adapters.VehicleDetail;
import product.clicklabs.jugnoo.driver.adapters.VehicleDetailsProfileAdapter;
import product.clicklabs.jugnoo.driver.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.driver.datastructure.DriverVehicleDetails;
import product.clicklabs.jugnoo.driver.retrofit.RestClient;
import product.clicklabs.jugnoo.driver.utils.BaseFragmentActivity;
import product.clicklabs.jugnoo.driver.utils.DialogPopup;
import product.clicklabs.jugnoo.driver.utils.Utils;
import production.moto.driver.R;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

/**
 * The driver's vehicles from /driver/fetch_driver_vehicles ("vehicles"). With the "select_mode"
 * extra a tap picks the current vehicle and closes the screen; otherwise a tap shows the vehicle
 * and its remove control takes it off (/driver/remove_vehicle).
 */
public class VehicleDetailsActivity extends BaseFragmentActivity {

	public static final String KEY_SELECT_MODE = "select_mode";

	/**
	 * Final and only changed in place, so the reference handed to the adapter in onCreate stays
	 * this list.
	 */
	private final ArrayList<DriverVehicleDetails> vehicles = new ArrayList<>();
	private VehicleDetailsAdapter adapter;
	private TextView emptyText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout's own ListView is hidden below, and a RecyclerView with height 0 and weight 1
		// is inserted at index 1 of layoutList so that it fills the space left over.
		setContentView(R.layout.activity_driver_screen);
		((TextView) findViewById(R.id.title)).setText(R.string.vehicles);
		findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		findViewById(R.id.listViewItems).setVisibility(View.GONE);
		emptyText = findViewById(R.id.textViewListEmpty);
		RecyclerView recyclerView = new RecyclerView(this);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		// Select mode comes from the KEY_SELECT_MODE extra and is false when the extra is absent.
		adapter = new VehicleDetailsAdapter(this, vehicles, getIntent().getBooleanExtra(KEY_SELECT_MODE, false));
		recyclerView.setAdapter(adapter);
		// The vehicles take the place of the screen's plain list.
		((LinearLayout) findViewById(R.id.layoutList)).addView(recyclerView, 1,
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
		// Called last, after adapter and emptyText are set, because the answer's callback uses
		// both.
		fetchVehicles();
	}

	/**
	 * Builds a new map on each call, so removeVehicle can add vehicle_id without touching any
	 * other request. Data.userData must already be set.
	 */
	private HashMap<String, String> commonParams() {
		HashMap<String, String> params = new HashMap<>();
		params.put("access_token", Data.userData.accessToken);
		HomeUtil.addCommonParams(params);
		return params;
	}

	private void fetchVehicles() {
		RestClient.getApiService().fetchDriverVehicles(commonParams(), new Callback<Object>() {
			@Override
			public void success(Object o, Response response) {
				try {
					JSONObject jObj = new JSONObject(new String(((TypedByteArray) response.getBody()).getBytes()));
					// A missing or null "vehicles" array is parsed as "[]", which gives an empty
					// list and so shows the empty text.
					ArrayList<DriverVehicleDetails> list = new Gson().fromJson(
							jObj.optJSONArray("vehicles") == null ? "[]" : jObj.getJSONArray("vehicles").toString(),
							new TypeToken<ArrayList<DriverVehicleDetails>>() {}.getType());
					// The list is cleared only after parsing succeeds; if parsing throws, the
					// previous vehicles stay.
					vehicles.clear();
					vehicles.addAll(list);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs even after a parse failure, so the empty text always matches the list that
				// is held.
				adapter.notifyDataSetChanged();
				emptyText.setVisibility(vehicles.isEmpty() ? View.VISIBLE : View.GONE);
			}

			@Override
			public void failure(RetrofitError error) {
				// On a network failure only a toast is shown; the list and the empty text are left
				// as they were.
				Utils.showToast(VehicleDetailsActivity.this, getString(R.string.connection_lost_message));
			}
		});
	}

	/**
	 * position is the adapter row to drop once the server confirms; vehicleId is what the server
	 * is asked to remove.
	 */
	public void removeVehicle(final int position, int vehicleId) {
		HashMap<String, String> params = commonParams();
		params.put("vehicle_id", String.valueOf(vehicleId));
		DialogPopup.showLoadingDialog(this, getString(R.string.loading));
		RestClient.getApiService().removeDriverVehicle(params, new Callback<Object>() {
			@Override
			public void success(Object o, Response response) {
				DialogPopup.dismissLoadingDialog();
				try {
					JSONObject jObj = new JSONObject(new String(((TypedByteArray) response.getBody()).getBytes()));
					// optInt gives 0 when "flag" is missing, and that 0 is then compared with
					// ACTION_COMPLETE's ordinal.
					if (jObj.optInt("flag") == ApiResponseFlags.ACTION_COMPLETE.getOrdinal()) {
						vehicles.remove(position);
						// notifyItemRemoved updates just that row rather than rebinding the whole
						// list.
						adapter.notifyItemRemoved(position);
						emptyText.setVisibility(vehicles.isEmpty() ? View.VISIBLE : View.GONE);
					} else {
						DialogPopup.showMessage(VehicleDetailsActivity.this, "", JSONParser.getServerMessage(jObj));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void failure(RetrofitError error) {
				DialogPopup.dismissLoadingDialog();
				DialogPopup.showMessage(VehicleDetailsActivity.this, "", getString(R.string.connection_lost_message));
			}
		});
	}

	/**
	 * The adapter has stored the picked vehicle in the user data; the screen closes with it.
	 */
	public void onVehicleSelected() {
		setResult(RESULT_OK);
		finish();
	}

	public void onVehicleClicked(DriverVehicleDetails vehicle) {
		VehicleDetailsProfileAdapter detailsAdapter = new VehicleDetailsProfileAdapter();
		detailsAdapter.updateDetails(Arrays.asList(new VehicleDetail(getString(R.string.vehicle_number), vehicle.getVehicleDetails()),
				new VehicleDetail(getString(R.string.status), vehicle.getStatus()),
				new VehicleDetail(getString(R.string.reason), vehicle.getRejectReason())));
		RecyclerView detailsList = new RecyclerView(this);
		detailsList.setLayoutManager(new LinearLayoutManager(this));
		detailsList.setAdapter(detailsAdapter);
		new AlertDialog.Builder(this).setTitle(vehicle.getVehicleName()).setView(detailsList)
				.setPositiveButton(R.string.ok, null).show();
	}

	@Override
	public void onBackPressed() {
		finish();
		// Called right after finish so that the screen closes with the left_in and left_out
		// animations.
		overridePendingTransition(R.anim.left_in, R.anim.left_out);
	}
}
