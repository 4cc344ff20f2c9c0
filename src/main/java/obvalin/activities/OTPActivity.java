/*
 * Runs a four-box one-time-code screen. Each box holds one character. Text and key listeners move
 * focus forward as boxes fill and back as they empty, and filling the last box submits on its own.
 * Verify checks that every box is non-empty, joins the four values and posts them with the stored
 * access token. While that request runs, the verify, resend and logout controls are made
 * unclickable, and only an error callback turns them back on. On success the screen does one of
 * two things: it routes on with the FleetInfo it was launched with, after stamping it with a fleet
 * id from the response, or, when no FleetInfo with a tagline is held, it runs an access-token
 * login whose result is saved and handed to LoginDataParser.
 */
package obvalin.activities;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import obvalin.agent.sdk.R;
import obvalin.appdata.Dependencies;
import obvalin.appdata.LoginDataParser;
import obvalin.appdata.Restring;
import obvalin.dialog.OptionsDialog;
import obvalin.location.LocationUtils;
import obvalin.model.FleetInfo;
import obvalin.model.LoginData;
import obvalin.model.UniversalPojo;
import obvalin.retrofit2.APIError;
import obvalin.retrofit2.CommonParams;
import obvalin.retrofit2.CommonResponse;
import obvalin.retrofit2.ResponseResolver;
import obvalin.retrofit2.RestClient;
import obvalin.structure.BaseActivity;
import obvalin.utility.Log;
import obvalin.utility.Utils;

public final class OTPActivity extends BaseActivity implements View.OnClickListener {
    private final String logTag = SubTaskActivity.class.getName();

    /**
     * Kept as fields so onClick can compare the clicked view's id against them. bindViews finds
     * the verify button and the resend view by these same ids.
     */
    private final int verifyButtonId = R.id.btnVerify;
    private final int resendOtpId = R.id.tvResendOTP;
    private Button verifyButton;
    private TextView resendOtpView;
    private TextView logoutView;
    private EditText otpInput1, otpInput2, otpInput3, otpInput4;
    /**
     * Null until onCreate reads it, and it stays null if no bundle carries one. Whether it is
     * null, and whether it has a tagline, decides which branch the verifyOtp success callback
     * takes.
     */
    private FleetInfo fleetInfo = null;

    // Binding
    //--------------------------------------------------------------------------------------------

    /**
     * onCreate.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_tkn_otp);

        try {
            // A saved state holding a FleetInfo takes precedence over the launching intent's extras. If neither holds
            // a FleetInfo, or reading it throws, fleetInfo stays null, and verification then falls
            // back to the access-token login.
            Bundle bundle = savedInstanceState;
            if (bundle == null || !bundle.containsKey(FleetInfo.class.getName())) {
                bundle = this.getIntent().getExtras();
            }

            if (bundle != null) {
                this.fleetInfo = bundle.getParcelable(FleetInfo.class.getName());
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
        // Order matters here: attachInputListeners and applyLabels dereference the view fields
        // that bindViews fills, so bindViews must run first.
        this.bindViews();
        this.attachInputListeners();
        this.applyLabels();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this screen.
    }

    /**
     * logout.
     *
     * @param view Clicked view.
     */
    public void logout(final View view) {
        // The view argument is ignored; every call just opens the confirmation flow.
        this.showLogoutOptions();

    }

    /**
     * Function to show Logout Dialog.
     */
    @SuppressWarnings("Convert2Lambda")
    private void showLogoutOptions() {

        this.getAppManager().logEvent("task_list_action_icon_logout");

        // When offline, only a snackbar is shown and no dialog opens, so no logout request is sent
        // unless this connectivity check passes.
        if (this.getAppManager().isNotConnected(this)) {
            Utils.showSnackbar(this,
                    Restring.getTranslatedString(this, R.string.not_connected_to_internet_text),
                    0);
        } else {
            new OptionsDialog.Builder(this).setListener(new OptionsDialog.Listener() {
                @Override
                public void onNegative(int which, Bundle bundle) {
                    OTPActivity.this.getAppManager().logEvent("task_list_action_icon_logout_no");
                }

                @Override
                public void onPositive(int id, Bundle bundle) {
                    // Only the positive choice sends the logout request; the negative choice only
                    // records an analytics event.
                    logoutFromServer(OTPActivity.this);
                }
            }).build().show();
        }
    }

    /**
     * Logout.
     *
     * @param activity Activity to log out from.
     */
    private void logoutFromServer(final Activity activity) {

        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(activity))
                .build();
        // The local logout through getAppManager().onLoggedOut runs only after the server answers
        // with success. The error callback is empty, so on failure the user stays on this screen.
        RestClient.getApiInterface(activity).fleetLogout(commonParams.getParams())
                .enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
                    @Override
                    public void onSuccess(final CommonResponse commonResponse) {
                        OTPActivity.this.getAppManager().onLoggedOut(activity, false);
                    }

                    @Override
                    public void onError(final APIError error) {
                    }
                });

    }

    /**
     * Resendotp.
     */
    private void resendOtp() {

        String accessToken = Dependencies.getAccessToken(this);
        CommonParams.Builder params = new CommonParams.Builder()
                .add("access_token", accessToken);

        // Asks the server to issue a new code for the session named by the access token. The
        // server's message is shown on success, and the four boxes are left unchanged. Errors are
        // ignored.
        RestClient.getApiInterface(this).resendOTP(params.build().getParams())
                .enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
                    @Override
                    public void onSuccess(final CommonResponse commonResponse) {
                        Utils.showSnackbar(OTPActivity.this, commonResponse.getMessage(), 1);
                    }

                    @Override
                    public void onError(final APIError error) {
                        // DO nothing

                    }
                });
    }

    /**
     * createLoginResolver.
     *
     * @return ResponseResolver
     */

    private ResponseResolver<CommonResponse> createLoginResolver() {
        Log.logDebug(logTag, "getResponseResolver");
        // Used only by loginViaAccessToken. Its error branch restores the same controls that
        // verifyOtp disabled, because this login is the second request of a verify that took the
        // access-token path.
        return new ResponseResolver<CommonResponse>(this, false, true) {
            @Override
            public void onSuccess(final CommonResponse commonResponse) {

                // The payload is parsed as LoginData and saved through Dependencies first, then
                // handed to LoginDataParser to act on.
                final LoginData loginData = (LoginData) commonResponse.parseData(LoginData.class);
                Dependencies.saveLoginData(OTPActivity.this, loginData);
                new LoginDataParser(OTPActivity.this).onLoginData(loginData);
            }

            @Override
            public void onError(final APIError error) {
                OTPActivity.this.verifyButton.setClickable(true);
                OTPActivity.this.verifyButton.setText(Restring.getTranslatedString(OTPActivity.this, R.string.verify));
                OTPActivity.this.resendOtpView.setClickable(true);
                OTPActivity.this.logoutView.setClickable(true);
            }
        };
    }


    private void bindViews() {
        this.otpInput1 = (EditText) findViewById(R.id.etOTP1);
        this.otpInput2 = (EditText) findViewById(R.id.etOTP2);
        this.otpInput3 = (EditText) findViewById(R.id.etOTP3);
        this.otpInput4 = (EditText) findViewById(R.id.etOTP4);
        this.verifyButton = (Button) findViewById(this.verifyButtonId);
        this.resendOtpView = (TextView) findViewById(this.resendOtpId);
        this.logoutView = (TextView) findViewById(R.id.tvLogout);

        Log.logInfo("messsage", "==" + (fleetInfo == null ? null : fleetInfo.getSurname()));

        // Only verify and resend are routed to onClick here; the logout view gets no listener in
        // this method.
        Utils.setOnClickListeners(this, this.verifyButton, this.resendOtpView);
    }

    /**
     * Function to do login request to the server.
     */
    @SuppressWarnings("ConstantConditions")
    private void loginViaAccessToken() {
        Log.logDebug(this.logTag, "loginViaAccessToken");

        // Builds the login request from stored device and session values, plus the location
        // currently held in the static fields of LocationUtils. The response is handled by
        // createLoginResolver.
        CommonParams.Builder commonParams = new CommonParams.Builder()
                .add("device_type", Integer.toString(Dependencies.getDeviceType(this)))
                .add("access_token", Dependencies.getAccessToken(this))
                .add("device_token", Dependencies.getDeviceToken(this))
                .add("latitude", LocationUtils.latitude)
                .add("longitude", LocationUtils.longitude);

        commonParams.add("app_version", Dependencies.getAppVersionCode(this))
                .add("device_os", Dependencies.getOsVersion())
                .add("device_desc", Dependencies.getDeviceModel())
                .add("imei_number", Dependencies.getDeviceImei(this))
                .add("store_version", Dependencies.getAppVersion(this))
                .add("bat_lvl", Utils.getBatteryPercent(this))
                .add("version", "v2")
                .add("apk_validation", 1);

        RestClient.getApiInterface(this).fleetAccessTokenLogin(commonParams.build().getParams())
                .enqueue(this.createLoginResolver());
    }


    // Custom Click Listeners
    //--------------------------------------------------------------------------------------------

    @Override
    public void onClick(final View view) {
        // Dispatches by view id; clicks from any other id are ignored.
        final int viewId = view.getId();
        if (viewId == this.verifyButtonId) {
            this.validateOtpFields();
        } else if (viewId == this.resendOtpId) {
            this.resendOtp();
        }
    }

    /**
     * Attaches the focus-moving text and key listeners to the OTP inputs.
     */
    private void attachInputListeners() {
        // Each box gets its own watcher and key listener holding that box, so the shared handler
        // code can tell from the id which neighbour to focus.
        this.otpInput1.addTextChangedListener(new GenericTextWatcher(this.otpInput1));
        this.otpInput2.addTextChangedListener(new GenericTextWatcher(this.otpInput2));
        this.otpInput3.addTextChangedListener(new GenericTextWatcher(this.otpInput3));
        this.otpInput4.addTextChangedListener(new GenericTextWatcher(this.otpInput4));

        this.otpInput1.setOnKeyListener(new GenericKeyListener(this.otpInput1));
        this.otpInput2.setOnKeyListener(new GenericKeyListener(this.otpInput2));
        this.otpInput3.setOnKeyListener(new GenericKeyListener(this.otpInput3));
        this.otpInput4.setOnKeyListener(new GenericKeyListener(this.otpInput4));
    }

    /***
     * Detects if the del button is clicked.
     */
    private class GenericKeyListener implements View.OnKeyListener {
        private EditText editText;

        private GenericKeyListener(final EditText editText) {
            this.editText = editText;
        }

        @Override
        public boolean onKey(final View v, final int keyCode, final KeyEvent event) {
            // Handles delete pressed in a box that is already empty. That press changes no text,
            // so it never reaches GenericTextWatcher. Example: with box 3 empty, delete moves
            // focus to box 2.
            final int viewId = this.editText.getId();
            if (viewId == R.id.etOTP1) {
                // The first field has no previous field to move back to.
            } else if (viewId == R.id.etOTP2) {
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (OTPActivity.this.otpInput2.getText().toString().trim().length() == 0) {
                        OTPActivity.this.otpInput1.requestFocus();
                    }
                }
            } else if (viewId == R.id.etOTP3) {
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (OTPActivity.this.otpInput3.getText().toString().trim().length() == 0) {
                        OTPActivity.this.otpInput2.requestFocus();
                    }
                }
            } else if (viewId == R.id.etOTP4) {
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (OTPActivity.this.otpInput4.getText().toString().trim().length() == 0) {
                        OTPActivity.this.otpInput3.requestFocus();
                    }
                }
            }
            // Returning false leaves the event unconsumed, so the box still applies its normal
            // handling of the key.
            return false;
        }
    }

    /***
     * Shifts the focus to the next EditText Feild when one is filled.
     */
    private class GenericTextWatcher implements TextWatcher {
        private EditText editText;

        private GenericTextWatcher(final EditText editText) {
            this.editText = editText;
        }

        @Override
        public void afterTextChanged(final Editable field) {

        }

        @Override
        public void beforeTextChanged(final CharSequence charSequence, final int i, final int i2, final int i3) {


        }

        @Override
        public void onTextChanged(final CharSequence charSequence, final int start, final int before, final int count) {
            // Any non-empty content moves focus forward. For example, typing 7 into box 2 focuses
            // box 3, and a character in box 4 hides the keyboard.
            if (charSequence.length() >= 1) {
                final int viewId = this.editText.getId();
                if (viewId == R.id.etOTP1) {
                    OTPActivity.this.otpInput2.requestFocus();
                } else if (viewId == R.id.etOTP2) {
                    OTPActivity.this.otpInput3.requestFocus();
                } else if (viewId == R.id.etOTP3) {
                    OTPActivity.this.otpInput4.requestFocus();
                } else if (viewId == R.id.etOTP4) {
                    OTPActivity.this.otpInput4.clearFocus();
                    Utils.hideKeyboard(OTPActivity.this);
                    // The clickable check stops auto-submit while a verify is already in flight.
                    // verifyOtp makes the button unclickable until an error callback restores it.
                    if (OTPActivity.this.verifyButton.isClickable()) {
                        OTPActivity.this.verifyButton.performClick();
                    }
                }
            } else if (charSequence.length() == 0) {
                final int viewId = this.editText.getId();
                if (viewId == R.id.etOTP1) {
                    // The first field has no previous field to move back to.
                } else if (viewId == R.id.etOTP2) {
                    OTPActivity.this.otpInput1.requestFocus();
                } else if (viewId == R.id.etOTP3) {
                    OTPActivity.this.otpInput2.requestFocus();
                } else if (viewId == R.id.etOTP4) {
                    OTPActivity.this.otpInput3.requestFocus();
                }
            }
        }
    }

    /**
     * Apply labels.
     */
    private void applyLabels() {
        ((TextView) this.findViewById(R.id.tvVerifyMobileTitle)).setText(
                Restring.getTranslatedString(this, R.string.verify_mobile_number)
        );
        ((TextView) this.findViewById(R.id.tvEnterOtpLabel)).setText(
                Restring.getTranslatedString(this, R.string.otp_message)
        );
        // These are the same translated strings that the error callbacks use to reset the verify
        // button text after it was changed to the verifying label.
        this.resendOtpView.setText(Restring.getTranslatedString(this, R.string.resend_otp));
        this.verifyButton.setText(Restring.getTranslatedString(this, R.string.verify));
        this.logoutView.setText(Restring.getTranslatedString(this, R.string.logout));
    }


    /*
    * Validate edit text boxes
    * */
    private void validateOtpFields() {
        // Boxes are checked from last to first so that focusView ends on the earliest empty box.
        // Example: with boxes 2 and 4 empty, two snackbars are shown and focus lands on box 2.
        View focusView = null;
        boolean cancelLogin = false;

        // check otp4
        if (TextUtils.isEmpty(this.otpInput4.getText().toString())) {
            Utils.showSnackbar(this,
                    Restring.getTranslatedString(this, R.string.verification_code_field_required),
                    0);
            focusView = this.otpInput4;
            cancelLogin = true;
        }

        // check otp3
        if (TextUtils.isEmpty(this.otpInput3.getText().toString())) {
            Utils.showSnackbar(this,
                    Restring.getTranslatedString(this, R.string.verification_code_field_required),
                    0);
            focusView = this.otpInput3;
            cancelLogin = true;
        }

        // check otp2
        if (TextUtils.isEmpty(this.otpInput2.getText().toString())) {
            Utils.showSnackbar(this,
                    Restring.getTranslatedString(this, R.string.verification_code_field_required),
                    0);
            focusView = this.otpInput2;
            cancelLogin = true;
        }

        // check otp1
        if (TextUtils.isEmpty(this.otpInput1.getText().toString())) {
            Utils.showSnackbar(this,
                    Restring.getTranslatedString(this, R.string.verification_code_field_required),
                    0);
            focusView = this.otpInput1;
            cancelLogin = true;
        }

        // focusView is non-null whenever cancelLogin is true, because every branch sets both
        // together.
        if (cancelLogin) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            this.verifyOtp();
        }
    }

    /*
    *Verify withserver
    *
    * */
    private void verifyOtp() {
        // These stay disabled while the request is in flight to stop a second verify, resend or
        // logout. Only the error callbacks turn them back on; on success the screen moves on with them
        // disabled.
        this.verifyButton.setClickable(false);
        this.verifyButton.setText(Restring.getTranslatedString(this, R.string.verifying));
        this.resendOtpView.setClickable(false);
        this.logoutView.setClickable(false);

        // The boxes are joined in order without trimming: boxes holding 4, 0, 9 and 1 send the otp
        // 4091.
        String otpText = this.otpInput1.getText().toString() + this.otpInput2.getText().toString() +
                this.otpInput3.getText().toString() + this.otpInput4.getText().toString();
        CommonParams.Builder params = new CommonParams.Builder()
                .add("otp", otpText)
                .add("access_token", Dependencies.getAccessToken(this));

        RestClient.getApiInterface(this).verifyOTP(params.build().getParams())
                .enqueue(new ResponseResolver<CommonResponse>(this, false, true) {
                    @Override
                    public void onSuccess(final CommonResponse commonResponse) {

                        Bundle bundle = new Bundle();
                        // A FleetInfo with a tagline skips the second login. The response is
                        // parsed as UniversalPojo, and its status is stored as the fleet id before
                        // routing. Otherwise the access-token login runs, and the controls stay
                        // disabled until that call reports an error or moves on.
                        if (OTPActivity.this.fleetInfo != null && OTPActivity.this.fleetInfo.getTagline() != null) {
                            UniversalPojo universalPojo = (UniversalPojo) commonResponse.parseData(UniversalPojo.class);
                            OTPActivity.this.fleetInfo.setFleetId(universalPojo.getStatus());
                            bundle.putParcelable(FleetInfo.class.getName(), OTPActivity.this.fleetInfo);
                            new LoginDataParser(OTPActivity.this).routeAfterLogin(OTPActivity.this.fleetInfo);
                        } else {
                            loginViaAccessToken();
                        }
                    }

                    @Override
                    public void onError(final APIError error) {
                        // Restores every control that verifyOtp disabled, so the user can type a
                        // new code, resend or log out after a failed verify.
                        OTPActivity.this.verifyButton.setClickable(true);
                        OTPActivity.this.verifyButton.setText(Restring.getTranslatedString(OTPActivity.this, R.string.verify));
                        OTPActivity.this.resendOtpView.setClickable(true);
                        OTPActivity.this.logoutView.setClickable(true);
                    }
                });
    }
}
