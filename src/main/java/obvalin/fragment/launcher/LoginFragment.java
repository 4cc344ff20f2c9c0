package obvalin.fragment.launcher;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import obvalin.activities.LauncherActivity;
import obvalin.activities.SignUpActivity;
import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Config;
import obvalin.appdata.Dependencies;
import obvalin.appdata.Restring;
import obvalin.dialog.OptionsDialog;
import obvalin.plugin.MaterialEditText;
import obvalin.structure.BaseFragmentX;
import obvalin.utility.Prefs;
import obvalin.utility.Transition;
import obvalin.utility.Utils;
import obvalin.utility.ViewUtils;

/**
 * Sign in screen
 */

public class LoginFragment extends BaseFragmentX implements View.OnClickListener, OptionsDialog.Listener,
        TextView.OnEditorActionListener {

    @SuppressWarnings("unused")
    private final String tag = LoginFragment.class.getSimpleName();

    private MaterialEditText emailField;
    private MaterialEditText passwordField;
    private Button signInButton;
    /**
     * Whether the password is shown as plain text; it starts hidden and flips on each tap of the
     * password field.
     */
    private boolean passwordVisible = false;
    private final int signInButtonId = R.id.btnSignIn;
    private final int serverNameId = R.id.tvServerName;
    private final int forgotPasswordId = R.id.tvForgotPassword;
    private final int signUpId = R.id.tvSignUp;
    private TextView serverNameView, forgotPasswordView, signUpView;
    /**
     * Kept as a field so the choice listener inside the dialog can dismiss the dialog it belongs
     * to.
     */
    private AlertDialog modeDialog;
    private LauncherActivity launcher;
    private static LoginFragment instance;


    /**
     * Wraps the whole string, from 0 to its length, in one colour span so it can be appended to a
     * TextView in its own colour.
     */
    private static Spannable colorText(String text, int color) {
        Spannable spannable = new SpannableString(text);
        spannable.setSpan(new ForegroundColorSpan(color), 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * Creates the shared instance on first use; later calls return the same object until
     * setInstance replaces it.
     */
    public static LoginFragment getInstance() {
        if (instance == null) {
            instance = new LoginFragment();
        }
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tkn_login, container, false);

        // Runs after onAttach, so launcher is already set for the translated texts and settings
        // read during setup.
        initViews(rootView);  //Initialize the View Variables.

        return rootView;
    }

    private void validateAndSignIn() {
        try {
            // Only emptiness is checked, username before password. The first empty field gets a
            // message and stops the sign-in. A failing translation lookup is caught, leaving the
            // form unchanged.
            if (Utils.getMaterialText(emailField).isEmpty()) {
                Utils.showMessage(launcher, Restring.getTranslatedString(launcher,R.string.please_enter_username_text));

            } else if (Utils.getMaterialText(passwordField).isEmpty()) {
                Utils.showMessage(launcher, Restring.getTranslatedString(launcher,R.string.please_enter_password_text));
            } else {
                performSignIn();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void openForgotPassword() {
        // Does nothing while the activity reports it cannot change screens; otherwise the activity
        // is told to prepare before the switch.
        if (!launcher.canChangeScreen) {
            return;
        }
        launcher.prepareScreenChange();

        Bundle backpack = new Bundle();
        // Passes the typed username so the reset screen can prefill it.
        backpack.putString("email", Utils.getMaterialText(emailField));
        // getInstance merges this bundle into the shared reset screen's arguments, so its email
        // key takes the current username even when that screen is reused.
        launcher.showForgotPasswordScreen(ForgotPasswordFragment.getInstance(backpack));
    }

    private void initViews(View rootView) {
        emailField = rootView.findViewById(R.id.etEmail);
        passwordField = rootView.findViewById(R.id.etPassword);
        signInButton = rootView.findViewById(signInButtonId);
        serverNameView = rootView.findViewById(serverNameId);
        signUpView = rootView.findViewById(signUpId);
        forgotPasswordView = rootView.findViewById(forgotPasswordId);
        passwordField.setOnEditorActionListener(this);

        // Each new view resets device type to 0 and turns sign-up off. Settings from an earlier
        // manual server dialog are therefore overwritten whenever the view is rebuilt, and the
        // sign-up visibility read below reflects this reset.
        Dependencies.setDeviceType(launcher, 0);
        Dependencies.setSignupEnabled(launcher, false);

        Utils.prepareFields(emailField, passwordField);
        AppManager.getInstance().fillSavedEmail(launcher, emailField);


        TextView versionName = rootView.findViewById(R.id.tvAppVersionName);


        String serverName = Config.getAppMode(launcher);
        serverNameView.setText(serverName);
        serverNameView.setOnClickListener(this);
        // The mode label doubles as the button for the mode picker and is hidden when mode
        // selection is disabled.
        serverNameView.setVisibility(Config.isModeSelectionDisabled() ? View.GONE : View.VISIBLE);
        signUpView.setVisibility(Dependencies.isSignupEnabled(launcher) ? View.VISIBLE : View.GONE);

        Utils.setOnClickListeners(this, signInButton, forgotPasswordView, signUpView);

        bindPasswordToggle();

        try {

            // Texts are set only while attached; otherwise the layout's own texts stay.
            if (isAdded()) {
                String newUserText= Restring.getTranslatedString(launcher, R.string.new_user);
                String signUpText= Restring.getTranslatedString(launcher, R.string.sign_up);


                // Appended rather than set, so the grey lead-in and the accent-coloured sign-up
                // text, with a leading space, form one line: the new-user text, then " ", then the
                // sign-up text.
                signUpView.append(colorText(newUserText, ContextCompat.getColor(launcher, R.color.black_30)));
                signUpView.append(colorText(" "+signUpText, ContextCompat.getColor(launcher, R.color.accent)));

                versionName.setText(Restring.getTranslatedString(launcher,R.string.version_text)+" "+ Dependencies.getVersionName(launcher));
                ((TextView) rootView.findViewById(R.id.tvSignInText)).setText(Restring.getTranslatedString(launcher, R.string.sign_in));
                emailField.setHint(Restring.getTranslatedString(launcher, R.string.username));
                passwordField.setHint(Restring.getTranslatedString(launcher, R.string.password_hint));
                forgotPasswordView.setText(Restring.getTranslatedString(launcher, R.string.forgot_password));
                signInButton.setText(Restring.getTranslatedString(launcher, R.string.sign_in));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call flips between two states. One is masked password input with the show icon; the
     * other is plain text input with the hide icon. In both, the icon is the end drawable.
     */
    private void togglePasswordVisibility(View view) {
        try {
            if (passwordVisible) {
                passwordVisible = false;
                ViewUtils.setDrawables(0, 0, R.drawable.ic_password_show, 0, passwordField);
                passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            } else {
                passwordVisible = true;
                ViewUtils.setDrawables(0, 0, R.drawable.ic_password_hide, 0, passwordField);
                passwordField.setInputType(InputType.TYPE_CLASS_TEXT);
            }
            passwordField.setSelection(passwordField.getText().length()); // to set the cursor to end
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The launcher performs the login. This fragment only hides the keyboard and locks its form
     * first; unlocking happens through a later setSigningIn(false).
     */
    private void performSignIn() {
        Utils.hideKeyboard(launcher);
        setSigningIn(true);
        launcher.fleetLoginViaEmailPassword(Utils.getMaterialText(emailField), Utils.getMaterialText(passwordField));
    }

    private void showServerModeDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(launcher);

        // Labels are the enum constant names, and the stored mode is matched against them exactly.
        // If none match, the first option stays checked; e.g. a stored mode equal to the third
        // constant's name makes checkedItem 2.
        Config.AppMode[] options = Config.AppMode.values();
        int checkedItem = 0;
        final String[] modeLabels = new String[options.length];
        String defaultMode = Config.getAppMode(launcher);

        for (int i = 0; i < options.length; i++) {
            modeLabels[i] = options[i].name();
            if (defaultMode.equals(modeLabels[i])) {
                checkedItem = i;
            }
        }

        dialog.setSingleChoiceItems(modeLabels, checkedItem, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int index) {
                String selectedMode = modeLabels[index];
                serverNameView.setText(selectedMode);

                // Choosing MANUAL does not store the mode here. It is stored only when the manual
                // dialog's Done is tapped, and Cancel restores the label from the stored mode.
                if (selectedMode.equalsIgnoreCase("MANUAL")) {
                    modeDialog.dismiss();
                    showManualServerDialog();
                } else {
                    Config.setAppMode(launcher, selectedMode);
                }

                modeDialog.dismiss();
            }
        });

        modeDialog = dialog.create();
        modeDialog.show();

    }

    private void showManualServerDialog() {
        // Inflated without a parent; the dialog supplies its own container through setView.
        View parent = LayoutInflater.from(launcher).inflate(R.layout.dialog_tkn_manual_server, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(launcher);
        builder.setView(parent);

        final EditText text = parent.findViewById(R.id.etScheme);
        final EditText host = parent.findViewById(R.id.etHost);
        final EditText port = parent.findViewById(R.id.etPort);
        final EditText deviceType = parent.findViewById(R.id.etDeviceType);
        final CheckBox cbSignup = parent.findViewById(R.id.cbSignup);
        final Button done = parent.findViewById(R.id.btnDone);
        final Button cancel = parent.findViewById(R.id.btnCancel);
        final TextView manualUrl = parent.findViewById(R.id.tvManualUrl);
        final TextView tvUrlError = parent.findViewById(R.id.tvUrlError);
        tvUrlError.setVisibility(View.GONE);

        deviceType.setText(String.valueOf(Dependencies.getDeviceType(launcher)));
        cbSignup.setChecked(Dependencies.isSignupEnabled(launcher));
        // Not cancelable, so the dialog closes only through Done or Cancel.
        builder.setCancelable(false);
        // Shows the layout's preset scheme, if any, in the URL preview before any typing.
        if (!Utils.isEmptyText(text)) {
            manualUrl.setText(text.getText());
        }

        final AlertDialog dialog = builder.create();
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                serverNameView.setText(Config.getAppMode(launcher));
            }
        });
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = text.getText() +
                        "://" + host.getText() +
                        ":" + port.getText() + "/";

                Prefs.with(launcher).save("obvalin_app_manual_mode", url);
                Config.setAppMode(launcher, Config.AppMode.MANUAL.name());
                // An empty device type saves 0. Any other text is parsed with Integer.valueOf, and
                // non-numeric text throws there, before sign-up is saved and the dialog is
                // dismissed.
                Dependencies.setDeviceType(launcher, Utils.isEmptyText(deviceType) ? 0 : Integer.valueOf(Utils.getTrimmedText(deviceType)));
                Dependencies.setSignupEnabled(launcher, cbSignup.isChecked());
                signUpView.setVisibility(Dependencies.isSignupEnabled(launcher) ? View.VISIBLE : View.GONE);
                Log.e("app mode: ", url);
                dialog.dismiss();
            }
        });

        // All three watchers behave alike: before any edit they hide the URL error, and on each
        // change they rebuild the preview from the current scheme, host and port.
        text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                tvUrlError.setVisibility(View.GONE);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                manualUrl.setText(text.getText() + "://" + host.getText() + ":" + port.getText() + "/");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        host.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                tvUrlError.setVisibility(View.GONE);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                manualUrl.setText(text.getText() + "://" + host.getText() + ":" + port.getText() + "/");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        port.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                tvUrlError.setVisibility(View.GONE);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                manualUrl.setText(text.getText() + "://" + host.getText() + ":" + port.getText() + "/");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        dialog.show();
        // Opens the keyboard on the host field once the dialog is showing.
        Utils.showKeyboard(launcher, host);
    }

    /**
     * While signing in, the forgot-password link becomes invisible but keeps its space. The
     * sign-in button also stops taking clicks, and keyboard Done with it, through onEditorAction,
     * and sign-up is disabled. Passing false restores all three and the button label.
     */
    public void setSigningIn(boolean flag) {
        int visibility = flag ? View.INVISIBLE : View.VISIBLE;
        try {
            Utils.setVisibilityAll(visibility, forgotPasswordView);
            signInButton.setClickable(!flag);
            signUpView.setEnabled(!flag);

            signInButton.setText(Restring.getTranslatedString(launcher, flag ? R.string.signing_in_text : R.string.sign_in));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast ties this fragment to a LauncherActivity host.
        launcher = (LauncherActivity) context;
    }

    @Override
    public void onClick(View v) {
        // Routes clicks from the four views registered with this listener. Sign-in and
        // forgot-password taps log an analytics event first; server-name and sign-up taps log
        // none.
        int id = v.getId();

        if (id == signInButtonId) {
            AppManager.getInstance().logAnalyticsEvent("sign_in_view_sign_in");
            validateAndSignIn();
        } else if (id == serverNameId) {
            showServerModeDialog();
        } else if (id == forgotPasswordId) {
            AppManager.getInstance().logAnalyticsEvent("sign_in_view_forgot_password");
            openForgotPassword();
        } else if (id == signUpId) {
            Transition.openActivity(launcher, SignUpActivity.class);
        }
    }


    @Override
    public void onRetryRequested(int requestCode, Bundle backpack) {
        // Only request code 605 repeats the sign-in, reusing the current field values without
        // validating them again.
        if (requestCode == 605) {
            performSignIn();
        }
    }

    @Override
    public void onDialogDismissed(int requestCode, Bundle backpack) {

    }


    /**
     * Overridden with an empty body, so nothing is written to the state bundle and super is not
     * called.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    public static void setInstance(Fragment instance1) {
        // Throws ClassCastException for a fragment of another type; null clears the shared
        // instance.
        instance = (LoginFragment) instance1;
    }

    private void bindPasswordToggle() {
        // A tap anywhere on the password field toggles visibility, not only on its icon.
        passwordField.setOnClickListener(v -> LoginFragment.this.togglePasswordVisibility(v));
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Done from the password field triggers a sign-in tap only while the button is clickable,
        // that is, not during a sign-in. Returning false leaves the event to default handling as
        // well.
        if (actionId == EditorInfo.IME_ACTION_DONE && signInButton.isClickable()) {
            signInButton.performClick();
        }
        return false;
    }
}
