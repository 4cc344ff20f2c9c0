/*
 * The screen offers two ways to sign in, and both share one answer handler. The first runs at
 * creation with the stored access token. The second is a button that sends phone and password.
 * Each way adds the common params, shows a loading dialog and passes loginCallback, which reads
 * the raw JSON body rather than the typed model. On success the handler stores the user data and
 * the token, hands this activity's extras to HomeActivity and finishes, so Back does not return to
 * the splash.
 */
package product.clicklabs.jugnoo.driver.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import org.json.JSONObject;

import java.util.HashMap;

import product.clicklabs.jugnoo.driver.Data;
import product.clicklabs.jugnoo.driver.HomeActivity;
import product.clicklabs.jugnoo.driver.HomeUtil;
import product.clicklabs.jugnoo.driver.JSONParser;
import product.clicklabs.jugnoo.driver.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.driver.retrofit.RestClient;
import product.clicklabs.jugnoo.driver.retrofit.model.RegisterScreenResponse;
import product.clicklabs.jugnoo.driver.utils.BaseFragmentActivity;
import product.clicklabs.jugnoo.driver.utils.DialogPopup;
import product.clicklabs.jugnoo.driver.utils.Prefs;
import production.moto.driver.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

/**
 * The driver app's start: signs the driver in with the stored access token, or with phone and
 * password, fills Data.userData from the answer and opens the driver HomeActivity; a new driver
 * registers first (DriverRegisterActivity).
 */
public class DriverSplashActivity extends BaseFragmentActivity {

	/**
	 * Set in onCreate and read by the login button's listener.
	 */
	private EditText phoneEdit, passwordEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_driver_splash);
		phoneEdit = (EditText) findViewById(R.id.driverSplashPhone);
		passwordEdit = (EditText) findViewById(R.id.driverSplashPassword);
		Button loginButton = (Button) findViewById(R.id.driverSplashLogin);
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The phone is trimmed but the password is sent exactly as typed, spaces included.
				String phone = phoneEdit.getText().toString().trim();
				String password = passwordEdit.getText().toString();
				// Only the first empty field is marked; with both empty, only the phone gets the
				// error and nothing is sent.
				if (phone.isEmpty()) {
					phoneEdit.setError(getString(R.string.please_enter_phone_number));
				} else if (password.isEmpty()) {
					passwordEdit.setError(getString(R.string.please_enter_password_text));
				} else {
					HashMap<String, String> params = new HashMap<>();
					params.put("phone_no", phone);
					params.put("password", password);
					HomeUtil.addCommonParams(params);
					DialogPopup.showLoadingDialog(DriverSplashActivity.this, getString(R.string.signing_in_text));
					// Passing false means an INVALID_ACCESS_TOKEN answer here shows the server's
					// message instead of clearing the token silently.
					RestClient.getApiService().loginDriver(params, loginCallback(false));
				}
			}
		});

		findViewById(R.id.driverSplashRegister).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(DriverSplashActivity.this, DriverRegisterActivity.class));
			}
		});

		// With no stored token (null or empty) no request is made and the form simply waits for
		// input.
		String accessToken = (String) JSONParser.getAccessTokenPair(this).first;
		if (!TextUtils.isEmpty(accessToken)) {
			HashMap<String, String> params = new HashMap<>();
			params.put("access_token", accessToken);
			HomeUtil.addCommonParams(params);
			DialogPopup.showLoadingDialog(this, getString(R.string.signing_in_text));
			RestClient.getApiService().loginUsingAccessToken(params, loginCallback(true));
		}
	}

	/**
	 * A refused stored token is forgotten silently (the form stays for a new sign-in); any other
	 * refusal shows the server's message.
	 */
	private Callback<RegisterScreenResponse> loginCallback(final boolean usingAccessToken) {
		return new Callback<RegisterScreenResponse>() {
			@Override
			public void success(RegisterScreenResponse registerScreenResponse, Response response) {
				DialogPopup.dismissProgressDialog();
				try {
					// If the body is not a TypedByteArray, the cast throws and the catch below
					// shows the server error message.
					JSONObject jObj = new JSONObject(new String(((TypedByteArray) response.getBody()).getBytes()));
					// An answer with no flag counts as SHOW_ERROR_MESSAGE, so it ends in the
					// message branch.
					int flag = jObj.optInt("flag", ApiResponseFlags.SHOW_ERROR_MESSAGE.getOrdinal());
					if (flag == ApiResponseFlags.ACTION_COMPLETE.getOrdinal()) {
						// A missing access_token or user_data throws here and is reported as a
						// server error.
						String accessToken = jObj.getString("access_token");
						Data.userData = JSONParser.parseUserData(DriverSplashActivity.this, accessToken,
								jObj.getJSONObject("user_data"));
						JSONParser.parseEngagements(DriverSplashActivity.this, jObj.getJSONObject("user_data"));
						// The token is saved only after parsing succeeds, so the next launch signs
						// in with it.
						Prefs.with(DriverSplashActivity.this).save(JSONParser.SP_ACCESS_TOKEN_KEY, accessToken);
						Intent intent = new Intent(DriverSplashActivity.this, HomeActivity.class);
						// Extras are copied so that whatever started the splash also reaches
						// HomeActivity.
						if (getIntent().getExtras() != null) {
							intent.putExtras(getIntent().getExtras());
						}
						startActivity(intent);
						finish();
					} else if (usingAccessToken && flag == ApiResponseFlags.INVALID_ACCESS_TOKEN.getOrdinal()) {
						// Storing an empty token makes onCreate's isEmpty check skip automatic
						// sign-in next time; no message is shown.
						Prefs.with(DriverSplashActivity.this).save(JSONParser.SP_ACCESS_TOKEN_KEY, "");
					} else {
						// This branch also covers INVALID_ACCESS_TOKEN on the phone and password
						// path.
						DialogPopup.showMessage(DriverSplashActivity.this, "", JSONParser.getServerMessage(jObj));
					}
				} catch (Exception e) {
					e.printStackTrace();
					DialogPopup.showMessage(DriverSplashActivity.this, "", getString(R.string.server_error));
				}
			}

			@Override
			public void failure(RetrofitError error) {
				// Both sign-in paths dismiss the loading dialog here before showing the message.
				DialogPopup.dismissProgressDialog();
				DialogPopup.showMessage(DriverSplashActivity.this, "", getString(R.string.check_internet_message));
			}
		};
	}
}
