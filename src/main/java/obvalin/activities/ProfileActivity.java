/*
 * Shows the signed-in fleet profile and lets the user edit it, change the password, pick a team
 * and upload a profile picture. setContentLayout binds views, wires listeners and fills labels and
 * subscription rows; initContent then loads fleetInfo and fills the fields from it, and it depends
 * on the views bindViews assigns. Tapping Edit switches to edit mode, and Done (or the keyboard's
 * Done action) runs saveProfile, which validates the input, posts it and returns to view mode.
 * Image picks come back through onActivityResult into loadProfileImage, which shows the image and
 * uploads it. The saving flag, set by both the save and the upload requests, stops
 * finishWithResult from leaving until the request answers; leaving hands fleetInfo back to the
 * caller.
 */
package obvalin.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import obvalin.agent.sdk.R;
import obvalin.appdata.AccessControl;
import obvalin.appdata.AppManager;
import obvalin.appdata.Dependencies;
import obvalin.appdata.Restring;
import obvalin.dialog.OptionsDialog;
import obvalin.model.FleetInfo;
import obvalin.model.SignupTemplateData;
import obvalin.model.SubscriptionPlan;
import obvalin.model.UniversalPojo;
import obvalin.plugin.CircleTransform;
import obvalin.plugin.MaterialEditText;
import obvalin.retrofit2.APIError;
import obvalin.retrofit2.CommonParams;
import obvalin.retrofit2.CommonResponse;
import obvalin.retrofit2.MultipartParams;
import obvalin.retrofit2.ResponseResolver;
import obvalin.retrofit2.RestClient;
import obvalin.structure.BaseActivity;
import obvalin.utility.DateUtils;
import obvalin.utility.ImageUtils;
import obvalin.utility.Transition;
import obvalin.utility.Utils;
import obvalin.utility.ViewUtils;

@SuppressWarnings("FieldCanBeLocal")
public final class ProfileActivity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener {
    /**
     * Compared with the clicked view's id in onClick, which is why it is held as a field rather
     * than inlined.
     */
    private final int backButtonId = R.id.llBack;
    private final int logoutButtonId = R.id.tvLogout;

    private LinearLayout newPasswordLayout;
    private LinearLayout retypePasswordLayout;
    private LinearLayout editLayout;

    private TextView cancelLabel;
    private RelativeLayout profileEditLayout;
    private Button doneButton;
    private ImageView profileImage;
    ProgressBar loadingSpinner;
    private MaterialEditText nameInput;
    private MaterialEditText emailInput;
    private MaterialEditText passwordInput;
    private MaterialEditText phoneInput;
    private MaterialEditText newPasswordInput;
    private MaterialEditText retypePasswordInput;
    /**
     * True while the current-password field shows plain text; the click toggle flips it, and
     * showEditMode resets it to false so it matches the masked input type and the show icon set
     * there.
     */
    private boolean passwordVisible = false;
    private boolean newPasswordVisible = false;
    private boolean retypePasswordVisible = false;
    private TextView contactAdminLabel;
    private TextView logoutLabel;
    private RelativeLayout profileLayout;
    private TextView accountDetailsLabel;
    /**
     * The profile model this screen reads and edits. It is written back by saveProfile and
     * uploadProfilePic2, stored in onSaveInstanceState, replaced on result 530 and returned to the
     * caller by finishWithResult.
     */
    FleetInfo fleetInfo;
    /**
     * Set to true when a profile save or image upload starts and back to false in that request's
     * success or error callback; while true, finishWithResult stays on the screen and shows a wait
     * message.
     */
    boolean saving;
    private ScrollView scrollView;
    private RelativeLayout signupDetailsLayout;

    private ImageUtils imageUtils;
    private LinearLayout teamsLayout;
    private MaterialEditText teamInput;
    private Spinner teamSpinner;
    private ImageView lockUserIcon;
    private ImageView lockPhoneIcon;
    private ImageView lockPasswordIcon;
    private ImageView userIcon;
    private ImageView phoneIcon;
    private ImageView passwordIcon;
    private ImageView teamIcon;
    private ImageView lockTeamIcon;


    /**
     * Reads the temp image prepared by ImageUtils for both camera and gallery results. When a path
     * comes back, the image is drawn as a circle over the placeholder and the upload starts at
     * once, without waiting for Picasso. A null path means nothing was read, so only a snackbar is
     * shown and nothing is uploaded.
     */
    private void loadProfileImage() {
        String path = imageUtils.processTempImage();
        if (path != null) {
            Picasso.get()
                    .load(new File(path))
                    .transform(new CircleTransform())
                    .placeholder(R.mipmap.tkn_profile_placeholder)
                    .into(profileImage, new Callback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError(Exception e) {
                        }
                    });
            // The upload runs beside the display request, so a failed Picasso load (its callback
            // does nothing) does not stop the file from being sent.
            uploadProfilePic2(path);
        } else {
            Utils.showSnackbarOn(this, Restring.getTranslatedString(this, R.string
                            .could_not_read_from_source_text), findViewById(R.id.rlParent),
                    0);
        }
    }

    /**
     * Requests the team tags with the user's access token and passes the parsed UniversalPojo to
     * populateTeams. Errors are ignored, so the spinner keeps no adapter and the team field keeps
     * the name initContent put in it.
     */
    private void loadTeams() {
        CommonParams commonParams = new CommonParams.Builder().add("access_token", Dependencies.getAccessToken(this)).build();
        RestClient.getApiInterface(this).getTeamTagsOnSignup(commonParams.getParams()).enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
            @Override
            public void onSuccess(final CommonResponse commonResponse) {
                UniversalPojo universalPojo = (UniversalPojo) commonResponse.toResponseModel(UniversalPojo.class);
                populateTeams(universalPojo);
            }

            @Override
            public void onError(APIError error) {
            }
        });
    }

    /**
     * Assigns every view field this activity uses; setContentLayout calls it before any other
     * setup, because all later methods dereference these fields. The ImageUtils helper is also
     * created here, bound to this activity.
     */
    private void bindViews() {
        imageUtils = new ImageUtils(this);
        cancelLabel = findViewById(R.id.tvCancel);
        profileEditLayout = findViewById(R.id.rlProfileEdit);
        profileImage = findViewById(R.id.profileImg);
        loadingSpinner = findViewById(R.id.loading_spinner);
        contactAdminLabel = findViewById(R.id.tvContactAdmin);
        accountDetailsLabel = findViewById(R.id.tvAccountDetails);
        newPasswordLayout = findViewById(R.id.llNewPassword);
        retypePasswordLayout = findViewById(R.id.llRetypePassword);
        nameInput = findViewById(R.id.metName);
        emailInput = findViewById(R.id.metEmail);
        passwordInput = findViewById(R.id.metPassword);
        phoneInput = findViewById(R.id.metPhone);
        newPasswordInput = findViewById(R.id.metNewPassword);
        retypePasswordInput = findViewById(R.id.metRetypePassword);
        doneButton = findViewById(R.id.btnDoneEditing);
        editLayout = findViewById(R.id.llEdit);

        lockUserIcon = (ImageView) findViewById(R.id.imgRightLockUser);
        lockPasswordIcon = (ImageView) findViewById(R.id.imgRightLockPassword);
        lockPhoneIcon = (ImageView) findViewById(R.id.imgRightLockPhone);

        passwordIcon = (ImageView) findViewById(R.id.imgLeftPassword);
        phoneIcon = (ImageView) findViewById(R.id.imgLeftPhone);
        userIcon = (ImageView) findViewById(R.id.imgLeftUser);


        scrollView = findViewById(R.id.scrollProfile);
        signupDetailsLayout = findViewById(R.id.rlSignupdetails);
        cancelLabel = findViewById(R.id.tvCancel);
        loadingSpinner = findViewById(R.id.loading_spinner);
        profileLayout = findViewById(R.id.profileRl);
        logoutLabel = findViewById(R.id.tvLogout);


        accountDetailsLabel = findViewById(R.id.tvAccountDetails);
        newPasswordLayout = findViewById(R.id.llNewPassword);
        retypePasswordLayout = findViewById(R.id.llRetypePassword);
        teamsLayout = (LinearLayout) findViewById(R.id.llTeams);
        teamInput = (MaterialEditText) findViewById(R.id.metTeam);
        teamSpinner = (Spinner) findViewById(R.id.spnTeams);
        lockTeamIcon = (ImageView) findViewById(R.id.imgRightLockTeam);
        teamIcon = (ImageView) findViewById(R.id.imgLeftTeam);
    }

    /**
     * Used by both the back arrow and the system back key. While a save or upload is running it
     * only shows a snackbar and stays. Otherwise it returns RESULT_OK with fleetInfo parcelled
     * under the FleetInfo class name, the same key initContent reads, so the caller gets any
     * profile changes made here.
     */
    private void finishWithResult() {
        if (saving) {
            Utils.showSnackbarOn(this, Restring.getTranslatedString(this, R.string.please_wait_while_updating_data_text),
                    profileImage, 2);
        } else {
            Utils.hideKeyboard(this);
            Bundle bundle = new Bundle();
            bundle.putParcelable(FleetInfo.class.getName(), fleetInfo);
            setResult(Activity.RESULT_OK, new Intent().putExtras(bundle));
            Transition.exit(this);
        }
    }

    /**
     * Puts the form into read-only mode: lock icons shown, edit controls hidden, inputs not
     * focusable and the password masked with sample text rather than the real value. The name and
     * phone fields are reloaded from fleetInfo, which throws away unsaved edits after a cancel and
     * shows the stored values after a successful save.
     */
    private void showViewMode() {
        ViewUtils.show(editLayout, lockPhoneIcon, lockPasswordIcon, lockUserIcon, lockTeamIcon);
        ViewUtils.hide(cancelLabel, newPasswordLayout, retypePasswordLayout, doneButton);
        ViewUtils.setFocusable(false, nameInput, phoneInput, passwordInput);
        ViewUtils.setDrawables(0, 0, 0, 0, passwordInput);
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        accountDetailsLabel.setText(Restring.getTranslatedString(this, R.string.account_details));
        Utils.hideKeyboard(this);
        setViewModeIcons();
        passwordInput.setHint(Restring.getTranslatedString(this, R.string.password_hint));
        // A placeholder value fills the password field while viewing; showEditMode clears it so
        // that saveProfile does not read it as a password change.
        passwordInput.setText(Restring.getTranslatedString(this, R.string.sample_password));

        nameInput.clearFocus();
        phoneInput.clearFocus();
        passwordInput.clearFocus();


        teamInput.setEnabled(false);
        teamInput.setFloatingLabelText(Restring.getTranslatedString(this, R.string.team));
        // The phone field is filled from fleetInfo.getEmail() here, as in initContent, and
        // saveProfile compares the phone against that same getter, so all three places must stay
        // in step.
        if (fleetInfo != null) {
            nameInput.setText(fleetInfo.getTagline());
            phoneInput.setText(fleetInfo.getEmail());
        }

        // Returns the scroll position to the top, so the header and the Edit row are visible again
        // after leaving edit mode.
        scrollView.smoothScrollTo(0, 0);
    }

    /**
     * Reverses showViewMode: hides the locks and the Edit row, shows the new-password rows and
     * Done, makes the inputs focusable and adds the show-password icon to all three password
     * fields. The three password fields are emptied, so saveProfile treats all three being empty
     * as no password change.
     */
    private void showEditMode() {
        cancelLabel.setVisibility(View.VISIBLE);
        ViewUtils.hide(lockPhoneIcon, lockPasswordIcon, lockUserIcon, lockTeamIcon, editLayout);
        ViewUtils.show(newPasswordLayout, retypePasswordLayout, doneButton);
        ViewUtils.setFocusable(true, nameInput, phoneInput, passwordInput);

        ViewUtils.setDrawables(0, 0, R.drawable.ic_password_show, 0, passwordInput, newPasswordInput, retypePasswordInput);
        ViewUtils.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, passwordInput, newPasswordInput, retypePasswordInput);
        // All three visibility flags go back to false to match the masked input type set just
        // above; otherwise the next tap on a field would flip it the wrong way.
        passwordVisible = false;
        retypePasswordVisible = false;
        newPasswordVisible = false;
        nameInput.requestFocus();
        passwordInput.setHint(Restring.getTranslatedString(this, R.string.current_password));
        passwordInput.setText("");
        newPasswordInput.setText("");
        retypePasswordInput.setText("");


        // The team field accepts clicks only while enabled, so the spinner can be opened from it
        // only in edit mode.
        teamInput.setEnabled(true);
        teamInput.setFloatingLabelText(Restring.getTranslatedString(this, R.string.select_your_team));


        accountDetailsLabel.setText(Restring.getTranslatedString(this, R.string.edit));
        accountDetailsLabel.setText(Restring.getTranslatedString(this, R.string.edit_account_details));


        nameInput.requestFocus();
        Utils.showKeyboard(this, nameInput);

        setEditModeIcons();
    }

    /**
     * Does nothing when no access rules are loaded, which leaves the layout defaults in place.
     * With rules, a user who may not edit the picture loses the tap target and the camera badge,
     * and the Edit row is hidden unless profile editing is allowed.
     */
    private void applyAccessControl() {
        if (AccessControl.getAccessRules(this) != null) {
            if (!AccessControl.canEditProfileImage(this)) {
                profileLayout.setClickable(false);
                profileEditLayout.setVisibility(View.GONE);
            }

            editLayout.setVisibility(AccessControl.canEditProfile(this)
                    ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Uses the full-colour field icons for edit mode; setViewModeIcons switches back to the light
     * variants.
     */
    private void setEditModeIcons() {
        phoneIcon.setImageResource(R.drawable.ic_phone);
        userIcon.setImageResource(R.drawable.ic_user);
        passwordIcon.setImageResource(R.drawable.ic_icon_lock_field);
        teamIcon.setImageResource(R.drawable.team_icon);
    }

    /**
     * Sets both the floating label and the hint of each field to the same translated text, so the
     * label stays the same whether a field is empty or filled.
     */
    private void setFloatingLabels() {
        nameInput.setFloatingLabelText(Restring.getTranslatedString(this, R.string.username_text));
        phoneInput.setFloatingLabelText(Restring.getTranslatedString(this, R.string.phone));
        emailInput.setFloatingLabelText(Restring.getTranslatedString(this, R.string.email));
        passwordInput.setFloatingLabelText(Restring.getTranslatedString(this, R.string.password_hint));
        newPasswordInput.setFloatingLabelText(Restring.getTranslatedString(this, R.string.new_password));
        retypePasswordInput.setFloatingLabelText(Restring.getTranslatedString(this, R.string.retype_new_password));

        nameInput.setHint(Restring.getTranslatedString(this, R.string.username_text));
        phoneInput.setHint(Restring.getTranslatedString(this, R.string.phone));
        emailInput.setHint(Restring.getTranslatedString(this, R.string.email));
        passwordInput.setHint(Restring.getTranslatedString(this, R.string.password_hint));
        newPasswordInput.setHint(Restring.getTranslatedString(this, R.string.new_password));
        retypePasswordInput.setHint(Restring.getTranslatedString(this, R.string.retype_new_password));

        doneButton.setText(Restring.getTranslatedString(this, R.string.save));
    }

    /**
     * Uses the light icon variants that show the fields are read-only; showViewMode calls it.
     */
    private void setViewModeIcons() {
        phoneIcon.setImageResource(R.drawable.ic_phone_light);
        userIcon.setImageResource(R.drawable.ic_user_light);
        passwordIcon.setImageResource(R.drawable.ic_icon_lock_field_light);
        teamIcon.setImageResource(R.drawable.team_icon_light);
    }

    /**
     * Starts with no drawable on the current-password field; showEditMode adds the show icon when
     * editing begins. Each tap on the field swaps between masked and plain text, and the icon
     * shows what the next tap will do.
     */
    private void setPasswordToggle() {
        ViewUtils.setDrawables(0, 0, 0, 0, passwordInput);
        passwordInput.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (passwordVisible) {
                            passwordVisible = false;
                            ViewUtils.setDrawables(0, 0, R.drawable.ic_password_show, 0, passwordInput);
                            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        } else {
                            passwordVisible = true;
                            ViewUtils.setDrawables(0, 0, R.drawable.ic_password_hide, 0, passwordInput);
                            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT);
                        }
                        // Changing the input type can move the cursor, so it is put back at the
                        // end of the text.
                        passwordInput.setSelection(passwordInput.getText().length());
                    }
                });
    }

    /**
     * Fills the static labels with translated strings through Restring rather than straight from
     * the layout, so the labels follow the app's chosen language.
     */
    private void setLabels() {
        ((TextView) findViewById(R.id.tvProfileTitle)).setText(Restring.getTranslatedString(this, R.string.my_profile));
        ((TextView) findViewById(R.id.tvEditLabel)).setText(Restring.getTranslatedString(this, R.string.edit));
        logoutLabel.setText(Restring.getTranslatedString(this, R.string.logout));
        contactAdminLabel.setText(Restring.getTranslatedString(this, R.string.please_contact_system_administrator_to_update_your_profile_picture));
        cancelLabel.setText(Restring.getTranslatedString(this, R.string.cancel));
        ((TextView) findViewById(R.id.tvAdditionalInfo)).setText(Restring.getTranslatedString(this, R.string.additional_info));
        accountDetailsLabel.setText(Restring.getTranslatedString(this, R.string.account_details));
    }

    /**
     * Reads the plan from the AppManager's fleet info rather than the fleetInfo field, which
     * initContent has not set yet when setContentLayout calls this. The section appears only when
     * a plan exists and getWalletLimit() returns 2, and each row inside is shown only when its
     * value is present.
     */
    private void showSubscriptionDetails() {
        SubscriptionPlan plan = getAppManager().getFleetInfo().getSubscriptionPlan();
        if (plan != null && getAppManager().getFleetInfo().getWalletLimit() == 2) {
            TextView textView = findViewById(R.id.tvSubscriptionLabel);
            textView.setVisibility(View.VISIBLE);
            textView.setText(Restring.getTranslatedString(this, R.string.subscription_details));

            long timeZone = Dependencies.getTimezoneOffsetMinutes();
            String dateFormat = Dependencies.getFormattedDate(ProfileActivity.this);
            Locale locale = Dependencies.getLocale(this);
            if (!Utils.isEmptyOrNull(plan.getStartDate()) && !Utils.isEmptyOrNull(plan.getEndDate())) {
                MaterialEditText etPlanValidity = findViewById(R.id.etPlanValidity);
                findViewById(R.id.llPlanValidity).setVisibility(View.VISIBLE);
                etPlanValidity.setFloatingLabelText(Restring.getTranslatedString(this, R.string.plan_validity));
                // When the two raw strings are equal they are shown unparsed. Otherwise both are
                // parsed with the device's timezone offset and formatted in the user's date format
                // and locale. If both format to the same text, for example two times on one day, a
                // single date is shown; otherwise the text is "start - end".
                if (plan.getStartDate().equals(plan.getEndDate())) {
                    etPlanValidity.setText(plan.getStartDate());
                } else {
                    Date startDate = DateUtils.getInstance().parseDate(plan.getStartDate(), timeZone, this);
                    Date endDate = DateUtils.getInstance().parseDate(plan.getEndDate(), timeZone, this);
                    String d1 = DateUtils.getInstance().formatDate(startDate, dateFormat, locale);
                    String d2 = DateUtils.getInstance().formatDate(endDate, dateFormat, locale);
                    if (d1.equals(d2)) {
                        etPlanValidity.setText(d1);
                    } else {
                        etPlanValidity.setText(String.format("%s - %s", d1, d2));
                    }
                }
            }
            if (plan.getTaskCount() != null) {
                MaterialEditText etTaskCount = findViewById(R.id.etTaskCount);
                // A task count of -1 is shown as the translated word for unlimited; any other
                // number appears as is, so 50 shows "50".
                if (plan.getTaskCount() == -1) {
                    etTaskCount.setText(Restring.getTranslatedString(this, R.string.unlimited));
                } else {
                    etTaskCount.setText(String.valueOf(plan.getTaskCount()));
                }
                String hint = Restring.getTranslatedString(this, R.string.max_number_of_tasks);
                // In the default language only, the English task word in the label is replaced
                // with the app's configured task term and a plural suffix is added. replaceAll
                // treats the task word as a regular expression.
                if (getAppManager().isDefaultLanguage(this)) {
                    hint = hint.replaceAll(getString(R.string.task_en), getAppManager().getTaskTerm(this)) + getString(R.string.s_word);
                }
                etTaskCount.setFloatingLabelText(hint);
                findViewById(R.id.llTaskCount).setVisibility(View.VISIBLE);
            }
            if (!Utils.isEmptyOrNull(plan.getPlanName())) {
                MaterialEditText etPlanName = findViewById(R.id.etPlanName);
                etPlanName.setText(plan.getPlanName());
                etPlanName.setFloatingLabelText(Restring.getTranslatedString(this, R.string.plan_name));
                findViewById(R.id.llPlanName).setVisibility(View.VISIBLE);
            }
            if (!Utils.isEmptyOrNull(plan.getDescription())) {
                MaterialEditText etPlanName = findViewById(R.id.etPlanDescription);
                etPlanName.setText(plan.getDescription());
                etPlanName.setFloatingLabelText(Restring.getTranslatedString(this, R.string.description));
                findViewById(R.id.llPlanDescription).setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Fills the spinner with the skills list from the response; choosing an entry copies its text
     * into the team field, which saveProfile later sends.
     */
    private void populateTeams(UniversalPojo universalPojo) {

        final ArrayList<String> teamList = universalPojo.getSkills();
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.layout_tkn_custom_field_drop_down_list_item, teamList);
        teamSpinner.setAdapter(adapter);
        teamSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                teamInput.setText(teamList.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });

        // Preselects the entry matching the current team name, ignoring case and surrounding
        // spaces. With no match the first entry is selected, and with duplicate matches the last
        // one wins because the loop keeps overwriting position. For example, a team " North "
        // against the list South, north selects index 1.
        int position = 0;
        for (int temTagPos = 0; temTagPos < teamList.size(); temTagPos++) {
            if (fleetInfo.getTeamName(this).trim().equalsIgnoreCase(teamList.get(temTagPos).trim())) {
                position = temTagPos;
            }
        }
        // Selecting a position also fires onItemSelected, which writes that entry into the team
        // field, so with no match the first team's name replaces the stored one in the field.
        teamSpinner.setSelection(position);
    }


    /**
     * Fetches the signup template for this fleet, with fleet_id taken from fleetInfo.getName()
     * through parseIntOrMinusOne. If the response has any fields, VerificationActivity is opened
     * for result 530 with fleetInfo (updated with the signup status), the fields, the template
     * name, a flag saying it came from this screen and the editable flag. onActivityResult then
     * takes the returned fleetInfo.
     */
    private void openSignupDetails() {
        CommonParams commonParams = new CommonParams.Builder()
                .add("fleet_access_token", Dependencies.getAccessToken(this))
                .add("fleet_id", Utils.parseIntOrMinusOne(fleetInfo.getName()))
                .add("mobile_device", 1)
                .build();

        RestClient.getApiInterface(this).viewSignupFleet(commonParams.getParams()).enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
            @Override
            public void onSuccess(final CommonResponse commonResponse) {
                SignupTemplateData signupTemplateData = (SignupTemplateData) commonResponse.toResponseModel(SignupTemplateData.class);
                if (registeredFields(signupTemplateData)) {
                    Bundle bundle = new Bundle();
                    fleetInfo.setSignupStatus(signupTemplateData.getSignupStatus());
                    bundle.putParcelable(FleetInfo.class.getName(), fleetInfo);
                    bundle.putParcelableArrayList(UniversalPojo.class.getName(), signupTemplateData.getFields());
                    bundle.putString(SignupTemplateData.class.getName(), signupTemplateData.getTemplateName());
                    bundle.putBoolean(ProfileActivity.class.getName(), true);
                    bundle.putBoolean("is_editable", signupTemplateData.isEditable());
                    Transition.openForResult(ProfileActivity.this, VerificationActivity.class,
                            530, bundle);
                } else {
                    Utils.showSnackbarOn(ProfileActivity.this, Restring.getTranslatedString
                            (ProfileActivity.this, R.string.no_data_found), signupDetailsLayout, 0);
                }
            }

            private boolean registeredFields(SignupTemplateData signupTemplateData) {
                if (signupTemplateData.getFields() != null && !signupTemplateData.getFields().isEmpty()) {
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public void onError(APIError error) {
                error.getMessage();
            }
        });
    }


    /**
     * Validates the form in order and stops at the first problem, showing it on a field. A phone
     * number is required, a name is required, and a password change needs all three password
     * fields. If nothing changed and no password was entered, it just returns to view mode without
     * a request. Otherwise it sets saving and posts the profile; the callbacks update fleetInfo or
     * offer a retry.
     */
    private void saveProfile() {
        Utils.hideKeyboard(this);

        // Removes every character except digits and dots before validation and sending, so "+1
        // (555) 010-2030" becomes "15550102030".
        String phone = Utils.getMaterialText(phoneInput).replaceAll(("[^\\d.]"), "");
        if (!Utils.isValidPhone(phone)) {
            Utils.setFieldError(phoneInput, Restring.getTranslatedString(this, R.string.invalid_phone_number));
            return;
        }

        String name = Utils.getMaterialText(nameInput);
        // validateNotEmpty returns true when the name is empty, and that result ends the save.
        if (Utils.validateNotEmpty(nameInput, Restring.getTranslatedString(this, R.string.required))) {
            return;
        }

        // Splits only at the first space: "Ann Lee Smith" gives first name "Ann" and last name
        // "Lee Smith", and a single word gives an empty last name.
        String[] names = Utils.splitFirst(name, ' ');
        String firstName = names[0];
        String lastName = names.length > 1 ? names[1] : "";

        String oldPassword = null;
        String newPassword = null;

        boolean phoneChanged = !phone.equals(Utils.nullToEmpty(fleetInfo.getEmail()));
        boolean nameChanged = !name.equals(Utils.nullToEmpty(fleetInfo.getTagline()));
        // A team change counts only when the wallet is active, because the team row is hidden
        // otherwise.
        boolean teamChanged = fleetInfo.isWalletActive() && !fleetInfo.getTeamName(this)
                .equals(teamInput.getText().toString());
        // All three password fields empty means no password change, and then the request is
        // skipped entirely when name, phone and team are unchanged.
        if (passwordInput.getText().toString().equals("") && newPasswordInput.getText().toString().equals("") && retypePasswordInput.getText().toString().equals("")) {
            if (!phoneChanged && !nameChanged && !teamChanged) {
                showViewMode();
                return;
            }
        } else {
            // Once any password field has text, all three must be filled; anyFieldEmpty returning
            // true ends the save.
            if (Utils.anyFieldEmpty(passwordInput, newPasswordInput, retypePasswordInput)) {
                return;
            }

            oldPassword = Utils.getMaterialText(passwordInput);
            newPassword = Utils.getMaterialText(newPasswordInput);
            String retypePassword = Utils.getMaterialText(retypePasswordInput);

            // The trimmed new password is compared with the untrimmed old one; all password errors
            // appear on the retype field.
            if (newPassword.trim().equals(oldPassword)) {
                Utils.setFieldError(retypePasswordInput, Restring.getTranslatedString(this, R.string.use_another_password));
                return;
            }

            // The length is checked before trimming, so "abc12" (5 characters) is rejected while
            // six characters pass.
            if (newPassword.length() < 6) {
                Utils.setFieldError(retypePasswordInput, Restring.getTranslatedString(this, R.string.password_too_short));
                return;
            }

            if (!retypePassword.trim().equals(newPassword.trim())) {
                Utils.setFieldError(retypePasswordInput, Restring.getTranslatedString(this, R.string.password_not_match));
                return;
            }
            getAppManager().logAnalyticsEvent("hamburger_password");
            getAppManager().logAnalyticsEvent("hamburger_retype_password");
        }

        // Set before the request starts so that back navigation waits; both callbacks below clear
        // it.
        saving = true;

        if (nameChanged) {
            getAppManager().logAnalyticsEvent("hamburger_profile_edit_name");
        }
        if (phoneChanged) {
            getAppManager().logAnalyticsEvent("hamburger_profile_edit_phone");
        }
        CommonParams commonParams = null;
        @SuppressWarnings("UnnecessaryLocalVariable") final String finalPhone = phone;
        // The two parameter sets differ only in old_password and new_password, which are sent only
        // when a password change passed validation. The timezone is the negated offset in minutes.
        // A team equal to the select placeholder is sent as the translated empty string.
        if (oldPassword != null) {
            commonParams = new CommonParams.Builder()
                    .add("access_token", Dependencies.getAccessToken(this))
                    .add("timezone", -Dependencies.getTimezoneOffsetMinutes())
                    .add("device_type", Dependencies.getDeviceType(this))
                    .add("device_token", Dependencies.getDeviceToken(this))
                    .add("username", name)
                    .add("first_name", firstName)
                    .add("last_name", lastName)
                    .add("phone", phone)
                    .add("old_password", oldPassword)
                    .add("new_password", newPassword)
                    .add("team", teamInput.getText().toString().equals(Restring.getTranslatedString(this, R.string.select_text)) ? Restring.getTranslatedString(this, R.string.empty) : teamInput.getText())
                    .build();
        } else {
            commonParams = new CommonParams.Builder()
                    .add("access_token", Dependencies.getAccessToken(this))
                    .add("timezone", -Dependencies.getTimezoneOffsetMinutes())
                    .add("device_type", Dependencies.getDeviceType(this))
                    .add("device_token", Dependencies.getDeviceToken(this))
                    .add("username", name)
                    .add("first_name", firstName)
                    .add("last_name", lastName)
                    .add("phone", phone)
                    .add("team", teamInput.getText().toString().equals(Restring.getTranslatedString(this, R.string.select_text)) ? Restring.getTranslatedString(this, R.string.empty) : teamInput.getText())
                    .build();
        }


        // On error the user can retry, which runs saveProfile again and re-validates whatever the
        // fields now hold, or cancel, which returns to view mode and discards the edits. On
        // success the new name, phone and team are copied into fleetInfo before showViewMode
        // reloads the fields from it, so the edits stay on screen and go back to the caller.
        RestClient.getApiInterface(this).editProfile(commonParams.getParams()).enqueue(new ResponseResolver<CommonResponse>(this, true, false) {

            @Override
            public void onError(APIError error) {
                Log.e("performSave: ", "hit fail");
                saving = false;
                new OptionsDialog.Builder(ProfileActivity.this)
                        .message(Restring.getTranslatedString(ProfileActivity.this, R.string.failed_to_save_profile_text) + error.getMessage())
                        .positiveButton(R.string.retry_text)
                        .negativeButton(R.string.cancel_text)
                        .listener(new OptionsDialog.Listener() {
                            @Override
                            public void performNegativeAction(int id, Bundle args) {
                                showViewMode();
                            }

                            @Override
                            public void performPositiveAction(int id, Bundle args) {
                                saveProfile();
                            }
                        }).build().show();
            }

            @Override
            public void onSuccess(CommonResponse commonResponse) {
                UniversalPojo universalPojo = (UniversalPojo) commonResponse.toResponseModel(UniversalPojo.class);
                saving = false;
                fleetInfo.setTagline(name);
                fleetInfo.setEmail(finalPhone);
                nameInput.setText(fleetInfo.getTagline());
                phoneInput.setText(fleetInfo.getEmail());
                fleetInfo.setTeamName(teamInput.getText().toString());

                Dependencies.saveAccessToken(ProfileActivity.this, universalPojo.getImageUrl());
                showViewMode();
            }
        });
    }

    /**
     * This method hit the API to upload the profile image
     *
     * @param path local path of the image file to upload
     */
    final void uploadProfilePic2(final String path) {
        // Sets saving and shows the spinner until a callback answers, and posts the image file as
        // the fleet_image part. Retry re-sends the same local path. Cancel leaves the local image
        // on screen with no further change.
        saving = true;
        loadingSpinner.setVisibility(View.VISIBLE);
        MultipartParams.Builder builderMultipart = new MultipartParams.Builder();
        MultipartParams multipartParams = builderMultipart
                .add("access_token", Dependencies.getAccessToken(ProfileActivity.this))
                .add("timezone", -Dependencies.getTimezoneOffsetMinutes())
                .add("device_type", Dependencies.getDeviceType(ProfileActivity.this))
                .add("device_token", Dependencies.getDeviceToken(ProfileActivity.this))
                .addFile("fleet_image", new File(path))
                .build();
        RestClient.getApiInterface(ProfileActivity.this).uploadProfilePic(multipartParams.getParams()).enqueue(new ResponseResolver<CommonResponse>(this, false, false) {

            @Override
            public void onError(final APIError error) {
                saving = false;
                loadingSpinner.setVisibility(View.GONE);
                new OptionsDialog.Builder(ProfileActivity.this)
                        .message(Restring.getTranslatedString(ProfileActivity.this, R.string.failed_to_save_profile_text) + error.getMessage())
                        .positiveButton(R.string.retry_text)
                        .negativeButton(R.string.cancel_text)
                        .listener(new OptionsDialog.Listener() {
                            @Override
                            public void performNegativeAction(int id, Bundle args) {
                            }

                            @Override
                            public void performPositiveAction(int id, Bundle args) {
                                uploadProfilePic2(path);
                            }
                        }).build().show();
            }

            @Override
            public void onSuccess(CommonResponse commonResponse) {
                // The returned name is stored through setZipCode, the same field initContent loads
                // the profile image URL from, and the image status is set to 1.
                saving = false;
                loadingSpinner.setVisibility(View.GONE);
                UniversalPojo universalPojo = (UniversalPojo) commonResponse.toResponseModel(UniversalPojo.class);
                fleetInfo.setZipCode(universalPojo.getName());
                fleetInfo.setProfileImageStatus(1);
            }
        });
    }

    /**
     * Only successful results are handled; a cancelled camera, gallery or verification screen
     * leaves everything as it was.
     */
    @Override
    protected void onActivityResult(int reqCode, int resCode, Intent data) {
        super.onActivityResult(reqCode, resCode, data);
        if (resCode == Activity.RESULT_OK) {
            switch (reqCode) {
                // 301 is the code onClick assigns to the camera request, so a camera result comes
                // here and loadProfileImage reads the temp image.
                case 301:
                    loadProfileImage();
                    getAppManager().logAnalyticsEvent("profile_image_camera");
                    break;
                case 302:
                    try {
                        // A gallery result gives a Uri, which is copied into the temp file first
                        // so both sources share loadProfileImage. If the copy fails, nothing is
                        // loaded or uploaded and a snackbar is shown.
                        imageUtils.copyUriToTempFile(data.getData());
                        loadProfileImage();
                        getAppManager().logAnalyticsEvent("profile_image_gallery");
                    } catch (IOException e) {
                        e.printStackTrace();
                        Utils.showSnackbarOn(this, Restring.getTranslatedString(this, R.string.could_not_read_from_source_text), findViewById(R.id.rlParent), 0);
                    }
                    break;
                case 530:
                    // Code 530 replaces fleetInfo with the parcel the called screen returns.
                    fleetInfo = data.getParcelableExtra(FleetInfo.class.getName());
                    break;
            }
        }
    }


    /**
     * Sends each tap to its action by view id; the views come from the listener list in
     * setContentLayout.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.profileRl) {
            // When uploads are camera-only and the image is locked, the picker is not opened and a
            // contact-administrator note is shown instead.
            if (fleetInfo.isCameraOnlyUpload() && fleetInfo.isProfileImageLocked()) {
                contactAdminLabel.setVisibility(View.VISIBLE);
            } else {
                getAppManager().logAnalyticsEvent("open_profile_image_choser_dialog");
                Utils.hideKeyboard(this);
                // Camera-only accounts go straight to the camera with request code 301, which
                // onActivityResult handles; other accounts get the default picker.
                if (fleetInfo.isCameraOnlyUpload()) {
                    imageUtils.cameraRequestCode = 301;
                    imageUtils.startCamera();
                } else {
                    imageUtils.pickImageWithDefaultCodes();
                }
            }

        } else if (id == logoutButtonId) {
            getAppManager().showLogoutDialog(this);

        } else if (id == backButtonId) {
            finishWithResult();

        } else if (id == R.id.llEdit) {
            getAppManager().logAnalyticsEvent("hamburger_profile_edit");
            showEditMode();

        } else if (id == R.id.btnDoneEditing) {
            saveProfile();

        } else if (id == R.id.tvCancel) {
            showViewMode();
        } else if (id == R.id.rlSignupdetails) {
            openSignupDetails();

        } else if (id == R.id.metTeam) {
            // The team text field itself only opens the spinner's dropdown; the chosen entry then
            // comes back through onItemSelected.
            teamSpinner.performClick();
        }

    }


    @Override
    protected void onPause() {
        // The keyboard is hidden whenever the screen pauses, so it does not stay open over the
        // next screen.
        Utils.hideKeyboard(this);
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved under the same key initContent reads first, so edits and upload results survive
        // recreation of the activity.
        outState.putParcelable(FleetInfo.class.getName(), fleetInfo);
        super.onSaveInstanceState(outState);
    }


    @Override
    protected void initContent(final Bundle savedInstanceState) {
        // Saved state takes priority over the launch extras, and the AppManager's fleet info is
        // used only when neither bundle exists. A bundle without the key leaves fleetInfo null,
        // and the method returns with the fields left unfilled.
        Bundle bundle = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        if (bundle != null) {
            fleetInfo = bundle.getParcelable(FleetInfo.class.getName());
        } else {
            fleetInfo = AppManager.getInstance().getFleetInfo();
        }
        if (fleetInfo == null) {
            return;
        }

        String userName = Utils.nullToEmpty(fleetInfo.getTagline());
        nameInput.setText(userName);

        String email = Utils.nullToEmpty(fleetInfo.getEmail());
        phoneInput.setText(email);

        String phone = Utils.nullToEmpty(fleetInfo.getPhone());
        // The email field is filled from getPhone(), and when that is empty the translated word
        // for email is shown as its text.
        emailInput.setText(phone.isEmpty() ? Restring.getTranslatedString(this, R.string.email) : phone);

        // The profile image URL is read from the zip code field; uploadProfilePic2 stores its
        // result there too.
        String imageUrl = Utils.nullToEmpty(fleetInfo.getZipCode());

        // The signup-details row is shown only when the menu flag is 1 and signup is enabled for
        // the app.
        if (fleetInfo.getMenuFlag() == 1 && Dependencies.isSignupEnabled(this)) {
            signupDetailsLayout.setVisibility(View.VISIBLE);
        }

        if (imageUrl != null && !imageUrl.isEmpty()) {
            Picasso.get()
                    .load(imageUrl)
                    .transform(new CircleTransform())
                    .placeholder(R.mipmap.tkn_profile_placeholder)
                    .into(profileImage);
        }


        // Teams appear only for wallet-active accounts; the field stays disabled until edit mode,
        // and the team list is fetched only in that case.
        teamsLayout.setVisibility(fleetInfo.isWalletActive() ? View.VISIBLE : View.GONE);
        teamInput.setEnabled(false);
        teamInput.setText(fleetInfo.getTeamName(this));
        if (fleetInfo != null
                && fleetInfo.isWalletActive()) {
            loadTeams();
        }
    }

    /**
     * Same toggle as setPasswordToggle, applied to the retype field with its own visibility flag.
     */
    private void setRetypePasswordToggle() {
        retypePasswordInput.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (retypePasswordVisible) {
                            retypePasswordVisible = false;
                            ViewUtils.setDrawables(0, 0, R.drawable.ic_password_show, 0, retypePasswordInput);
                            retypePasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        } else {
                            retypePasswordVisible = true;
                            ViewUtils.setDrawables(0, 0, R.drawable.ic_password_hide, 0, retypePasswordInput);
                            retypePasswordInput.setInputType(InputType.TYPE_CLASS_TEXT);
                        }
                        retypePasswordInput.setSelection(retypePasswordInput.getText().length());
                    }
                });
    }


    /**
     * Same toggle as setPasswordToggle, applied to the new-password field with its own visibility
     * flag.
     */
    private void setNewPasswordToggle() {
        newPasswordInput.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (newPasswordVisible) {
                            newPasswordVisible = false;
                            ViewUtils.setDrawables(0, 0, R.drawable.ic_password_show, 0, newPasswordInput);
                            newPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        } else {
                            newPasswordVisible = true;
                            ViewUtils.setDrawables(0, 0, R.drawable.ic_password_hide, 0, newPasswordInput);
                            newPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT);
                        }
                        newPasswordInput.setSelection(newPasswordInput.getText().length());
                    }
                });
    }

    /**
     * Always inflates the profile layout and ignores layoutResId. bindViews must run first because
     * every following step dereferences the view fields. showSubscriptionDetails runs here, before
     * initContent, which is why it reads fleet info from the AppManager.
     */
    @Override
    protected void setContentLayout(int layoutResId) {
        super.setContentLayout(R.layout.activity_tkn_profile);
        getAppManager().logAnalyticsEvent("hamburger_profile");
        bindViews();
        scrollView.setSmoothScrollingEnabled(true);
        // The keyboard's Done action on the last password field is passed to onEditorAction, which
        // presses Done.
        retypePasswordInput.setOnEditorActionListener(this);
        Utils.setOnClickListeners(this,
                findViewById(backButtonId),
                logoutLabel,
                doneButton,
                profileLayout,
                cancelLabel,
                signupDetailsLayout,
                teamInput,
                editLayout);
        setPasswordToggle();
        setNewPasswordToggle();
        setRetypePasswordToggle();
        setFloatingLabels();
        setLabels();
        applyAccessControl();
        showSubscriptionDetails();
    }

    /**
     * Routes the system back key through finishWithResult, so it also waits for a running save or
     * upload and returns fleetInfo.
     */
    @Override
    public void onBackPressed() {
        finishWithResult();
    }


    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        // The Done action clicks the Done button, which runs saveProfile. Returning false lets the
        // system handle the action as well.
        if (i == EditorInfo.IME_ACTION_DONE) {
            doneButton.performClick();
        }
        return false;
    }
}
