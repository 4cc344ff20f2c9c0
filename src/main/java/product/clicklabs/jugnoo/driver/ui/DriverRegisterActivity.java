/*
 * Runs sign-up as a sequence of server calls tied to buttons. Send OTP posts the phone number.
 * Verify posts the phone number with the code; on ACTION_COMPLETE it reveals the details section
 * and loads the cities. Choosing a city refills the vehicle type selector with that city's types.
 * Submit checks the password and the chosen vehicle type, then registers with phone, name,
 * password, city and vehicle type, and closes the screen on success. The cities list is the shared
 * state that maps spinner positions to city ids and vehicle types.
 */
package product.clicklabs.jugnoo.driver.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import product.clicklabs.jugnoo.driver.HomeUtil;
import product.clicklabs.jugnoo.driver.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.driver.retrofit.RestClient;
import product.clicklabs.jugnoo.driver.retrofit.model.BookingHistoryResponse;
import product.clicklabs.jugnoo.driver.retrofit.model.RegisterScreenResponse;
import product.clicklabs.jugnoo.driver.ui.adapters.VehicleTypeSelectionAdapter;
import product.clicklabs.jugnoo.driver.ui.api.APICommonCallback;
import product.clicklabs.jugnoo.driver.ui.api.ApiCommon;
import product.clicklabs.jugnoo.driver.ui.api.ApiName;
import product.clicklabs.jugnoo.driver.ui.models.CityResponse;
import product.clicklabs.jugnoo.driver.ui.models.FeedCommonResponse;
import product.clicklabs.jugnoo.driver.utils.BaseFragmentActivity;
import product.clicklabs.jugnoo.driver.utils.DialogPopup;
import product.clicklabs.jugnoo.driver.utils.Utils;
import production.moto.driver.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * A new driver's registration, opened from the sign-in screen: the phone gets a one-time code
 * (GENERATE_OTP), the code is verified, then the driver picks a city and one of its vehicle types
 * (GET_CITIES), gives a name and password and registers (REGISTER_DRIVER), and signs in after.
 */
public class DriverRegisterActivity extends BaseFragmentActivity {

	private EditText phoneEdit, otpEdit, nameEdit, passwordEdit;
	private Spinner citySpinner;
	private VehicleTypeSelectionAdapter vehicleTypeAdapter;
	/**
	 * Filled from GET_CITIES in the same order as the spinner names, so a spinner position indexes
	 * into it.
	 */
	private final List<CityResponse.City> cities = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_driver_register);
		phoneEdit = (EditText) findViewById(R.id.driverRegisterPhone);
		otpEdit = (EditText) findViewById(R.id.driverRegisterOtp);
		nameEdit = (EditText) findViewById(R.id.driverRegisterName);
		passwordEdit = (EditText) findViewById(R.id.driverRegisterPassword);
		citySpinner = (Spinner) findViewById(R.id.driverRegisterCity);
		RecyclerView vehicleTypes = (RecyclerView) findViewById(R.id.driverRegisterVehicleTypes);
		// Vehicle types are laid out in one horizontal row.
		vehicleTypes.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
		vehicleTypeAdapter = new VehicleTypeSelectionAdapter(this, vehicleTypes, null);
		vehicleTypes.setAdapter(vehicleTypeAdapter);
		citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Each city change replaces the selector's vehicle types with that city's own
				// list.
				vehicleTypeAdapter.updateVehicleTypes(cities.get(position).getVehicleTypes(), -1);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		findViewById(R.id.driverRegisterSendOtp).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only an empty phone number is refused here; its format is left to the server.
				if (phoneEdit.getText().toString().trim().isEmpty()) {
					phoneEdit.setError(getString(R.string.please_enter_phone_number));
					return;
				}
				new ApiCommon<FeedCommonResponse>(DriverRegisterActivity.this).request(phoneParams(), ApiName.GENERATE_OTP,
						new APICommonCallback<FeedCommonResponse>() {
							@Override
							public void onSuccess(FeedCommonResponse response, String message, int flag) {
								Utils.showToast(DriverRegisterActivity.this, message);
							}

							@Override
							public boolean onOtherFlag(FeedCommonResponse response, String message, int flag) {
								return false;
							}
						});
			}
		});
		findViewById(R.id.driverRegisterVerify).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				verifyOtp();
			}
		});
		findViewById(R.id.driverRegisterSubmit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				registerDriver();
			}
		});
	}

	/**
	 * The base parameters for the OTP, verify and register calls; each caller adds its own fields
	 * to them.
	 */
	private HashMap<String, String> phoneParams() {
		HashMap<String, String> params = new HashMap<>();
		params.put("phone_no", phoneEdit.getText().toString().trim());
		return params;
	}

	/** A right code opens the rest of the form with the cities; a wrong one shows the server's message. */
	private void verifyOtp() {
		HashMap<String, String> params = phoneParams();
		params.put("login_otp", otpEdit.getText().toString().trim());
		HomeUtil.addCommonParams(params);
		DialogPopup.showLoadingDialog(this, getString(R.string.verifying));
		RestClient.getApiService().verifyOtp(params, new Callback<BookingHistoryResponse>() {
			@Override
			public void success(BookingHistoryResponse response, Response rawResponse) {
				DialogPopup.dismissProgressDialog();
				// Only ACTION_COMPLETE reveals the details and starts the city load, so cities are
				// fetched only after the phone is verified.
				if (response.getFlag() == ApiResponseFlags.ACTION_COMPLETE.getOrdinal()) {
					findViewById(R.id.driverRegisterDetails).setVisibility(View.VISIBLE);
					fetchCities();
				} else {
					DialogPopup.showMessage(DriverRegisterActivity.this, "", response.getMessage());
				}
			}

			@Override
			public void failure(RetrofitError error) {
				DialogPopup.dismissProgressDialog();
				DialogPopup.showMessage(DriverRegisterActivity.this, "", getString(R.string.check_internet_message));
			}
		});
	}

	private void fetchCities() {
		// Sends no parameters.
		new ApiCommon<CityResponse>(this).request(null, ApiName.GET_CITIES, new APICommonCallback<CityResponse>() {
			@Override
			public void onSuccess(CityResponse cityResponse, String message, int flag) {
				// Replaced instead of appended, so a repeated verify does not duplicate the
				// cities.
				cities.clear();
				cities.addAll(cityResponse.getCities());
				ArrayList<String> names = new ArrayList<>();
				for (CityResponse.City city : cities) {
					names.add(city.getCityName());
				}
				// The names match cities position for position; once a city is selected, the
				// listener fills in its vehicle types.
				citySpinner.setAdapter(new ArrayAdapter<>(DriverRegisterActivity.this,
						android.R.layout.simple_spinner_dropdown_item, names));
			}

			@Override
			public boolean onOtherFlag(CityResponse cityResponse, String message, int flag) {
				return false;
			}
		});
	}

	private void registerDriver() {
		// Read before the checks, but reported only after the password check passes.
		CityResponse.VehicleType vehicleType = vehicleTypeAdapter.getSelectedVehicleType();
		// The password is checked and sent untrimmed, so spaces count toward it; the name is not
		// required here.
		if (passwordEdit.getText().toString().isEmpty()) {
			passwordEdit.setError(getString(R.string.please_enter_password_text));
			return;
		}
		if (vehicleType == null) {
			DialogPopup.showMessage(this, "", getString(R.string.choose_vehicle_type));
			return;
		}
		HashMap<String, String> params = phoneParams();
		params.put("password", passwordEdit.getText().toString());
		params.put("user_name", nameEdit.getText().toString().trim());
		// The spinner's current position picks the city id from cities, which shares the spinner's
		// order.
		params.put("city_id", String.valueOf(cities.get(citySpinner.getSelectedItemPosition()).getCityId()));
		params.put("vehicle_type", String.valueOf(vehicleType.getVehicleType()));
		new ApiCommon<RegisterScreenResponse>(this).request(params, ApiName.REGISTER_DRIVER,
				new APICommonCallback<RegisterScreenResponse>() {
					@Override
					public void onSuccess(RegisterScreenResponse response, String message, int flag) {
						Utils.showToast(DriverRegisterActivity.this, message);
						// Closes this screen on success, after which the driver signs in.
						finish();
					}

					@Override
					public boolean onOtherFlag(RegisterScreenResponse response, String message, int flag) {
						return false;
					}
				});
	}
}
