package obvalin.activities;

import android.os.Bundle;
import android.os.Handler;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Codes;
import obvalin.appdata.Dependencies;
import obvalin.appdata.LoginDataParser;
import obvalin.appdata.Restring;
import obvalin.fragment.launcher.ForgotPasswordFragment;
import obvalin.fragment.launcher.LoginFragment;
import obvalin.fragment.launcher.SplashFragment;
import obvalin.listener.OnLoginFailedListener;
import obvalin.location.LocationUtils;
import obvalin.model.LoginData;
import obvalin.retrofit2.APIError;
import obvalin.retrofit2.CommonParams;
import obvalin.retrofit2.CommonResponse;
import obvalin.retrofit2.ResponseResolver;
import obvalin.retrofit2.RestClient;
import obvalin.sdk.ObvalinConfigAttributes;
import obvalin.structure.BaseActivity;
import obvalin.utility.Prefs;
import obvalin.utility.Utils;

/**
 * The start of the app. It shows the splash, then signs in again with a stored access token or
 * shows the login screen; the launcher fragments take turns in one container. A successful login
 * goes to LoginDataParser, which opens the next screen.
 */
public class LauncherActivity extends BaseActivity implements OnLoginFailedListener {
    private static final long SPLASH_DURATION = 2000;
    // Time a fragment change takes before another one may start.
    private static final long SCREEN_CHANGE_DURATION = 300;

    /**
     * False while a screen change runs; the fragments ask no second change until it ends.
     */
    public boolean canChangeScreen = true;
    private final Handler handler = new Handler();
    private final Runnable splashEnd = this::onSplashFinished;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_obvalin_launcher);
        if (Dependencies.getAgentData(this) == null) {
            // Started on its own, with no host app calling ObvalinAgentConfig.configure: the app
            // is its own host, with its name, version and the manifest's FileProvider.
            Dependencies.saveAgentData(this, new ObvalinConfigAttributes.Builder().deviceToken(getPackageName())
                    .template(getString(R.string.app_name)).appName(Dependencies.getAppVersion(this))
                    .provider(getPackageName() + ".provider").build());
        }
        if (savedInstanceState == null) {
            // Fresh screens: the shared instances may still belong to an earlier launcher.
            SplashFragment.setInstance(new SplashFragment());
            LoginFragment.setInstance(new LoginFragment());
            ForgotPasswordFragment.setInstance(new ForgotPasswordFragment());
            showScreen(SplashFragment.getInstance(), false);
        }
        if (savedInstanceState == null
                || getSupportFragmentManager().findFragmentById(R.id.flContainer) instanceof SplashFragment) {
            handler.postDelayed(splashEnd, SPLASH_DURATION);
        }
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(splashEnd);
        super.onDestroy();
    }

    private void onSplashFinished() {
        // A stored access token (from an earlier login or ObvalinAgentConfig) signs in again;
        // without one the login screen shows.
        if (!Utils.isEmptyOrNull(Dependencies.getAccessToken(this))) {
            loginViaAccessToken();
        } else {
            showScreen(LoginFragment.getInstance(), false);
        }
    }

    /**
     * Blocks further screen changes until the one about to start has ended.
     */
    public void prepareScreenChange() {
        canChangeScreen = false;
        Utils.hideKeyboard(this);
        handler.postDelayed(() -> canChangeScreen = true, SCREEN_CHANGE_DURATION);
    }

    /**
     * Shows the forgot-password screen over the login screen; back returns to login.
     */
    public void showForgotPasswordScreen(Fragment fragment) {
        showScreen(fragment, true);
    }

    /**
     * Goes back from the screen 'from' to the login screen; with clearInput the login fields are
     * filled again from the saved e-mail.
     */
    public void showSignInScreen2(Fragment from, boolean clearInput) {
        FragmentManager manager = getSupportFragmentManager();
        if (!clearInput && manager.getBackStackEntryCount() > 0) {
            manager.popBackStack();
        } else {
            manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            showScreen(LoginFragment.getInstance(), false);
        }
    }

    private void showScreen(Fragment fragment, boolean addToBackStack) {
        if (isFinishing() || fragment.isAdded()) {
            return;
        }
        androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.tkn_left_in, R.anim.tkn_right_out, R.anim.tkn_left_in, R.anim.tkn_right_out)
                .replace(R.id.flContainer, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * Signs in with the e-mail and password typed on the login screen.
     */
    public void fleetLoginViaEmailPassword(final String email, String password) {
        CommonParams params = deviceParams()
                .add("email", email)
                .add("password", password)
                .build();
        RestClient.getApiInterface(this).fleetLogin(params.getParams()).enqueue(new LoginResolver(email));
    }

    private void loginViaAccessToken() {
        CommonParams params = deviceParams()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("apk_validation", 1)
                .build();
        RestClient.getApiInterface(this).fleetAccessTokenLogin(params.getParams()).enqueue(new LoginResolver(null));
    }

    private CommonParams.Builder deviceParams() {
        return new CommonParams.Builder()
                .add("device_type", Integer.toString(Dependencies.getDeviceType(this)))
                .add("device_token", Dependencies.getDeviceToken(this))
                .add("latitude", LocationUtils.latitude)
                .add("longitude", LocationUtils.longitude)
                .add("app_version", Dependencies.getAppVersionCode(this))
                .add("device_os", Dependencies.getOsVersion())
                .add("device_desc", Dependencies.getDeviceModel())
                .add("imei_number", Dependencies.getDeviceImei(this))
                .add("store_version", Dependencies.getAppVersion(this))
                .add("bat_lvl", Utils.getBatteryPercent(this))
                .add("version", "v2");
    }

    /**
     * Called by AppManager after it cleared a session whose token the server refused.
     */
    public void onLoginFailed(int errorCode) {
        onLoginFailed(errorCode, Restring.getTranslatedString(this, R.string.please_re_login_session_expired));
    }

    /**
     * Shows why the login failed and leaves the login screen ready for another try.
     */
    @Override
    public void onLoginFailed(int errorCode, String errorMessage) {
        AppManager.getInstance().setLoginStatus(this, false);
        if (!LoginFragment.getInstance().isAdded()) {
            showScreen(LoginFragment.getInstance(), false);
        } else {
            LoginFragment.getInstance().setSigningIn(false);
        }
        Utils.showMessage(this, errorMessage);
    }

    /**
     * Saves the login data (and the e-mail it was typed with) and hands it to LoginDataParser.
     */
    private class LoginResolver extends ResponseResolver<CommonResponse> {
        private final String email;

        LoginResolver(String email) {
            super(LauncherActivity.this, true, true);
            this.email = email;
        }

        @Override
        public void onSuccess(CommonResponse commonResponse) {
            if (email != null) {
                Prefs.with(LauncherActivity.this).putString("obvalin_user_email", email);
            }
            LoginData loginData = commonResponse.parseData(LoginData.class);
            if (loginData == null) {
                onLoginFailed(Codes.StatusCode.PARSING_ERROR.getStatusCode(),
                        Restring.getTranslatedString(LauncherActivity.this, R.string.failed_to_extract_login_data));
                return;
            }
            Dependencies.saveLoginData(LauncherActivity.this, loginData);
            new LoginDataParser(LauncherActivity.this).onLoginData(loginData);
        }

        @Override
        public void onError(APIError error) {
            // The resolver has shown the server's message already.
            if (LoginFragment.getInstance().isAdded()) {
                LoginFragment.getInstance().setSigningIn(false);
            } else {
                showScreen(LoginFragment.getInstance(), false);
            }
        }
    }
}
