/*
 * Collects an email address, checks it, and sends a password-reset request. On success it shows
 * the server's message, and the alert's action leads back to the sign-in screen. One fragment
 * instance is shared through a static field: getInstance creates it and feeds it arguments,
 * setInstance overwrites it, and onDestroy clears it. The activity captured in onAttach is used
 * for every translated string, dialog and request, so these calls need the fragment attached. The
 * prefillEmail flag is set when the view is built and cleared in onStart, so the argument email
 * never overwrites what the user typed on a later start.
 */
package obvalin.fragment.launcher;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import obvalin.activities.LauncherActivity;
import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Restring;
import obvalin.dialog.AlertDialog;
import obvalin.dialog.OptionsDialog;
import obvalin.retrofit2.APIError;
import obvalin.retrofit2.CommonParams;
import obvalin.retrofit2.CommonResponse;
import obvalin.retrofit2.ResponseResolver;
import obvalin.retrofit2.RestClient;
import obvalin.structure.BaseFragmentX;
import obvalin.utility.Log;
import obvalin.utility.Utils;

/**
 * A password reset screen for the user
 */
public class ForgotPasswordFragment extends BaseFragmentX implements View.OnClickListener, OptionsDialog.Listener,
        TextView.OnEditorActionListener {
    /**
     * Kept as a field so onClick compares the clicked view's id with the same resource the button
     * was looked up by.
     */
    private final int submitButtonId = R.id.btnSubmit;
    private LauncherActivity launcher;
    private EditText emailField;
    private Button submitButton;
    /**
     * True from view creation until the next onStart; guards the one-time prefill of the argument
     * email.
     */
    private boolean prefillEmail;

    private static ForgotPasswordFragment instance;


    /**
     * Returns one shared instance that lives in a static field, so every caller gets the same
     * fragment until setInstance replaces it or it is destroyed.
     */
    public static ForgotPasswordFragment getInstance(Bundle arguments) {
        if (instance == null) {
            instance = new ForgotPasswordFragment();
        }

        // Arguments are attached on the first call. A later call with a different email updates
        // the attached arguments.
        if (arguments != null) {
            // setArguments is used only when no bundle exists yet. Afterwards the new keys are
            // merged into the existing bundle, so a key present before and absent from the new
            // bundle keeps its old value.
            if (instance.getArguments() == null) {
                instance.setArguments(arguments);
            } else {
                instance.getArguments().putAll(arguments);
            }
        }
        return instance;
    }

    private void initViews(View rootView) {
        Log.logDebug("ForgotPasswordFragment", "init");
        emailField = rootView.findViewById(R.id.etEmail);
        emailField.setOnEditorActionListener(this);
        // Reset for every new view, so each freshly inflated field gets the prefill once in
        // onStart.
        prefillEmail = true;

        submitButton = rootView.findViewById(submitButtonId);
        submitButton.setOnClickListener(this);

        setTexts(rootView);
    }

    /**
     * Toggles the loading state of forgot password fragment
     *
     * @param loading Whether to load
     */
    private void setLoading(boolean loading) {
        // An unclickable button also blocks the keyboard Done action, since onEditorAction checks
        // isClickable.
        submitButton.setClickable(!loading);

        try {
            int sbStringId = loading ? R.string.please_wait_text : R.string.submit;

            submitButton.setText(Restring.getTranslatedString(launcher, sbStringId));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Performs forgot password via HTTP api
     */
    private void requestPasswordReset() {
        setLoading(true);

        // On success the button is not made clickable again; it stays locked and shows the done
        // text, so the request cannot be resent from this screen. On error only the loading state
        // is undone, letting the user submit again.
        ResponseResolver<CommonResponse> responseResolver = new ResponseResolver<CommonResponse>(launcher, false, true) {
            @Override
            public void onSuccess(CommonResponse commonResponse) {
                new AlertDialog.Builder(launcher)
                        .setMessage(commonResponse.getMessage())
                        .setListener(new AlertDialog.Listener() {
                            @Override
                            public void performPostAlertAction(int purpose, Bundle backpack) {
                                // The alert's purpose and backpack are ignored; any post-alert
                                // action leads back to sign-in.
                                returnToLogin();
                            }
                        })
                        .build()
                        .show();
                try {
                    submitButton.setText(Restring.getTranslatedString(launcher,R.string.done_capital_text));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(APIError error) {
                setLoading(false);
            }
        };

        CommonParams commonParams = new CommonParams.Builder()
                .add("email", Utils.getTrimmedText(emailField))
                .build();
        // enqueue makes the call asynchronous; the resolver callbacks above run after this method
        // has returned.
        RestClient.getApiInterface(launcher).fleetForgotPassword(commonParams.getParams()).enqueue(responseResolver);
    }

    /**
     * Method to validate the forgot password form.
     * Sends forgot password request
     */
    private void validateAndSubmit() {

        // Validation uses the trimmed text, so surrounding spaces do not make an address invalid.
        // On failure no request is sent and the field shows an error instead.
        if (Utils.isValidEmail(Utils.getTrimmedText(emailField))) {
            requestPasswordReset();
        } else {
            try {
                Utils.setFieldError(emailField, Restring.getTranslatedString(launcher, R.string.please_enter_valid_email_text));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast means the host must be a LauncherActivity; any other host fails here with a
        // ClassCastException.
        launcher = (LauncherActivity) context;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The identity check keeps a destroyed older fragment from clearing a newer instance that
        // has already replaced it.
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // View lookups and listeners are set up later, in onViewCreated.
        return inflater.inflate(R.layout.fragment_tkn_forgot_password, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initViews(view);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == submitButtonId) {
            AppManager.getInstance().logAnalyticsEvent("sign_in_forgot_password_submit");
            validateAndSubmit();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        try {
            // Prefills the argument email once per created view, so text typed earlier survives a
            // restart. A stored email that fails validation prefills an empty field. With no arguments this
            // throws, the catch swallows it, and neither text nor hint is set.
            String email = getArguments().getString("email", "");
            if (prefillEmail) {
                emailField.setText(Utils.nullToEmpty(Utils.isValidEmail(email) ? email : ""));
                prefillEmail = false;
            }
            emailField.setHint(Restring.getTranslatedString(launcher, R.string.email));
            Utils.moveCursorToEnd(emailField);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Changes from forgot password screen to login screen
     */
    private void returnToLogin() {
        // Hands this fragment to the activity, which switches to the sign-in screen.
        launcher.showSignInScreen2(ForgotPasswordFragment.this, false);
    }

    public static void setInstance(Fragment instance1) {
        // The cast throws ClassCastException for any other fragment type; null clears the shared
        // instance.
        instance = (ForgotPasswordFragment) instance1;
    }

    private void setTexts(View view) {
        try {
            ((TextView) view.findViewById(R.id.tvInformationText)).setText(Restring.getTranslatedString(launcher, R.string.enter_your_forgot_password_information));
            ((TextView) view.findViewById(R.id.tvForgotPasswordText)).setText(Restring.getTranslatedString(launcher, R.string.forgot_password));
            submitButton.setText(Restring.getTranslatedString(launcher, R.string.submit));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDialogDismissed(int requestCode, Bundle backpack) {

    }

    @Override
    public void onRetryRequested(int requestCode, Bundle backpack) {
        // Only request code 606 resends the reset request; other retry codes are ignored.
        if (requestCode == 606) {
            requestPasswordReset();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Done on the keyboard acts like tapping Submit, including its analytics event, but only
        // while not loading. Returning false lets the default handling run as well.
        if (actionId == EditorInfo.IME_ACTION_DONE && submitButton.isClickable()) {
            submitButton.performClick();
        }
        return false;
    }
}
