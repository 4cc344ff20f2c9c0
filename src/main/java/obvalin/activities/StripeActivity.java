/*
 * Drives a screen where a fleet user registers, updates or deletes a Stripe Connect account and
 * supplies the identity details the server asks for. onCreate binds views, sets labels, reads
 * launch extras and loads the country list, then wires the spinners. When fleet info says connect
 * is not required, the existing details are fetched and shown, and the server's fields_needed list
 * builds extra address, ID and document inputs. Those inputs report back through the
 * OnStripListener callbacks into the shared kycDetails object, which validation and the update
 * request both read. Submit validates the form, then either posts a flat registration request or
 * sends the edited details, uploading a chosen document first; register and delete change the
 * stored connect flag that picks the mode on the next visit.
 */
package obvalin.activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

import obvalin.agent.sdk.R;
import obvalin.appdata.Codes;
import obvalin.appdata.Constants;
import obvalin.appdata.Dependencies;
import obvalin.appdata.Restring;
import obvalin.customview.StripeCustomFieldAddress;
import obvalin.customview.StripeCustomFieldAddressField;
import obvalin.customview.StripeCustomFieldDocument;
import obvalin.dialog.AlertDialog;
import obvalin.dialog.OptionsDialog;
import obvalin.dialog.ProgressDialog;
import obvalin.fragment.picker.DatePickerFragment;
import obvalin.listener.OnStripListener;
import obvalin.model.FleetInfo;
import obvalin.model.UniversalPojo;
import obvalin.model.kycdetails.Address;
import obvalin.model.kycdetails.KycDetails;
import obvalin.model.kycdetails.StripeCountry;
import obvalin.model.kycdetails.StripeCustomField;
import obvalin.model.kycdetails.Verification;
import obvalin.plugin.MaterialEditText;
import obvalin.retrofit2.APIError;
import obvalin.retrofit2.CommonParams;
import obvalin.retrofit2.CommonResponse;
import obvalin.retrofit2.MultipartParams;
import obvalin.retrofit2.ResponseResolver;
import obvalin.retrofit2.RestClient;
import obvalin.structure.BaseActivity;
import obvalin.utility.DateUtils;
import obvalin.utility.DocumentUtils;
import obvalin.utility.ImageUtils;
import obvalin.utility.Log;
import obvalin.utility.TextUtils;
import obvalin.utility.Transition;
import obvalin.utility.Utils;

/**
 * All form state lives in fields shared across the asynchronous callbacks: kycDetails is the one
 * object that the fetch fills, the custom field views edit through onStripeValueSaved and
 * onStripPathSelected, validation reads and buildUpdateParams serializes. isNewAccount selects the
 * mode. It is true when fleet info says connect is not required, which fetches and updates
 * existing details. It is false for registration, which shows the terms row, and it also turns
 * false when the fetch fails with the Stripe error status code.
 */
public final class StripeActivity extends BaseActivity implements View.OnClickListener, DatePickerDialog.OnDateSetListener, OnStripListener {

    /**
     * Used as the tag for the date picker fragment and for log output; it only needs to be a
     * stable string.
     */
    private String logTag = CreateTaskActivity.class.getName();
    private LinearLayout backLayout, tncLayout, requiredFieldsContainer;
    private MaterialEditText firstNameField, lastNameField, accountNumberField, businessNameField, taxIdField, routingNumberField;
    private TextView titleView, dobLabel, skipView, countryLabel, currencyLabel, accountTypeLabel, jobStatusView;
    /**
     * buttonType sets the role of skipView: 0 skips to home, 1 opens history, and any other value
     * hides it. dobMonth is kept zero-based like Calendar and DatePicker, so one is added whenever
     * it is sent to the server and one is subtracted when it is read from it.
     */
    private int buttonType, dobDay, dobMonth, dobYear;
    private Button submitButton;
    private TextView dobValueView, countryValueView, currencyValueView, accountTypeValueView;
    private ImageView deleteIcon;
    private boolean isFromSideMenu;
    private Spinner countrySpinner, currencySpinner, accountTypeSpinner;
    /**
     * Holds the currency codes of the currently selected country, split from its comma-separated
     * list. The currency spinner's positions index into this array, and it is rebuilt each time a
     * country is selected.
     */
    private String[] currencyCodes;

    private ArrayList<StripeCountry> countries;
    /**
     * Holds the code of the selected country from the country list. Both register and update send
     * it as the bank country, and only the country spinner listener sets it.
     */
    private String bankCountry;
    /**
     * Spinner positions of the two account types. They must match the order in which setupSpinners
     * adds the individual and company labels.
     */
    private int INDIVIDUAL_POSITION = 0, COMPANY_POSITION = 1;
    /**
     * Stays null until fetchStripeDetails succeeds, so in registration mode it remains null; the
     * methods that read it check for null first and return early or skip their work.
     */
    private KycDetails kycDetails;
    private boolean isNewAccount;
    private AppCompatCheckBox termsCheckBox;
    private FleetInfo fleetInfo;
    /**
     * Set only when fields_needed asks for a document. Its view is later cast to
     * StripeCustomFieldDocument to show previews and the source dialog, so those paths expect it
     * to have been set.
     */
    private StripeCustomField documentField;
    /**
     * Created in setLabels with camera and gallery request codes 514 and 515, which
     * onActivityResult matches to attach the resulting image.
     */
    private ImageUtils imageUtils;

    /**
     * Sends the edited kycDetails to the update endpoint. The required-field check runs first, and
     * on failure it dismisses any progress dialog left open by uploadStripeDocument. showProgress
     * is false on the upload path because that dialog is already showing.
     */
    private void updateStripeDetails(boolean showProgress) {
        if (!validateRequiredFields()) {
            ProgressDialog.dismiss();
            return;
        }

        CommonParams.Builder params = buildUpdateParams();
        RestClient.getApiInterface(this).updateStripeDetailsFleet(params.build().getParams()).enqueue(new ResponseResolver<CommonResponse>(this, showProgress, true) {
            @Override
            public void onSuccess(final CommonResponse commonResponse) {
                // The parsed response's getTeamId value is stored as the account status in the
                // cached fleet info. The fleet info is then saved so the status persists beyond
                // this screen.
                UniversalPojo universalPojo = commonResponse.parseData(UniversalPojo.class);
                if (getAppManager().getFleetInfo() != null) {
                    getAppManager().getFleetInfo().getStripeDetails().setAccountStatus(universalPojo.getTeamId());
                    Dependencies.saveFleetInfo(getApplicationContext(), getAppManager().getFleetInfo());
                }
                // Dismissed explicitly because the upload path opened its own dialog, which the
                // resolver does not manage; the alert's OK button then leaves through
                // onBackPressed.
                ProgressDialog.dismiss();
                new AlertDialog.Builder(StripeActivity.this).setMessage(commonResponse.getMessage()).setButtonText(Restring.getTranslatedString(StripeActivity.this, R.string.ok_text)).setListener((actionId, bundle) -> {
                    onBackPressed();
                }).build().show();
            }

            @Override
            public void onError(APIError error) {
                ProgressDialog.dismiss();
            }
        });
    }

    /**
     * The progress dialog opened here stays up across two calls. The upload resolver shows none of
     * its own, and the follow-up updateStripeDetails(false) dismisses it on success, on error or
     * when a required field is empty.
     */
    private void uploadStripeDocument() {
        // Without fetched details there is no verification object holding the document path, so
        // nothing is uploaded and no dialog is opened.
        if (kycDetails == null) return;

        ProgressDialog.show(this);
        MultipartParams.Builder builder = new MultipartParams.Builder();
        builder.add("access_token", Dependencies.getAccessToken(this));
        // The purpose comes from onStripeValueSaved under the document key, and the file path
        // comes from onStripPathSelected. Both live on the verification object that populateFields
        // put in place.
        builder.add("stripe_purpose", kycDetails != null ? kycDetails.getLegalEntity().getVerification().getDocumentPurpose() : "");
        builder.addFile("stripe_doc", new File(kycDetails.getLegalEntity().getVerification().getDocument()));

        // The resolver gets false so it shows no progress of its own. The update is sent only
        // after the file upload succeeds, which keeps the document ahead of the details.
        RestClient.getApiInterface(this).updateStripeDocsFleet(builder.build().getParams()).enqueue(new ResponseResolver<CommonResponse>(this, false, true) {
            @Override
            public void onError(APIError error) {
                ProgressDialog.dismiss();
            }

            @Override
            public void onSuccess(final CommonResponse commonResponse) {
                updateStripeDetails(false);
            }
        });
    }

    /**
     * Checks the fixed form fields in screen order and stops at the first failure, showing a
     * translated message for it. Returns true only when every applicable check passes. The
     * server-driven fields are checked separately in validateRequiredFields, which runs when
     * submit takes the update path.
     */
    private boolean validateFields() {
        if (TextUtils.isFieldEmpty(firstNameField)) {
            Utils.showMessage(this, Restring.getTranslatedString(this, R.string.first_name) + " " + Restring.getTranslatedString(this, R.string.can_not_be_empty));
            return false;
        }

        if (TextUtils.isFieldEmpty(lastNameField)) {
            Utils.showMessage(this, Restring.getTranslatedString(this, R.string.last_name) + " " + Restring.getTranslatedString(this, R.string.empty_name_string_message));
            return false;
        }

        if (TextUtils.isTextEmpty(dobValueView)) {
            Utils.showMessage(this, Restring.getTranslatedString(this, R.string.date_of_birth_cannot_be_empty));
            return false;
        }

        if (TextUtils.isFieldEmpty(accountNumberField)) {
            Utils.showMessage(this, Restring.getTranslatedString(this, R.string.bank_details_cannot_be_empty));
            return false;
        }

        // Only a business name that is both empty and visible counts. In registration mode it is
        // always required; in update mode it is required only when the server lists it among
        // fields_needed. Example: an individual account hides this field, so an empty value
        // passes.
        if (TextUtils.isFieldEmpty(businessNameField) && businessNameField.getVisibility() == View.VISIBLE) {
            if (!isNewAccount) {
                Utils.showMessage(this, Restring.getTranslatedString(this, R.string.business_name_cannot_be_empty));
                return false;
            } else if (kycDetails != null && ContainsAnyField(kycDetails.getFieldsNeeded(), Constants.StripeField.BUSINESS_NAME.id)) {
                Utils.showMessage(this, Restring.getTranslatedString(this, R.string.business_name_cannot_be_empty));
                return false;
            }
        }

        // Follows the same rule as the business name, keyed on the business tax id. The account
        // type listener may hide this field in update mode, and a hidden field skips the check.
        if (TextUtils.isFieldEmpty(taxIdField) && taxIdField.getVisibility() == View.VISIBLE) {
            if (!isNewAccount) {
                Utils.showMessage(this, Restring.getTranslatedString(this, R.string.tax_id_cannot_be_empty));
                return false;
            } else if (kycDetails != null && ContainsAnyField(kycDetails.getFieldsNeeded(), Constants.StripeField.BUSSINESS_TAX_ID.id)) {
                Utils.showMessage(this, Restring.getTranslatedString(this, R.string.tax_id_cannot_be_empty));
                return false;
            }
        }

        // The terms checkbox sits in tncLayout, which is shown only for registration, so
        // acceptance is enforced only in that mode.
        if (!isNewAccount) {
            if (!termsCheckBox.isChecked()) {
                Utils.showSnackbar(this, Restring.getTranslatedString(this, R.string.please_agree_with_terms_and_conditions), 0);
                return false;
            }
        }

        return true;
    }

    /**
     * Walks fields_needed in server order and stops at the first listed key whose value in
     * kycDetails is empty, taking that field's label as the error. Only when none are empty does
     * it check the masked account number. Returns false, after showing a message, on either
     * failure, and also when details were never fetched.
     */
    private boolean validateRequiredFields() {
        if (kycDetails == null) return false;
        ArrayList<String> requiredFields = kycDetails.getFieldsNeeded();

        String errorMessage = null;

        if (kycDetails != null) {
            for (String field : requiredFields) {
                if (field.equalsIgnoreCase(Constants.StripeField.ADDRESS_CITY.id) && Utils.isEmptyOrNull(kycDetails.getLegalEntity().getAddress().getCity())) {
                    errorMessage = getString(Constants.StripeField.ADDRESS_CITY.label);
                    break;
                } else if (field.equalsIgnoreCase(Constants.StripeField.ADDRESS_LINE_1.id) && Utils.isEmptyOrNull(kycDetails.getLegalEntity().getAddress().getLine1())) {
                    errorMessage = getString(Constants.StripeField.ADDRESS_LINE_1.label);
                    break;
                } else if (field.equalsIgnoreCase(Constants.StripeField.ADDRESS_LINE_2.id) && Utils.isEmptyOrNull(kycDetails.getLegalEntity().getAddress().getLine2())) {
                    errorMessage = getString(Constants.StripeField.ADDRESS_LINE_2.label);
                    break;
                } else if (field.equalsIgnoreCase(Constants.StripeField.ADDRESS_POSTAL_CODE.id) && Utils.isEmptyOrNull(kycDetails.getLegalEntity().getAddress().getPostalCode())) {
                    errorMessage = getString(Constants.StripeField.ADDRESS_POSTAL_CODE.label);
                    break;
                } else if (field.equalsIgnoreCase(Constants.StripeField.ADDRESS_STATE.id) && Utils.isEmptyOrNull(kycDetails.getLegalEntity().getAddress().getState())) {
                    errorMessage = getString(Constants.StripeField.ADDRESS_STATE.label);
                    break;
                } else if (field.equalsIgnoreCase(Constants.StripeField.PERSONAL_ADDRESS_CITY.id) && Utils.isEmptyOrNull(kycDetails.getLegalEntity().getPersonalAddress().getCity())) {
                    errorMessage = getString(Constants.StripeField.PERSONAL_ADDRESS_CITY.label);
                    break;
                } else if (field.equalsIgnoreCase(Constants.StripeField.PERSONAL_ADDRESS_LINE_1.id) && Utils.isEmptyOrNull(kycDetails.getLegalEntity().getPersonalAddress().getLine1())) {
                    errorMessage = getString(Constants.StripeField.PERSONAL_ADDRESS_LINE_1.label);
                    break;
                } else if (field.equalsIgnoreCase(Constants.StripeField.PERSONAL_ADDRESS_LINE_2.id) && Utils.isEmptyOrNull(kycDetails.getLegalEntity().getPersonalAddress().getLine2())) {
                    errorMessage = getString(Constants.StripeField.PERSONAL_ADDRESS_LINE_2.label);
                    break;
                } else if (field.equalsIgnoreCase(Constants.StripeField.PERSONAL_ADDRESS_POSTAL_CODE.id) && Utils.isEmptyOrNull(kycDetails.getLegalEntity().getPersonalAddress().getPostalCode())) {
                    errorMessage = getString(Constants.StripeField.PERSONAL_ADDRESS_POSTAL_CODE.label);
                    break;
                } else if (field.equalsIgnoreCase(Constants.StripeField.PERSONAL_ADDRESS_STATE.id) && Utils.isEmptyOrNull(kycDetails.getLegalEntity().getPersonalAddress().getState())) {
                    errorMessage = getString(Constants.StripeField.PERSONAL_ADDRESS_STATE.label);
                    break;
                } else if (field.equalsIgnoreCase(Constants.StripeField.SSN_LAST_4.id) && Utils.isEmptyOrNull(kycDetails.getLegalEntity().getSsnLast4())) {
                    errorMessage = getString(Constants.StripeField.SSN_LAST_4.label);
                    break;
                } else if (field.equalsIgnoreCase(Constants.StripeField.PERSONAL_ID_NUMBER.id) && Utils.isEmptyOrNull(kycDetails.getLegalEntity().getPersonalIdNumber())) {
                    errorMessage = getString(Constants.StripeField.PERSONAL_ID_NUMBER.label);
                    break;
                } else if (field.equalsIgnoreCase(Constants.StripeField.DOCUMENT.id) && Utils.isEmptyOrNull(kycDetails.getLegalEntity().getVerification().getDocument())) {
                    errorMessage = getString(Constants.StripeField.DOCUMENT.label);
                    break;
                }
            }

            if (Utils.isEmptyOrNull(errorMessage)) {
                // Strips the mask before comparing. A field showing XXXX-XXXX-XXXX-6789 becomes
                // 6789, which equals a stored 6789, so in that case only a change of currency or
                // routing number marks the account as changed. The comparison is against the
                // fetched values, because buildUpdateParams has not yet overwritten them when this
                // runs.
                boolean accountChanged = !Utils.getMaterialText(accountNumberField).replace("X", "").replace("-", "").equalsIgnoreCase(kycDetails.getBankDetails().getAccountNumber()) || !kycDetails.getBankDetails().getCurrency().equalsIgnoreCase(Utils.getTextViewString(currencyValueView)) || !kycDetails.getBankDetails().getRoutingNumber().equalsIgnoreCase(Utils.getMaterialText(routingNumberField));

                // A masked account number has to be entered again once the bank details change
                if (accountChanged && Utils.getMaterialText(accountNumberField).contains("X")) {
                    accountNumberField.setText("");
                    accountNumberField.requestFocus();
                    Utils.showKeyboard(this, accountNumberField);
                    Utils.showMessage(this, Restring.getTranslatedString(this, R.string.please_re_enter_account_number));
                    return false;
                }
            }
        }

        // The label comes from getString on the field's label resource, followed by a space and
        // the translated can-not-be-empty text.
        if (!Utils.isEmptyOrNull(errorMessage)) {
            Utils.showMessage(this, errorMessage + " " + Restring.getTranslatedString(this, R.string.can_not_be_empty));
            return false;
        }
        return true;
    }

    /**
     * Rebuilds the server-driven inputs from scratch on each call, so repeated calls do not stack
     * views. A group or field appears when it already has a value or the server requires it. The
     * required flag is set per key, so an address group can show optional lines beside required
     * ones.
     */
    private void addRequiredFields(ArrayList<String> requiredFields) {
        if (kycDetails == null) return;

        requiredFieldsContainer.removeAllViews();
        Address address = kycDetails.getLegalEntity().getAddress(),
                personalAddress = kycDetails.getLegalEntity().getPersonalAddress();
        ArrayList<StripeCustomField> addressList = new ArrayList<>();
        ArrayList<StripeCustomField> personalAddressList = new ArrayList<>();

        // Example: fields_needed holds only the address postal code and the address is blank. The
        // contains check still adds all five address fields, and only the postal code is marked
        // required.
        if (address != null && (TextUtils.isNotEmpty(address.getCity())
                || TextUtils.isNotEmpty(address.getLine1())
                || TextUtils.isNotEmpty(address.getLine2())
                || TextUtils.isNotEmpty(address.getPostalCode())
                || TextUtils.isNotEmpty(address.getState())
                || ContainsAnyField(requiredFields, Constants.StripeField.ADDRESS_CITY.id, Constants.StripeField.ADDRESS_LINE_1.id, Constants.StripeField.ADDRESS_LINE_2.id, Constants.StripeField.ADDRESS_POSTAL_CODE.id, Constants.StripeField.ADDRESS_STATE.id))) {
            addressList.add(new StripeCustomField(Constants.StripeField.ADDRESS_CITY.id, Utils.nullToEmpty(address.getCity()), Constants.StripeField.ADDRESS_CITY.label, ContainsAnyField(requiredFields, Constants.StripeField.ADDRESS_CITY.id)));
            addressList.add(new StripeCustomField(Constants.StripeField.ADDRESS_LINE_1.id, Utils.nullToEmpty(address.getLine1()), Constants.StripeField.ADDRESS_LINE_1.label, ContainsAnyField(requiredFields, Constants.StripeField.ADDRESS_LINE_1.id)));
            addressList.add(new StripeCustomField(Constants.StripeField.ADDRESS_LINE_2.id, Utils.nullToEmpty(address.getLine2()), Constants.StripeField.ADDRESS_LINE_2.label, ContainsAnyField(requiredFields, Constants.StripeField.ADDRESS_LINE_2.id)));
            addressList.add(new StripeCustomField(Constants.StripeField.ADDRESS_POSTAL_CODE.id, Utils.nullToEmpty(address.getPostalCode()), Constants.StripeField.ADDRESS_POSTAL_CODE.label, ContainsAnyField(requiredFields, Constants.StripeField.ADDRESS_POSTAL_CODE.id)));
            addressList.add(new StripeCustomField(Constants.StripeField.ADDRESS_STATE.id, Utils.nullToEmpty(address.getState()), Constants.StripeField.ADDRESS_STATE.label, ContainsAnyField(requiredFields, Constants.StripeField.ADDRESS_STATE.id)));
        }

        // Applies the same rule to the personal address, keyed on the personal address ids.
        if (personalAddress != null && (TextUtils.isNotEmpty(personalAddress.getCity())
                || TextUtils.isNotEmpty(personalAddress.getLine1())
                || TextUtils.isNotEmpty(personalAddress.getLine2())
                || TextUtils.isNotEmpty(personalAddress.getPostalCode())
                || TextUtils.isNotEmpty(personalAddress.getState())
                || ContainsAnyField(requiredFields, Constants.StripeField.PERSONAL_ADDRESS_CITY.id, Constants.StripeField.PERSONAL_ADDRESS_LINE_1.id, Constants.StripeField.PERSONAL_ADDRESS_LINE_2.id, Constants.StripeField.PERSONAL_ADDRESS_POSTAL_CODE.id, Constants.StripeField.PERSONAL_ADDRESS_STATE.id))) {
            personalAddressList.add(new StripeCustomField(Constants.StripeField.PERSONAL_ADDRESS_CITY.id, Utils.nullToEmpty(personalAddress.getCity()), Constants.StripeField.PERSONAL_ADDRESS_CITY.label, ContainsAnyField(requiredFields, Constants.StripeField.PERSONAL_ADDRESS_CITY.id)));
            personalAddressList.add(new StripeCustomField(Constants.StripeField.PERSONAL_ADDRESS_LINE_1.id, Utils.nullToEmpty(personalAddress.getLine1()), Constants.StripeField.PERSONAL_ADDRESS_LINE_1.label, ContainsAnyField(requiredFields, Constants.StripeField.PERSONAL_ADDRESS_LINE_1.id)));
            personalAddressList.add(new StripeCustomField(Constants.StripeField.PERSONAL_ADDRESS_LINE_2.id, Utils.nullToEmpty(personalAddress.getLine2()), Constants.StripeField.PERSONAL_ADDRESS_LINE_2.label, ContainsAnyField(requiredFields, Constants.StripeField.PERSONAL_ADDRESS_LINE_2.id)));
            personalAddressList.add(new StripeCustomField(Constants.StripeField.PERSONAL_ADDRESS_POSTAL_CODE.id, Utils.nullToEmpty(personalAddress.getPostalCode()), Constants.StripeField.PERSONAL_ADDRESS_POSTAL_CODE.label, ContainsAnyField(requiredFields, Constants.StripeField.PERSONAL_ADDRESS_POSTAL_CODE.id)));
            personalAddressList.add(new StripeCustomField(Constants.StripeField.PERSONAL_ADDRESS_STATE.id, Utils.nullToEmpty(personalAddress.getState()), Constants.StripeField.PERSONAL_ADDRESS_STATE.label, ContainsAnyField(requiredFields, Constants.StripeField.PERSONAL_ADDRESS_STATE.id)));
        }

        // Each non-empty group becomes one StripeCustomFieldAddress view under a translated
        // heading; an empty list adds nothing.
        if (!addressList.isEmpty()) {
            View addressView = new StripeCustomFieldAddress(this).bindFields(Restring.getTranslatedString(this, R.string.address), addressList);
            requiredFieldsContainer.addView(addressView);
        }

        if (!personalAddressList.isEmpty()) {
            View addressView = new StripeCustomFieldAddress(this).bindFields(Restring.getTranslatedString(this, R.string.personal_address), personalAddressList);
            requiredFieldsContainer.addView(addressView);
        }

        // SSN last four and personal ID number each get a single-field view, shown when the field
        // has a stored value or is required.
        if (TextUtils.isNotEmpty(kycDetails.getLegalEntity().getSsnLast4()) || ContainsAnyField(requiredFields, Constants.StripeField.SSN_LAST_4.id)) {
            View addressView = new StripeCustomFieldAddressField(this).bindField(new StripeCustomField(Constants.StripeField.SSN_LAST_4.id, Utils.nullToEmpty(kycDetails.getLegalEntity().getSsnLast4()), Constants.StripeField.SSN_LAST_4.label, ContainsAnyField(requiredFields, Constants.StripeField.SSN_LAST_4.id)));
            requiredFieldsContainer.addView(addressView);
        }

        if (TextUtils.isNotEmpty(kycDetails.getLegalEntity().getPersonalIdNumber()) || ContainsAnyField(requiredFields, Constants.StripeField.PERSONAL_ID_NUMBER.id)) {
            View addressView = new StripeCustomFieldAddressField(this).bindField(new StripeCustomField(Constants.StripeField.PERSONAL_ID_NUMBER.id, Utils.nullToEmpty(kycDetails.getLegalEntity().getPersonalIdNumber()), Constants.StripeField.PERSONAL_ID_NUMBER.label, ContainsAnyField(requiredFields, Constants.StripeField.PERSONAL_ID_NUMBER.id)));
            requiredFieldsContainer.addView(addressView);
        }

        // Unlike the other inputs, the document input shows only when it is required, even if a
        // path is already set. The field is kept in documentField so the result and permission
        // callbacks can reach its view.
        if (ContainsAnyField(requiredFields, Constants.StripeField.DOCUMENT.id)) {
            documentField = new StripeCustomField(Constants.StripeField.DOCUMENT.id, Utils.nullToEmpty(kycDetails.getLegalEntity().getVerification().getDocument()), Constants.StripeField.DOCUMENT.label, ContainsAnyField(requiredFields, Constants.StripeField.DOCUMENT.id));
            View addressView = new StripeCustomFieldDocument(this).bindView(imageUtils, documentField, ContainsAnyField(requiredFields, Constants.StripeField.DOCUMENT.id));
            requiredFieldsContainer.addView(addressView);
        }
    }

    /**
     * Turns the temp image left by the camera or gallery flow into a file path through imageUtils
     * and shows it in the document view as a JPEG preview. A null path shows a snackbar on the
     * parent layout.
     */
    private void attachCapturedImage() {
        final String filePath = imageUtils.processTempImage();

        if (filePath == null) {
            Utils.showSnackbarOn(this, Restring.getTranslatedString(this, R.string.could_not_read_from_source_text), findViewById(R.id.rlParent), 0);
        }
        ((StripeCustomFieldDocument) documentField.getView()).setDocumentPreview(filePath, "image/pjpeg");
    }

    /**
     * Asks for confirmation, then deletes the account whose id came from the fetched details, or
     * sends an empty id when no details were fetched.
     */
    private void confirmDeleteAccount() {
        new OptionsDialog.Builder(this).message(Restring.getTranslatedString(this, R.string.do_you_want_to_delete_you_account)).positiveButton(Restring.getTranslatedString(this, R.string.ok_text)).negativeButton(Restring.getTranslatedString(this, R.string.cancel_text)).listener(new OptionsDialog.Listener() {
            @Override
            public void performPositiveAction(int actionId, Bundle data) {
                CommonParams.Builder params = new CommonParams.Builder();
                params.add("access_token", Dependencies.getAccessToken(StripeActivity.this));
                params.add("account_id", kycDetails != null ? kycDetails.getAccountId() : "");
                RestClient.getApiInterface(StripeActivity.this).deleteStripeAccount(params.build().getParams()).enqueue(new ResponseResolver<CommonResponse>(StripeActivity.this, true, true) {
                    @Override
                    public void onSuccess(final CommonResponse commonResponse) {
                        // Setting the connect flag back to required makes the next
                        // readIntentExtras compute isNewAccount as false, so the screen reopens in
                        // registration mode.
                        if (getAppManager().getFleetInfo() != null) {
                            getAppManager().getFleetInfo().setStripeConnectRequired(1);
                            Dependencies.saveFleetInfo(getApplicationContext(), getAppManager().getFleetInfo());
                        }
                        new AlertDialog.Builder(StripeActivity.this).setMessage(commonResponse.getMessage()).setButtonText(Restring.getTranslatedString(StripeActivity.this, R.string.ok_text)).setListener(new AlertDialog.Listener() {
                            @Override
                            public void performPostAlertAction(int purpose, Bundle backpackData) {
                                onBackPressed();
                            }
                        }).build().show();
                    }

                    @Override
                    public void onError(APIError error) {

                    }
                });
            }

            @Override
            public void performNegativeAction(int actionId, Bundle data) {

            }
        }).build().show();
    }

    /**
     * Loads the country and currency list from the assets folder
     */
    private void loadCountries() {
        String json = null;
        try {
            InputStream inputStream = getAssets().open("stripe_country.json");
            // Reads the whole asset into a buffer sized by available() and decodes it as UTF-8.
            // Gson then parses it into the country list, which setupSpinners and populateFields
            // search by code.
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        countries = new Gson().fromJson(json, UniversalPojo.class).getStripeCountries();
        Utils.logRequestBody(countries);
    }

    /**
     * Looks up a MIME type from the extension of the given path or URL. Returns null when there is
     * no extension or the platform has no mapping for it. onActivityResult uses it when the picker
     * result carries no captions.
     */
    public static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }

    /**
     * Its a http call and it fetches the existing Stripe details
     */
    private void fetchStripeDetails() {
        CommonParams.Builder params = new CommonParams.Builder();
        params.add("access_token", Dependencies.getAccessToken(this));

        RestClient.getApiInterface(this).getStripeDetailsFleet(params.build().getParams()).enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
            @Override
            public void onError(APIError error) {
                // This status code means there is no account to show, so the screen falls back to
                // registration: the terms row appears and the status text is hidden.
                if (error.getStatusCode() == Codes.StatusCode.STRIPE_ERROR_MESSAGE.getStatusCode()) {
                    isNewAccount = false;
                    tncLayout.setVisibility(View.VISIBLE);
                    jobStatusView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onSuccess(final CommonResponse commonResponse) {
                // The parsed details become the shared kycDetails before populateFields and
                // addRequiredFields run, because both of them and later validation read it.
                // populateFields sets spinner selections, so it relies on the adapters that
                // setupSpinners attached.
                KycDetails info = commonResponse.parseData(KycDetails.class);
                kycDetails = info;
                tncLayout.setVisibility(View.GONE);
                populateFields(info);
                if (info != null) addRequiredFields(info.getFieldsNeeded());
            }
        });
    }


    /************************************************************************************************
     ****************************************Helper Methods******************************************
     ************************************************************************************************/

    private CommonParams.Builder buildUpdateParams() {
        // Copies the form into kycDetails, serializes it with Gson and trims the JSON to what the
        // server asked for. Returns a builder holding access_token and legal_entity, plus
        // bank_details only when the bank data differs from what was fetched. Returns an empty
        // builder when there are no details, and null if the JSON handling throws.
        CommonParams.Builder params = new CommonParams.Builder();
        if (kycDetails == null) return params;

        String number = Utils.getMaterialText(accountNumberField).replace("X", "").replace("-", "");
        // Computed before the setters below overwrite the fetched bank details. If it ran after
        // them it would always compare equal values and bank_details would never be sent.
        boolean accountChanged = !number.equalsIgnoreCase(kycDetails.getBankDetails().getAccountNumber())
                || !kycDetails.getBankDetails().getCurrency().equalsIgnoreCase(Utils.getTextViewString(currencyValueView))
                || !kycDetails.getBankDetails().getRoutingNumber().equalsIgnoreCase(Utils.getMaterialText(routingNumberField));
        // From here the form values replace the fetched bank data in kycDetails, whether or not
        // the request later succeeds, so a second submit compares against these values.
        kycDetails.getBankDetails().setAccountNumber(number);
        kycDetails.getBankDetails().setCountry(bankCountry);
        kycDetails.getBankDetails().setCurrency(Utils.getTextViewString(currencyValueView));
        kycDetails.getBankDetails().setRoutingNumber(Utils.getMaterialText(routingNumberField));
        // The day and year are sent as stored, and the month goes back to one-based. A picked
        // March, index 2, is sent as 3.
        kycDetails.getLegalEntity().getDob().setDay(dobDay);
        kycDetails.getLegalEntity().getDob().setMonth(dobMonth + 1);
        kycDetails.getLegalEntity().getDob().setYear(dobYear);
        // Position 0 maps to individual, and any other position maps to company.
        kycDetails.getLegalEntity().setType(accountTypeSpinner.getSelectedItemPosition() == INDIVIDUAL_POSITION ? "individual" : "company");

        kycDetails.getLegalEntity().setFirstName(Utils.getMaterialText(firstNameField));
        kycDetails.getLegalEntity().setLastName(Utils.getMaterialText(lastNameField));
        kycDetails.getLegalEntity().setBusinessName(Utils.getMaterialText(businessNameField));
        kycDetails.getLegalEntity().setBusinessTaxId(Utils.getMaterialText(taxIdField));

        try {
            // The lookups below depend on the key names Gson produces for KycDetails, such as
            // legal_entity, bank_details and fields_needed.
            JSONObject json = new JSONObject(new Gson().toJson(kycDetails));

            //Keep the address only if any of the address fields is present in required fields
            if (!ContainsAnyField(kycDetails.getFieldsNeeded(), Constants.StripeField.ADDRESS_CITY.id, Constants.StripeField.ADDRESS_POSTAL_CODE.id, Constants.StripeField.ADDRESS_STATE.id, Constants.StripeField.ADDRESS_LINE_1.id, Constants.StripeField.ADDRESS_LINE_2.id)) {
                json.getJSONObject("legal_entity").remove("address");
            }

            //Keep the personal address only if any of the personal address fields is present in required fields
            if (!ContainsAnyField(kycDetails.getFieldsNeeded(), Constants.StripeField.PERSONAL_ADDRESS_CITY.id, Constants.StripeField.PERSONAL_ADDRESS_POSTAL_CODE.id, Constants.StripeField.PERSONAL_ADDRESS_STATE.id, Constants.StripeField.PERSONAL_ADDRESS_LINE_1.id, Constants.StripeField.PERSONAL_ADDRESS_LINE_2.id)) {
                json.getJSONObject("legal_entity").remove("personal_address");
            }

            //Keep Business Tax id field only if it is present in required fields
            if (!ContainsAnyField(kycDetails.getFieldsNeeded(), Constants.StripeField.BUSSINESS_TAX_ID.id)) {
                json.getJSONObject("legal_entity").remove("business_tax_id");
            }

            //Keep Personal Id Number only if it is present in required fields
            if (!ContainsAnyField(kycDetails.getFieldsNeeded(), Constants.StripeField.PERSONAL_ID_NUMBER.id)) {
                json.getJSONObject("legal_entity").remove("personal_id_number");
            }

            //Keep SSN last 4 field only if it is present in required fields
            if (!ContainsAnyField(kycDetails.getFieldsNeeded(), Constants.StripeField.SSN_LAST_4.id)) {
                json.getJSONObject("legal_entity").remove("ssn_last_4");
            }

            //Remove additional stripe helper info before sending it to the server
            json.remove("fields_needed");
            // The verification object carries the local document path, and that path travels only
            // through uploadStripeDocument.
            json.getJSONObject("legal_entity").remove("verification");

            // The request takes bank_details and legal_entity from this JSON as separate params,
            // so bank_details is sent only when accountChanged is true.
            if (!accountChanged) json.remove("bank_details");
            else
                params.add("bank_details", json.get("bank_details"));

            params.add("access_token", Dependencies.getAccessToken(this));
            params.add("legal_entity", json.get("legal_entity"));

            return params;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Looks up the views and sets this activity as the click listener for the tappable rows and
     * buttons; onClick dispatches on the view id. The country row and spinner are disabled, so the
     * country changes only from code through setSelection.
     */
    private void bindViews() {
        firstNameField = findViewById(R.id.metFirstName);
        lastNameField = findViewById(R.id.metLastName);
        dobValueView = findViewById(R.id.tvDateOfBirth);
        RelativeLayout dateOfBirthParent = findViewById(R.id.rlDateOf), accountParent, currencyParent, countryParent = findViewById(R.id.rlCountryParent);
        countrySpinner = findViewById(R.id.spnCountry);
        currencySpinner = findViewById(R.id.spnCurrency);
        countryValueView = findViewById(R.id.tvCountryValue);
        currencyValueView = findViewById(R.id.tvCurrencyValue);
        currencyParent = findViewById(R.id.rlCurrencyParent);
        backLayout = findViewById(R.id.llBack);
        titleView = findViewById(R.id.tvStripeTitle);
        tncLayout = findViewById(R.id.llStripeTnc);
        accountNumberField = findViewById(R.id.metAccountNumber);
        skipView = findViewById(R.id.tvSkip);
        termsCheckBox = findViewById(R.id.cbStripeTnC);
        accountTypeSpinner = findViewById(R.id.spnAccountType);
        accountTypeValueView = findViewById(R.id.tvAccountTypeValue);
        accountParent = findViewById(R.id.rlAccountParent);
        businessNameField = findViewById(R.id.metBusinessName);
        routingNumberField = findViewById(R.id.metRoutingNumber);
        taxIdField = findViewById(R.id.metTaxId);
        submitButton = findViewById(R.id.btnSubmit);
        requiredFieldsContainer = findViewById(R.id.llRequiredFields);
        countryLabel = findViewById(R.id.tvCountryLabel);
        currencyLabel = findViewById(R.id.tvCurrencyLabel);
        dobLabel = findViewById(R.id.tvDateOfBirthLabel);
        accountTypeLabel = findViewById(R.id.tvAccountTypeabel);
        jobStatusView = findViewById(R.id.tvJobStatus);
        deleteIcon = findViewById(R.id.ivDelete);

        //Disabling country currently to not entertain country change.
        countryParent.setEnabled(false);
        countrySpinner.setEnabled(false);

        Utils.setOnClickListeners(this, deleteIcon, dateOfBirthParent, countryParent, currencyParent, skipView, backLayout, tncLayout, accountParent, submitButton);
    }

    /**
     * Returns true when any of the given ids appears in fields, compared case-insensitively; a
     * null or empty list yields false. The single-id branch and the multi-id branch give the same
     * answer. Example: a list holding the city id, checked against the city and state ids, returns
     * true.
     */
    private boolean ContainsAnyField(ArrayList<String> fields, String... parameters) {
        boolean contained = false;

        if (fields == null || fields.isEmpty()) return contained;

        if (parameters.length == 1) {
            for (String field : fields) {
                if (parameters[0].equalsIgnoreCase(field)) {
                    contained = true;
                    break;
                }
            }
        } else {
            for (String parameter : parameters) {
                for (String field : fields) {
                    if (parameter.equalsIgnoreCase(field)) {
                        contained = true;
                        break;
                    }
                }
            }
        }
        return contained;
    }

    /**
     * Posts a flat registration request built straight from the form, without kycDetails, because
     * no details are fetched in this mode. Business name and tax id are added only for a company
     * account, and the routing number only when it is not blank.
     */
    private void registerAccount() {
        // Strips any mask characters, so a number typed with dashes, such as 000-123, is sent as
        // 000123.
        String number = Utils.getMaterialText(accountNumberField).replace("X", "").replace("-", "");
        CommonParams.Builder params = new CommonParams.Builder();
        params.add("access_token", Dependencies.getAccessToken(this));
        params.add("bank_account_currency", Utils.getTextViewString(currencyValueView));
        params.add("bank_account_country", bankCountry);
        params.add("bank_account_number", number);
        // Converts the zero-based month back to one-based, as buildUpdateParams does.
        params.add("dob_month", dobMonth + 1);
        params.add("dob_day", dobDay);
        params.add("dob_year", dobYear);
        params.add("first_name", Utils.getMaterialText(firstNameField));
        params.add("last_name", Utils.getMaterialText(lastNameField));
        params.add("bank_account_type", accountTypeSpinner.getSelectedItemPosition() == INDIVIDUAL_POSITION ? "individual" : "company");

        if (accountTypeSpinner.getSelectedItemPosition() == COMPANY_POSITION) {
            params.add("business_name", Utils.getMaterialText(businessNameField));
            params.add("business_tax_id", Utils.getMaterialText(taxIdField));
        }

        if (Utils.isNotBlank(Utils.getMaterialText(routingNumberField)))
            params.add("routing_number", Utils.getMaterialText(routingNumberField));

        RestClient.getApiInterface(this).registerStripeAccount(params.build().getParams()).enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
            @Override
            public void onSuccess(final CommonResponse commonResponse) {
                if (getAppManager().getFleetInfo() != null) {
                    // Clearing the connect flag means the next visit computes isNewAccount as true
                    // and opens in update mode.
                    getAppManager().getFleetInfo().setStripeConnectRequired(0);
                    Dependencies.saveFleetInfo(getApplicationContext(), getAppManager().getFleetInfo());
                }
                new AlertDialog.Builder(StripeActivity.this).setMessage(commonResponse.getMessage()).setButtonText(Restring.getTranslatedString(StripeActivity.this, R.string.ok_text)).setListener(new AlertDialog.Listener() {
                    @Override
                    public void performPostAlertAction(int purpose, Bundle backpackData) {
                        // A launch from the side menu returns to the caller; any other launch
                        // continues to the home screen.
                        if (isFromSideMenu)
                            onBackPressed();
                        else
                            openHomeScreen();
                    }
                }).build().show();
            }

            @Override
            public void onError(APIError error) {

            }
        });
    }

    /**
     * Fills the three spinners and sets their listeners, so it must run after loadCountries. The
     * country and currency listeners mirror the chosen item into their value TextViews, and the
     * currency sent to the server is read from currencyValueView, not from the spinner.
     */
    private void setupSpinners() {
        ArrayList<String> countryList = new ArrayList<>();
        for (StripeCountry country : countries) {
            countryList.add(country.getName() + " (" + country.getCode() + ")");
        }

        ArrayAdapter<String> countryAdapter = new ArrayAdapter<>(this, R.layout.layout_kyc_spinner_item, countryList);
        countrySpinner.setAdapter(countryAdapter);
        // Preselects the last country. In registration mode the loop at the end of this method
        // then moves to the fleet's country; in update mode populateFields moves to the fetched
        // bank country.
        countrySpinner.setSelection(countryList.size() - 1);

        final ArrayList<String> accountTypes = new ArrayList<>();
        accountTypes.add(Restring.getTranslatedString(this, R.string.individual));
        accountTypes.add(Restring.getTranslatedString(this, R.string.company));
        ArrayAdapter<String> accountAdapter = new ArrayAdapter<>(this, R.layout.layout_kyc_spinner_item, accountTypes);
        accountTypeSpinner.setAdapter(accountAdapter);

        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                countryValueView.setText(countries.get(position).getName());
                // Selecting a country rebuilds the currency adapter from its comma list and
                // reselects the preferred currency: the fetched bank currency when present,
                // otherwise the fleet's Stripe currency. If neither is in the list, the new
                // adapter keeps its first item selected.
                currencyCodes = countries.get(position).getCurrencies().split(",");
                bankCountry = countries.get(position).getCode();
                ArrayAdapter<String> currencyAdapter = new ArrayAdapter<>(StripeActivity.this, R.layout.layout_kyc_spinner_item, currencyCodes);
                currencySpinner.setAdapter(currencyAdapter);

                String currency = kycDetails != null && !Utils.isEmptyOrNull(kycDetails.getBankDetails().getCurrency()) ? kycDetails.getBankDetails().getCurrency() : getAppManager().getFleetInfo().getStripeDetails().getCurrency();
                for (int i = 0; i < currencyCodes.length; i++) {
                    if (currencyCodes[i].equalsIgnoreCase(currency)) {
                        currencySpinner.setSelection(i);
                        break;
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        accountTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                accountTypeValueView.setText(accountTypes.get(position));
                // Individual, at position 0, hides both business fields. For a company in update
                // mode, the tax id stays hidden when no details exist or a non-zero tax id is
                // already on file. In registration mode, or when the fetched tax id is 0, the
                // field is shown and cleared for fresh input.
                Utils.setVisibilityAll(position == 0 ? View.GONE : View.VISIBLE, businessNameField, taxIdField);
                if (position == 0)
                    Utils.setVisibilityAll(View.GONE, businessNameField, taxIdField);
                else {
                    if (isNewAccount && (kycDetails == null || kycDetails.getLegalEntity().getBusinessTaxId() != 0)) {
                        taxIdField.setVisibility(View.GONE);
                    } else {
                        taxIdField.setVisibility(View.VISIBLE);
                        taxIdField.setText("");
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        currencySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Ignores positions outside the current codes array.
                if (currencyCodes != null && currencyCodes.length > position)
                    currencyValueView.setText(currencyCodes[position]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Registration mode has no fetched bank details, so the fleet's stored Stripe country sets
        // the starting country. Selecting it triggers the country listener, which loads that
        // country's currencies.
        if (!isNewAccount) {
            String country = getAppManager().getFleetInfo().getStripeDetails().getCountry();
            for (int i = 0; i < countries.size(); i++) {
                if (countries.get(i).getCode().equalsIgnoreCase(country)) {
                    countrySpinner.setSelection(i);
                    break;
                }
            }
        }
    }

    /**
     * Reads launch extras and decides the mode. With no extras, fleet info comes from the app
     * manager and buttonType 2 hides skipView. Countries load here, before setupSpinners in
     * onCreate needs them.
     */
    private void readIntentExtras() {
        final Bundle data = getIntent().getExtras();
        if (data != null) {
            fleetInfo = data.getParcelable(FleetInfo.class.getName());
            isFromSideMenu = data.getBoolean("is_from_side_menu");
            buttonType = data.getInt("button_type");
        } else {
            fleetInfo = getAppManager().getFleetInfo();
            buttonType = 2;
        }

        // The mode always comes from the app manager's fleet info, not from the parcelable passed
        // in the extras.
        isNewAccount = !getAppManager().getFleetInfo().isStripeConnectRequired();
        backLayout.setVisibility(isFromSideMenu ? View.VISIBLE : View.GONE);

        loadCountries();

        if (this.buttonType == 0)
            skipView.setText(Restring.getTranslatedString(this, R.string.skip_text));
        else if (this.buttonType == 1)
            skipView.setText(Restring.getTranslatedString(this, R.string.history));
        else
            skipView.setVisibility(View.GONE);

        //Enable delete icon only if a stripe account is already available
        if (isNewAccount) deleteIcon.setVisibility(View.VISIBLE);

        if (isNewAccount) {
            //Fetch existing Stripe Details
            fetchStripeDetails();
        } else {
            // In registration mode the terms must be accepted, and there is no status to show or
            // account to delete.
            tncLayout.setVisibility(View.VISIBLE);
            Utils.setVisibilityAll(View.GONE, jobStatusView, deleteIcon);
        }
    }

    /**
     * Sets translated hints and labels, marking required ones with the marker from Utils rendered
     * through Html.fromHtml. It also creates imageUtils, so it must run before any document field
     * or activity result uses it.
     */
    private void setLabels() {
        setTermsText();
        firstNameField.setHint(Html.fromHtml(Restring.getTranslatedString(this, R.string.first_name) + Utils.getRequiredMarker()));
        firstNameField.setFloatingLabelText(Restring.getTranslatedString(this, R.string.first_name));
        lastNameField.setHint(Html.fromHtml(Restring.getTranslatedString(this, R.string.last_name) + Utils.getRequiredMarker()));
        lastNameField.setFloatingLabelText(Restring.getTranslatedString(this, R.string.last_name));
        dobLabel.setText(Html.fromHtml(Restring.getTranslatedString(this, R.string.date_of_birth) + Utils.getRequiredMarker()));
        countryLabel.setText(Restring.getTranslatedString(this, R.string.country));
        currencyLabel.setText(Restring.getTranslatedString(this, R.string.currency));
        accountNumberField.setHint(Html.fromHtml(Restring.getTranslatedString(this, R.string.account_number) + Utils.getRequiredMarker()));
        accountNumberField.setFloatingLabelText(Restring.getTranslatedString(this, R.string.account_number));
        businessNameField.setHint(Html.fromHtml(Restring.getTranslatedString(this, R.string.business_name) + Utils.getRequiredMarker()));
        businessNameField.setFloatingLabelText(Restring.getTranslatedString(this, R.string.business_name));
        taxIdField.setHint(Html.fromHtml(Restring.getTranslatedString(this, R.string.business_tax_id) + Utils.getRequiredMarker()));
        taxIdField.setFloatingLabelText(Restring.getTranslatedString(this, R.string.business_tax_id));
        accountTypeLabel.setText(Restring.getTranslatedString(this, R.string.account_type));
        ((TextView) findViewById(R.id.tvBankDetailsLabel)).setText(R.string.bank_details);
        titleView.setText(Restring.getTranslatedString(this, R.string.stripe_connect));
        submitButton.setText(Restring.getTranslatedString(this, R.string.submit));
        imageUtils = new ImageUtils(this);
        imageUtils.setCameraRequestCode(514);
        imageUtils.setGalleryRequestCode(515);
    }

    /**
     * Builds the terms line from the agree text, a space, the translated terms text as one
     * clickable span without underline, and a period. LinkMovementMethod lets the span receive
     * taps, and the transparent highlight hides the press color.
     */
    private void setTermsText() {
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                Utils.openUrl(StripeActivity.this, "https://stripe.com/us/privacy");
            }
        };

        final SpannableString signUpText = new SpannableString(Restring.getTranslatedString(this, R.string.terms_and_conditions).trim());
        signUpText.setSpan(clickableSpan, 0, signUpText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView label = findViewById(R.id.tvStripeTnc1);
        label.setText(Restring.getTranslatedString(this, R.string.i_agree_to_stripe));
        label.append(" ");
        label.append(signUpText);
        label.append(".");
        label.setMovementMethod(LinkMovementMethod.getInstance());
        label.setHighlightColor(Color.TRANSPARENT);
    }

    private void showDatePicker() {
        final DatePickerFragment fragment = new DatePickerFragment();
        fragment.setListener(this);
        // Dates after the current moment cannot be picked.
        fragment.setMaxDate(System.currentTimeMillis());
        // A previous date is preset in the picker only when the day and year are non-zero.
        if (dobDay != 0 && dobYear != 0) {
            fragment.setDay(dobDay);
            fragment.setMonth(dobMonth);
            fragment.setYear(dobYear);
        }
        fragment.show(getSupportFragmentManager(), logTag);
    }


    /**
     * Copies fetched details into the form, and a null result leaves through onBackPressed. The
     * server month is one-based, so month 4 becomes index 3 for Calendar, the picker and later
     * sends.
     */
    private void populateFields(KycDetails info) {
        if (info == null) {
            onBackPressed();
            return;
        }

        Calendar dobCalendar = Calendar.getInstance();
        dobYear = info.getLegalEntity().getDob().getYear();
        dobMonth = info.getLegalEntity().getDob().getMonth() - 1;
        dobDay = info.getLegalEntity().getDob().getDay();
        dobCalendar.set(dobYear, dobMonth, dobDay);
        String date = DateUtils.getInstance().format(dobCalendar.getTime(), Dependencies.getFormattedDate(this), Dependencies.getLocale(this));
        dobValueView.setText(date);

        // Once a date is shown, the required marker is dropped from the label; onDateSet does the
        // same after a pick.
        if (TextUtils.isNotEmpty(date))
            dobLabel.setText(Html.fromHtml(Restring.getTranslatedString(this, R.string.date_of_birth)));
        else
            dobLabel.setText(Html.fromHtml(Restring.getTranslatedString(this, R.string.date_of_birth) + Utils.getRequiredMarker()));

        firstNameField.setText(info.getLegalEntity().getFirstName());
        lastNameField.setText(info.getLegalEntity().getLastName());
        // Selecting the bank country fires the country listener, which loads that country's
        // currencies and selects the fetched currency.
        for (int i = 0; i < countries.size(); i++) {
            if (countries.get(i).getCode().equalsIgnoreCase(info.getBankDetails().getCountry())) {
                countrySpinner.setSelection(i);
                break;
            }
        }
        routingNumberField.setText(info.getBankDetails().getRoutingNumber());
        // Only the stored account digits are shown, behind a fixed mask. The X and dash characters
        // are stripped again before comparing or sending, and validateRequiredFields asks for full
        // re-entry if bank data changes while the mask remains.
        accountNumberField.setText("XXXX-XXXX-XXXX-" + info.getBankDetails().getAccountNumber());
        // Any type other than individual is treated as company. That branch fills the business
        // name and applies the same tax id visibility rule as the account type listener.
        if (info.getLegalEntity().getType().equals("individual"))
            accountTypeSpinner.setSelection(INDIVIDUAL_POSITION);
        else {
            accountTypeSpinner.setSelection(COMPANY_POSITION);
            businessNameField.setText(info.getLegalEntity().getBusinessName());
            if (isNewAccount && info.getLegalEntity().getBusinessTaxId() != 0)
                taxIdField.setVisibility(View.GONE);
            else {
                taxIdField.setVisibility(View.VISIBLE);
                taxIdField.setText(Utils.nullToEmpty(String.valueOf(info.getLegalEntity().getBusinessTaxId())));
            }
        }
        // updateAccountStatus reads the fetched verification status before the next line replaces
        // the verification object; reversing the two would lose the status.
        updateAccountStatus();
        // onStripPathSelected and onStripeValueSaved later store the chosen document and its
        // purpose in this fresh verification object. Submit also looks here for a document to
        // upload.
        info.getLegalEntity().setVerification(new Verification());
    }

    /**
     * Copies the verification status into the cached fleet info, saves it and refreshes the local
     * fleetInfo that skip passes on. The status label and color come from the StripeAccountStatus
     * entry for that value, and the text shows only in update mode.
     */
    private void updateAccountStatus() {
        if (kycDetails == null) return;
        //Update stripe account status
        if (getAppManager().getFleetInfo() != null) {
            getAppManager().getFleetInfo().getStripeDetails().setAccountStatus(kycDetails.getLegalEntity().getVerification().getStatus());
            Dependencies.saveFleetInfo(getApplicationContext(), getAppManager().getFleetInfo());
            fleetInfo = getAppManager().getFleetInfo();
        }

        jobStatusView.setVisibility(isNewAccount ? View.VISIBLE : View.GONE);
        jobStatusView.setText(Constants.StripeAccountStatus.getStripeFieldByValue(kycDetails.getLegalEntity().getVerification().getStatus()).label);
        jobStatusView.setTextColor(ContextCompat.getColor(this, Constants.StripeAccountStatus.getStripeFieldByValue(kycDetails.getLegalEntity().getVerification().getStatus()).colorCode));
    }

    /**
     * Handles only successful results, after hiding the keyboard. The 546 branch takes a picked
     * file, resolves its path and accepts only the listed document and image MIME types. 514
     * attaches the camera image, and 515 first copies the gallery item to the temp file.
     */
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        Utils.hideKeyboard(this);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 546) {
                final String filePath = DocumentUtils.getPath(this, data.getData());
                // A path with no resolvable MIME type is rejected with the same unsupported
                // message as a disallowed type.
                if (!Utils.isEmptyOrNull(filePath) && Utils.getMimeType(filePath) != null) {
                    final String attachmentType = Utils.getMimeType(filePath);
                    if (!(attachmentType.equals("text/csv") || attachmentType.equals("text/comma-separated-values") || attachmentType.equals("application/vnd.openxmlformats-officedocument.wordprocessingml.document") || attachmentType.equals("image/jpeg") || attachmentType.equals("application/pdf") || attachmentType.equals("image/png") || attachmentType.equals("application/vnd.ms-excel") || attachmentType.equals("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet") || attachmentType.equals("application/msword") || attachmentType.equals("image/gif"))) {
                        new AlertDialog.Builder(this).setMessage(Restring.getTranslatedString(this, R.string.unsupported_documented_added)).setButtonText(Restring.getTranslatedString(this, R.string.ok_text)).setListener((purpose, backpackData) -> {

                        }).build().show();
                    } else {
                        if (documentField != null) {
                            // When the result carries a captions extra, its third part split on &&
                            // is used as the MIME type; otherwise the type comes from the file
                            // extension. Example: a captions value of a&&b&&application/pdf gives
                            // application/pdf.
                            String mimeType = Utils.isNotBlank(data.getStringExtra("captions")) ? (data.getStringExtra("captions").split("&&")[2]) : getMimeType(filePath);
                            ((StripeCustomFieldDocument) documentField.getView()).setDocumentPreview(filePath, mimeType);
                        }
                    }
                } else {
                    new AlertDialog.Builder(this).setMessage(Restring.getTranslatedString(this, R.string.unsupported_documented_added)).setButtonText(Restring.getTranslatedString(this, R.string.ok_text)).setListener((purpose, backpackData) -> {

                    }).build().show();
                }
            } else if (requestCode == 514) {
                attachCapturedImage();
            } else if (requestCode == 515) {
                // A read failure while copying leaves no image attached and shows a try-again
                // message.
                try {
                    imageUtils.copyUriToTempFile(data.getData());
                    attachCapturedImage();
                } catch (IOException e) {
                    e.printStackTrace();
                    Utils.showSnackbar(this, Restring.getTranslatedString(this, R.string.could_not_read_from_source_text) + " , " + Restring.getTranslatedString(this, R.string.please_try_again_later), 0);
                }
            }
        }
    }

    /**
     * Always reports RESULT_OK to the caller. Only a launch from the side menu exits through
     * Transition; other launches stay on this screen.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        Utils.hideKeyboard(this);
        if (isFromSideMenu)
            Transition.exit(this);
    }

    /**
     * Routes taps on the bound rows and buttons. Tapping a row opens its spinner, so the value
     * TextViews serve as the visible face of each spinner.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rlDateOf) {
            showDatePicker();
        } else if (id == R.id.rlCountryParent) {
            countrySpinner.performClick();
        } else if (id == R.id.rlCurrencyParent) {
            currencySpinner.performClick();
        } else if (id == R.id.llBack) {
            Transition.exit(this);
        } else if (id == R.id.tvSkip) {
            Bundle data = new Bundle();
            data.putParcelable(FleetInfo.class.getName(), fleetInfo);
            if (buttonType == 1) //Opens Stripe History Activity
                Transition.transitForResult(this, StripeHistoryActivity.class, 548, data);
            else if (buttonType == 0) { //Opens Home screen
                Dependencies.saveSkipStripeConnect(this, true);
                openHomeScreen();
            }
        } else if (id == R.id.rlAccountParent) {
            accountTypeSpinner.performClick();
        } else if (id == R.id.btnSubmit) {
            // Registration mode registers. Update mode uploads the document first when a path was
            // chosen, and otherwise sends the update directly. The log line runs right after the
            // request is queued, before any response arrives.
            if (validateFields()) {
                //Register or update Stripe Account
                if (!isNewAccount) registerAccount();
                else if (kycDetails != null && !Utils.isEmptyOrNull(kycDetails.getLegalEntity().getVerification().getDocument()))
                    uploadStripeDocument();
                else
                    updateStripeDetails(true);
                Log.e(logTag, "All Data Validated");
            }
        } else if (id == R.id.ivDelete) {
            confirmDeleteAccount();
        }
    }

    /**
     * The order matters: views must exist before labels are set, setLabels creates imageUtils,
     * readIntentExtras loads the countries and sets the mode, and setupSpinners needs both.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tkn_stripe);
        bindViews();
        setLabels();
        readIntentExtras();
        setupSpinners();
    }

    /**
     * The picked month is zero-based and is stored that way. The formatted date uses the app's
     * date format and locale, and the required marker is dropped from the label.
     */
    @Override
    public void onDateSet(final DatePicker view, final int year, final int month, final int dayOfMonth) {
        final Calendar selectedDate = Calendar.getInstance();
        selectedDate.set(year, month, dayOfMonth);
        dobYear = year;
        dobMonth = month;
        dobDay = dayOfMonth;
        dobValueView.setText(DateUtils.getInstance().format(selectedDate.getTime(), Dependencies.getFormattedDate(this), Dependencies.getLocale(this)));
        dobLabel.setText(Html.fromHtml(Restring.getTranslatedString(this, R.string.date_of_birth)));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // For this request code, the document source dialog opens only when every returned grant
        // is PERMISSION_GRANTED; otherwise a snackbar shows the not-granted message on the content
        // view.
        if (requestCode == 11) {
            boolean allPermissionsGranted = true;
            if (imageUtils == null) {
                imageUtils = new ImageUtils(this);
            }
            for (int grant : grantResults) {
                if (grant != PackageManager.PERMISSION_GRANTED) {
                    allPermissionsGranted = false;
                    break;
                }
            }
            if (allPermissionsGranted) {
                ((StripeCustomFieldDocument) documentField.getView()).showSourceDialog();
            } else {
                Utils.showSnackbarOn(this, Restring.getTranslatedString(this, R.string.permission_was_not_granted_text), getWindow().getDecorView().findViewById(android.R.id.content), 2);
            }
        }
    }

    /**
     * Receives each value saved by the custom field views and writes it to the matching kycDetails
     * property, matching the key case-insensitively. Unknown keys, and calls made before details
     * are fetched, are ignored.
     */
    @Override
    public void onStripeValueSaved(String stripeKey, String stripeValue) {
        Log.e(logTag, "\nStripe Key :: " + stripeKey);
        if (kycDetails != null) {
            if (stripeKey.equalsIgnoreCase(Constants.StripeField.ADDRESS_CITY.id)) {
                kycDetails.getLegalEntity().getAddress().setCity(stripeValue);
            } else if (stripeKey.equalsIgnoreCase(Constants.StripeField.ADDRESS_LINE_1.id)) {
                kycDetails.getLegalEntity().getAddress().setLine1(stripeValue);
            } else if (stripeKey.equalsIgnoreCase(Constants.StripeField.ADDRESS_LINE_2.id)) {
                kycDetails.getLegalEntity().getAddress().setLine2(stripeValue);
            } else if (stripeKey.equalsIgnoreCase(Constants.StripeField.ADDRESS_POSTAL_CODE.id)) {
                kycDetails.getLegalEntity().getAddress().setPostalCode(stripeValue);
            } else if (stripeKey.equalsIgnoreCase(Constants.StripeField.ADDRESS_STATE.id)) {
                kycDetails.getLegalEntity().getAddress().setState(stripeValue);
            } else if (stripeKey.equalsIgnoreCase(Constants.StripeField.PERSONAL_ADDRESS_CITY.id)) {
                kycDetails.getLegalEntity().getPersonalAddress().setCity(stripeValue);
            } else if (stripeKey.equalsIgnoreCase(Constants.StripeField.PERSONAL_ADDRESS_LINE_1.id)) {
                kycDetails.getLegalEntity().getPersonalAddress().setLine1(stripeValue);
            } else if (stripeKey.equalsIgnoreCase(Constants.StripeField.PERSONAL_ADDRESS_LINE_2.id)) {
                kycDetails.getLegalEntity().getPersonalAddress().setLine2(stripeValue);
            } else if (stripeKey.equalsIgnoreCase(Constants.StripeField.PERSONAL_ADDRESS_POSTAL_CODE.id)) {
                kycDetails.getLegalEntity().getPersonalAddress().setPostalCode(stripeValue);
            } else if (stripeKey.equalsIgnoreCase(Constants.StripeField.PERSONAL_ADDRESS_STATE.id)) {
                kycDetails.getLegalEntity().getPersonalAddress().setState(stripeValue);
            } else if (stripeKey.equalsIgnoreCase(Constants.StripeField.SSN_LAST_4.id)) {
                kycDetails.getLegalEntity().setSsnLast4(stripeValue);
            } else if (stripeKey.equalsIgnoreCase(Constants.StripeField.PERSONAL_ID_NUMBER.id)) {
                kycDetails.getLegalEntity().setPersonalIdNumber(stripeValue);
            } else if (stripeKey.equalsIgnoreCase(Constants.StripeField.DOCUMENT.id)) {
                kycDetails.getLegalEntity().getVerification().setDocumentPurpose(stripeValue);
            }
        }
    }

    /**
     * Storing a path here is what makes submit in update mode upload the document before it sends
     * the details.
     */
    @Override
    public void onStripPathSelected(String filePath) {
        if (kycDetails != null) {
            kycDetails.getLegalEntity().getVerification().setDocument(filePath);
        }
    }

    /**
     * Used after registration when the screen was not opened from the side menu, and by skip when
     * buttonType is 0.
     */
    private void openHomeScreen() {
        Transition.transit(this, HomeActivity.class);
    }

}
