/*
 * Collects a fleet's first and last name, email, phone with a dial code, and password, checks them
 * locally, and posts them to the fleet sign-up endpoint. onCreate binds the views, sets up the
 * country picker with the SIM's dial code as the default, and wires the click listeners, password
 * toggles and hint texts. onClick routes each tap by view id to the image chooser, the country
 * picker, the terms, back navigation, or validateForm. validateForm calls signUp only when every
 * check passes. signUp first gates on connectivity and Play Services, then locks the submit
 * controls until the request answers. On success it stores the access token, marks the app as
 * signed up and opens OTPActivity with the returned fleet info; on failure it unlocks the
 * controls.
 */
package obvalin.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.mukesh.countrypicker.Country;
import com.mukesh.countrypicker.CountryPicker;
import com.mukesh.countrypicker.CountryPickerListener;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;

import obvalin.agent.sdk.R;
import obvalin.appdata.Constants;
import obvalin.appdata.Dependencies;
import obvalin.appdata.Restring;
import obvalin.dialog.OptionsDialog;
import obvalin.model.FleetInfo;
import obvalin.model.UniversalPojo;
import obvalin.plugin.CircleTransform;
import obvalin.plugin.MaterialEditText;
import obvalin.retrofit2.APIError;
import obvalin.retrofit2.CommonParams;
import obvalin.retrofit2.CommonResponse;
import obvalin.retrofit2.ResponseResolver;
import obvalin.retrofit2.RestClient;
import obvalin.structure.BaseActivity;
import obvalin.utility.ImageUtils;
import obvalin.utility.Log;
import obvalin.utility.NetworkUtils;
import obvalin.utility.Transition;
import obvalin.utility.Utils;
import obvalin.utility.ViewUtils;

/**
 * This class is responsible to signup a fleet.
 */
public final class SignUpActivity extends BaseActivity implements View.OnClickListener, CountryPickerListener,TextView.OnEditorActionListener {
    /**
     * View ids kept as fields so onClick and onCreate can compare and look up the same ids in one
     * place.
     */
    private final int signInViewId = R.id.tvSignIn;
    private final int profileLayoutId = R.id.profileRl;
    private final int signUpButtonId = R.id.btnSignUp;
    private final int countryCodeLayoutId = R.id.rlCountryCode;
    private final String tag = SignUpActivity.class.getName();
    private ImageUtils imageUtils;
    private TextView signInText, countryCodeText;
    private MaterialEditText firstNameField, lastNameField, emailField, phoneField, passwordField, confirmPasswordField;
    private Button signUpButton;
    private ImageView profileImage;
    private CountryPicker countryPicker;
    /**
     * Holds the result of the latest evaluateLoginStatus call; signUp assigns it and reads it
     * straight back.
     */
    private Constants.LoginStatus loginStatus;
    /**
     * False means the password field is masked; each tap on the field flips this and the field's
     * input type together.
     */
    private boolean passwordVisible = false;
    private boolean confirmPasswordVisible = false;

    /**
     * Checks run in a fixed order and the first failure returns, so only one error shows at a
     * time. The length check comes before the match check, so a mismatch is reported only once the
     * password has at least 6 characters; "abc12" fails on length, "abc123" passes it.
     */
    private void validateForm() {
        // Returns early when Utils.hasEmptyFields reports that any of the six fields is empty.
        if (Utils.hasEmptyFields(firstNameField, lastNameField,  emailField, phoneField, passwordField, confirmPasswordField)) {
            return;
        }
        if (!Utils.isValidEmail(Utils.getEditTextValue(emailField))) {
            Utils.showFieldError(emailField, Restring.getString(this, R.string.please_enter_valid_email_text));
            return;
        }
        // Reads the phone field's text directly rather than through Utils.getEditTextValue.
        if (!Utils.isValidPhone(phoneField.getText().toString())) {
            Utils.showFieldError(phoneField, Restring.getString(this, R.string.invalid_phone_number));
            return;
        }
        if (Utils.getEditTextValue(passwordField).length() < 6) {
            Utils.showFieldError(passwordField, Restring.getString(this, R.string.password_too_short));
            return;
        }
        if(!Utils.getEditTextValue(passwordField).equals(Utils.getEditTextValue(confirmPasswordField))){
            Utils.showFieldError(confirmPasswordField, Restring.getString(this, R.string.password_not_match));
            return;
        }
        signUp();
    }

    /**
     * {@link #evaluateLoginStatus()}
     */
    private boolean checkPlayServices() {
        // Returns false whenever Play Services is not available, whether or not the user can
        // resolve it, so signUp sends nothing.
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                // A resolvable problem gets the platform's resolution dialog with request code
                // 16061; otherwise only a toast is shown.
                googleAPI.getErrorDialog(this, result, 16061).show();
            } else {
                Utils.showToast(this, Restring.getString(this, R.string.error_device_not_supported), 0);
            }
            return false;
        }
        return true;
    }

    /**
     * {@link #onActivityResult(int, int, Intent)}
     */
    private void updateProfileImage() {
        // A null path means no picture could be read, so the user gets a snackbar and the image
        // view is left unchanged.
        String path = imageUtils.getImagePath();
        if (path == null) {
            Utils.showSnackbarOn(this, Restring.getString(this, R.string.could_not_read_from_source_text), findViewById(R.id.rlParent), 0);
            return;
        }
        // Loads the file into the profile view with a circular crop, showing the placeholder until
        // the load finishes.
        Picasso.get().load(new File(path)).transform(new CircleTransform()).placeholder(R.mipmap.tkn_profile_placeholder).into(profileImage);
    }

    /**
     * {@link #signUp()}
     * @return login status: returns SUCCESS if there's not issues with the config else one of
     * the error status.
     */
    private Constants.LoginStatus evaluateLoginStatus() {
        Log.debug(tag, "evaluateLoginStatus");
        // Returns NO_INTERNET at once without waiting for the dialog; Retry calls signUp again,
        // which runs this whole check again, and Cancel does nothing.
        if (!NetworkUtils.isConnected(this)) {
            new OptionsDialog.Builder(this).message(Constants.StatusDescription.NO_INTERNET.getMessage(this)).positiveButton(R.string.retry_text).negativeButton(R.string.cancel_text).listener(new OptionsDialog.Listener() {
                @Override
                public void performNegativeAction(int id, Bundle bundle) {}

                @Override
                public void performPositiveAction(int id, Bundle bundle) {
                    signUp();
                }
            }).build().show();
            return Constants.LoginStatus.NO_INTERNET;
        } else if (!checkPlayServices()) {
            // Config status is PLAY_SERVICES_UNAVAILABLE.
            return Constants.LoginStatus.PLAY_SERVICES_UNAVAILABLE;
        } else {
            // Config status is SUCCESS.
            return Constants.LoginStatus.SUCCESS;
        }
    }

    /**
     * {@link #onCreate(Bundle)}
     * @param text text to colored
     * @param color set color to the text
     * @return colored spannable string
     */
    private static Spannable createColoredText(String text, @ColorInt int color){
        SpannableString linkedText = new SpannableString(text);
        // The span covers the whole string, from 0 to its length. For an empty string it covers 0
        // to 0. Exclusive bounds mean that text typed at either edge is not colored.
        linkedText.setSpan(new ForegroundColorSpan(color), 0, linkedText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return linkedText;
    }

    private void signUp() {
        Utils.hideKeyboard(this);
        // Any status other than SUCCESS has already shown its dialog or toast inside
        // evaluateLoginStatus, so nothing more happens here.
        loginStatus = evaluateLoginStatus();
        if (loginStatus == Constants.LoginStatus.SUCCESS) {
            signUpButton.setText(Restring.getString(this, R.string.signing_up));
            // Making the button unclickable blocks a second submit while the request is in flight;
            // onEditorAction checks the same flag, so the Done key is blocked too.
            signUpButton.setClickable(false);
            signInText.setEnabled(false);
            // name joins the two fields with one space, so "Ana" and "Ruiz" give "Ana Ruiz".
            // country_code is the dial code shown in countryCodeText, such as "+1".
            CommonParams commonParams = new CommonParams.Builder().add("name", Utils.getEditTextValue(firstNameField)+ " " + Utils.getEditTextValue(lastNameField))
                    .add("first_name",Utils.getEditTextValue(firstNameField))
                    .add("last_name", Utils.getEditTextValue(lastNameField))
                    .add("phone", Utils.getEditTextValue(phoneField))
                    .add("email", Utils.getEditTextValue(emailField))
                    .add("device_type", Dependencies.getDeviceType(this))
                    .add("country_code", Utils.getTextViewValue(countryCodeText))
                    .add("password",Utils.getEditTextValue(passwordField))
                    .add("device_token", Dependencies.getDeviceToken(this)).build();
            RestClient.getApiInterface(this).fleetSignUp(commonParams.getMap())
                    .enqueue(new ResponseResolver<CommonResponse>(this, false, true) {

                @Override
                public void failure(APIError error) {
                    // Undoes exactly what signUp changed before the call: the button label, its
                    // clickability, and the sign-in link.
                    signUpButton.setText(Restring.getString(SignUpActivity.this, R.string.sign_up));
                    signUpButton.setClickable(true);
                    signInText.setEnabled(true);
                }

                @Override
                public void success(CommonResponse commonResponse) {
                    // Converts the generic response into UniversalPojo to get the access token and
                    // fleet info.
                    UniversalPojo pojo = commonResponse.toResponseModel(UniversalPojo.class);
                    Dependencies.setAccessToken(SignUpActivity.this,pojo.getAccessToken());
                    // The token and the signed-up flag are stored before moving to OTPActivity.
                    getAppManager().setSignedUp(SignUpActivity.this,true);
                    getAppManager().logEvent("signup_completed");
                    Bundle bundle = new Bundle();
                    bundle.putParcelable(FleetInfo.class.getName(),pojo.getFleetInfo());
                    // The fleet info is passed under the class name of FleetInfo as the bundle
                    // key.
                    Transition.startActivity(SignUpActivity.this,OTPActivity.class,bundle);
                    // finishAffinity finishes this activity and the ones below it in the task, so
                    // Back from the OTP screen does not come back here.
                    finishAffinity();
                }
            });
        }
    }

    /**
     * Needs every field and signUpButton already bound, which is why onCreate calls it last.
     */
    private void setHintTexts(){
        ((TextView)findViewById(R.id.tvSignInText)).setText(Restring.getString(this,R.string.sign_up_heading));
        firstNameField.setHint(Restring.getString(this,R.string.first_name));
        lastNameField.setHint(Restring.getString(this,R.string.last_name));
        emailField.setHint(Restring.getString(this,R.string.your_email));
        phoneField.setHint(Restring.getString(this,R.string.your_phone));
        passwordField.setHint(Restring.getString(this,R.string.password_hint));
        confirmPasswordField.setHint(Restring.getString(this,R.string.confirm_password_text));

        firstNameField.setFloatingLabelText(Restring.getString(this,R.string.first_name));
        lastNameField.setFloatingLabelText(Restring.getString(this,R.string.last_name));
        emailField.setFloatingLabelText(Restring.getString(this,R.string.your_email));
        phoneField.setFloatingLabelText(Restring.getString(this,R.string.your_phone));
        passwordField.setFloatingLabelText(Restring.getString(this,R.string.password_hint));
        confirmPasswordField.setFloatingLabelText(Restring.getString(this,R.string.confirm_password_text));
        signUpButton.setText(Restring.getString(this, R.string.sign_up));
    }

    @Override
    public void onSelectCountry(String name, String code, String dialCode, int flagDrawableResID) {
        // Only the dial code is kept; the country name, code and flag are ignored.
        countryCodeText.setText(dialCode);
        Utils.hideKeyboardFrom(this, countryCodeText);
        countryPicker.dismiss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored. 301 is the code set in onClick before choosing
        // an image; 302 loads the picture from the returned URI first.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 301: {
                    updateProfileImage();
                    getAppManager().logEvent("profile_image_camera");
                    break;
                }
                case 302: {
                    // If loading from the URI throws, the error is printed and a snackbar is shown;
                    // the picture and the analytics event are skipped.
                    try {
                        // Copies the picked content URI into imageUtils so updateProfileImage can
                        // read a file path from it.
                        imageUtils.loadFromUri(data.getData());
                        updateProfileImage();
                        getAppManager().logEvent("profile_image_gallery");
                    } catch (IOException e) {
                        e.printStackTrace();
                        Utils.showSnackbarOn(this, Restring.getString(this, R.string.could_not_read_from_source_text), findViewById(R.id.rlParent), 0);
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        if (id == profileLayoutId) {
            Utils.hideKeyboard(this);
            // The request code is set before chooseImage so that the result comes back to the 301
            // case in onActivityResult.
            imageUtils.requestCode = 301;
            imageUtils.chooseImage();
        } else if (id == signInViewId) {
            navigateBack();
        } else if (id == signUpButtonId) {
            validateForm();
        } else if (id == R.id.tvTAndC){
            Utils.showTermsAndConditions(this,Restring.getString(this, R.string.t_and_c));
        } else if (id == countryCodeLayoutId) {
            Utils.hideKeyboardFrom(this,countryCodeText);
            // The picker is already built in onCreate, so this only builds it again if that
            // reference is null.
            if (countryPicker == null) {
                countryPicker = CountryPicker.newInstance(getString(R.string.select_country));
                countryPicker.setCountriesList(Utils.getCountryList());
                countryPicker.setListener(this);
            }
            countryPicker.show(getSupportFragmentManager(), "COUNTRY_PICKER");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tkn_signup);
        emailField = (MaterialEditText) findViewById(R.id.metEmail);
        profileImage = (ImageView) findViewById(R.id.profileImg);
        countryCodeText = (TextView) findViewById(R.id.tvCountryCode);
        // Built up front with the shared country list, and this activity is set as its listener,
        // so onSelectCountry receives the choice.
        countryPicker = CountryPicker.newInstance(getString(R.string.select_country));
        countryPicker.setCountriesList(Utils.getCountryList());
        countryPicker.setListener(this);
        Country country = Country.getCountryFromSIM(this);
        // Falls back to "+1" when no country can be read from the SIM.
        countryCodeText.setText(country != null ? country.getDialCode() : "+1");
        phoneField = (MaterialEditText) findViewById(R.id.metPhone);
        passwordField = (MaterialEditText) findViewById(R.id.metPassword);
        RelativeLayout pictureLayout = (RelativeLayout) findViewById(profileLayoutId);
        confirmPasswordField = (MaterialEditText)findViewById(R.id.metConfirmPassword);
        firstNameField = (MaterialEditText) findViewById(R.id.metFirstName);
        lastNameField = (MaterialEditText) findViewById(R.id.metLastName);
        imageUtils = new ImageUtils(this);
        // Lets the keyboard's Done action on the last field submit the form through
        // onEditorAction.
        confirmPasswordField.setOnEditorActionListener(this);
        TextView termsTV = (TextView)findViewById(R.id.tvTAndC);
        // Appends a grey prompt, a space, and the accent-colored terms label to whatever text the
        // layout already holds.
        termsTV.append(createColoredText(Restring.getString(this, R.string.read_and_accept), ContextCompat.getColor(this, R.color.black_30)));
        termsTV.append(" ");
        termsTV.append(createColoredText(Restring.getString(this, R.string.t_and_c), ContextCompat.getColor(this, R.color.accent)));
        signInText = (TextView) findViewById(signInViewId);
        // The sign-in link gets the same two-color treatment, with a leading space on the accent
        // part.
        signInText.append(createColoredText(Restring.getString(this, R.string.have_an_account), ContextCompat.getColor(this, R.color.black_30)));
        signInText.append(createColoredText(" "+Restring.getString(this, R.string.sign_in), ContextCompat.getColor(this, R.color.accent)));
        signUpButton = (Button) findViewById(signUpButtonId);
        // On API 21 and 22 only, the country code row gets a top padding of 8 pixels, since
        // setPadding takes pixels.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
            ((LinearLayout) findViewById(countryCodeLayoutId)).setPadding(0, 8, 0, 0);
        }
        // Listeners are attached only after every view above has been bound.
        Utils.setOnClickListeners(this, signInText, signUpButton,termsTV, findViewById(countryCodeLayoutId), pictureLayout);
        setupPasswordToggle();
        setupConfirmPasswordToggle();
        setHintTexts();
    }

    private void navigateBack() {
        Transition.exit(this);
    }

    /**
     * Toggle password visibility and handle drawable start change
     */
    private void setupPasswordToggle(){
        // The listener covers the whole field, so any tap on it toggles visibility, not just a tap
        // on the icon.
        passwordField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When visible, the field goes back to masked with the show icon; when masked, it
                // switches to plain text with the hide icon.
                if(passwordVisible){
                    passwordVisible = false;
                    ViewUtils.setCompoundDrawables(0,0, R.drawable.ic_password_show,0,passwordField);
                    passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    passwordVisible = true;
                    ViewUtils.setCompoundDrawables(0,0, R.drawable.ic_password_hide,0,passwordField);
                    passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_NORMAL);
                }

                // Moves the cursor back to the end of the text after the input type changes.
                passwordField.setSelection(passwordField.getText().length());
            }
        });
    }

    /**
     * Toggle confirm password visibility and handle drawable start change
     */
    private void setupConfirmPasswordToggle(){
        // Works like setupPasswordToggle but uses its own flag, so the two fields toggle
        // independently.
        confirmPasswordField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(confirmPasswordVisible){
                    confirmPasswordVisible = false;
                    ViewUtils.setCompoundDrawables(0,0, R.drawable.ic_password_show,0,confirmPasswordField);
                    confirmPasswordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    confirmPasswordVisible = true;
                    ViewUtils.setCompoundDrawables(0,0, R.drawable.ic_password_hide,0,confirmPasswordField);
                    confirmPasswordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_NORMAL);
                }
                // Keeps the cursor at the end of the text after the input type switch.
                confirmPasswordField.setSelection(confirmPasswordField.getText().length());
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back does the same as tapping the sign-in link: it leaves through Transition.exit.
        navigateBack();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Submits only on Done and only while the button is clickable, so a request already in
        // flight is not sent again. Returning false leaves the default editor handling in place.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            if (signUpButton.isClickable()) {
                signUpButton.performClick();
            }
        }
        return false;
    }
}
