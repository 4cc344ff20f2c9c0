/*
 * Inflates a custom-field row and manages one text-like field (plain text, URL, Email, Telephone,
 * Number or Barcode) of the current task: it shows the value, switches between a read-only display
 * and an editable input, and validates and saves edits. A caller builds it with a
 * CustomViewListener that is also an Activity, then calls bindField to attach a CustomField and
 * get the row view. Typing flows through the TextWatcher callbacks into the field object. Saving
 * then goes down one of three paths: in the edit-task screen it only updates the field in memory,
 * offline it applies the value and writes the task to Realm, and otherwise it posts the value to
 * the update-custom-fields API and applies it on success. The status field reports the save state
 * to the host.
 */
package obvalin.customview;

import android.app.Activity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.reflect.Field;

import retrofit2.Call;

import obvalin.activities.EditTaskActivity;
import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Constants;
import obvalin.appdata.Dependencies;
import obvalin.appdata.Restring;
import obvalin.database.RealmOperations;
import obvalin.listener.CustomViewListener;
import obvalin.location.LocationUtils;
import obvalin.model.CustomField;
import obvalin.model.Task;
import obvalin.model.UniversalPojo;
import obvalin.retrofit2.APIError;
import obvalin.retrofit2.CommonResponse;
import obvalin.retrofit2.MultipartParams;
import obvalin.retrofit2.ResponseResolver;
import obvalin.retrofit2.RestClient;
import obvalin.utility.DateUtils;
import obvalin.utility.Log;
import obvalin.utility.Utils;

public class CustomFieldTextView implements TextWatcher, CustomField.Listener {
    private Activity activity;
    private CustomViewListener listener;

    private View rootView;
    private ImageView fieldIcon;
    private TextView labelView;
    private TextView requiredView;
    private EditText valueInput;
    private TextView valueView;
    private ImageView lockIcon;
    private RelativeLayout editLayout;
    private ProgressBar progressBar;
    private LinearLayout editSaveLayout;
    private View editButton;
    private View saveButton;

    /**
     * Last value treated as saved. It is compared against the input text to decide whether the
     * field needs an update and whether saving can be skipped, and it is replaced only after a
     * successful local or remote save.
     */
    private String currentValue;
    private boolean isEditTaskMode;
    private String fieldType;
    private CustomField customField;
    private Task task;
    /**
     * Save state reported through getStatus. bindField sets it to NONE or SUCCESSFUL, and
     * saveValue moves it through UPDATING to SUCCESSFUL or FAILED.
     */
    private Constants.ActionEvent status;

    /**
     * Written as a side effect of findItemIndex: the position of the parent field in the task's
     * top-level list and of the matching child item within it.
     */
    private int fieldIndex, childIndex;

    /**
     * The listener must be an Activity, because it is cast directly. If it is null, nothing is
     * inflated and every view stays null, so bindField must not be called on such an instance.
     */
    public CustomFieldTextView(CustomViewListener listener) {
        activity = (Activity) listener;

        if (activity == null) {
            return;
        }
        task = listener.getCurrentTask();
        rootView = LayoutInflater.from(activity).inflate(R.layout.layout_tkn_custom_field_text, null);
        this.listener = listener;
        isEditTaskMode = listener instanceof EditTaskActivity;

        lockIcon = rootView.findViewById(R.id.imgLock);
        editLayout = rootView.findViewById(R.id.rlEdit);
        editSaveLayout = rootView.findViewById(R.id.llEditSave);
        editButton = rootView.findViewById(R.id.vEdit);
        saveButton = rootView.findViewById(R.id.vSave);
        progressBar = rootView.findViewById(R.id.vProgress);
        labelView = rootView.findViewById(R.id.tvCustomFieldLabel);
        requiredView = rootView.findViewById(R.id.tvRequired);

        valueView = rootView.findViewById(R.id.tvCustomFieldValue);
        valueInput = rootView.findViewById(R.id.etCustomFieldValue);
        fieldIcon = rootView.findViewById(R.id.vCustomFieldsIcon);
        bindStrings();
    }

    private void toggleEditSave() {
        // While a remote save is running, both edit and save taps are ignored. setEditMode hides
        // the progress bar again once the save ends.
        if (progressBar.getVisibility() == View.VISIBLE) {
            /*
             * progress bar is visible, data is currently being saved, so don't
             * allow to edit here
             * */
            return;
        }
        // The save button being visible is how the view knows it is already in edit mode, so one
        // tap target alternates between entering edit mode and saving.
        boolean isEditMode = saveButton.getVisibility() == View.VISIBLE;
        if (isEditMode) {
            saveValue();
        } else {
            setEditMode(true);
            // fieldType is only assigned in bindField; a switch on a null String throws
            // NullPointerException, so bindField must run before any tap reaches here.
            switch (fieldType) {
            case "URL":
            case "Email":
            case "Telephone":
                valueInput.setVisibility(View.VISIBLE);
                valueView.setVisibility(View.GONE);
                break;
            case "Barcode":
                // Barcode fields do not open the text input for typing. Instead they ask the host
                // to scan with request code 525 and report where this field sits in the task's
                // field list.
                listener.requestBarcodeScan(525);
                // findItemIndex returns -1 for a top-level field, which is then reported by its
                // position in the task's list. A nested field is reported with its parent, child
                // and inner indices.
                int index = findItemIndex();
                if (index == -1) {
                    index = task.getFields().getCustomFields().indexOf(customField);
                    listener.onItemRemoved(index);
                } else {
                    listener.onChildItemChanged(fieldIndex, childIndex, index);
                }
                listener.onErrorMessageShown(Restring.getTranslatedString(activity, R.string.add_barcode));
                // setEditMode(true) above enabled the input, and this turns it off again so the
                // barcode value comes from the scan.
                valueInput.setEnabled(false);
                break;
            }
        }
    }

    /**
     * This is used to bind and set text strings.
     */
    private void bindStrings() {
        requiredView.setText(Restring.getTranslatedString(activity, R.string.required));
        valueInput.setHint(Restring.getTranslatedString(activity, R.string.add_text_here_text));
    }

    @Override
    public void onFieldChanged(CustomField customField) {
        // Swaps the field object used by the watcher and save paths without touching the views, so
        // the label and value shown stay as they were bound.
        this.customField = customField;
    }

    /*
     * View listeners
     * */

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Any keystroke shows the save button, which toggleEditSave also reads as the edit-mode
        // flag.
        saveButton.setVisibility(View.VISIBLE);
        String currentText = charSequence.toString();

        // The needs-update flag is true only while the text differs from the saved value; typing
        // back the original text clears it again. The text is copied into the fleet data, data and
        // updated value so the field object always holds the live input.
        customField.setNeedsUpdate(!currentText.equals(currentValue));
        customField.setFleetData(currentText);
        customField.setData(currentText);
        customField.setUpdatedValue(currentText);
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // The placeholder is stamped with the current time after every edit.
        customField.setPlaceholder(DateUtils.getInstance().getCurrentDate("yyyy-MM-dd HH:mm:ss"));
        // For a field labelled Vehicle_No (any case), spaces are removed and letters upper-cased
        // as the user types; for example "ab 12" becomes "AB12".
        if (customField.getLabel().equalsIgnoreCase("Vehicle_No") && editable != null) {
            String vehicleString = editable.toString();
            vehicleString = vehicleString.replace(" ", "");
            if (!vehicleString.equals(vehicleString.toUpperCase()) || editable.toString().contains(" ")) {
                vehicleString = vehicleString.toUpperCase();
                // setText re-enters the watcher. On that second pass the text has no spaces and is
                // already upper case, so this branch is not taken again and the recursion stops.
                // The cursor is moved to the end because setText resets the selection.
                valueInput.setText(vehicleString);
                valueInput.setSelection(valueInput.length());
            }
        }
    }

    /**
     * Set the given value in the EditText and save it.
     *
     * @param value current entered value
     */
    public void setValueAndSave(String value) {
        // setText fires the watcher, so the field object is updated before saveValue reads the
        // trimmed text back from the input.
        valueInput.setText(value);
        valueInput.setSelection(valueInput.getText().length());
        saveValue();
    }

    /**
     * Start editing currently focused field.
     */
    public void startEditing() {
        // Unlike setEditMode(true), this neither changes the input's visibility nor hides the edit
        // layout; it only enables, focuses and swaps the edit and save buttons.
        valueInput.setEnabled(true);
        valueInput.requestFocus();
        editButton.setVisibility(View.GONE);
        saveButton.setVisibility(View.VISIBLE);
        Utils.showKeyboard(activity, valueInput);
    }

    /*
     * set updated value after editing
     * */
    private void applyValue(String updatedValue) {
        // Applies a value without the API, for offline mode or when the request failed with a
        // network error code.
        setEditMode(false);

        customField.setFleetData(updatedValue);
        customField.setData(updatedValue);
        customField.setNeedsUpdate(false);
        // The editable flag is computed before currentValue is overwritten, so it is true only
        // when the value actually changed: saving "A" over "A" gives false, saving "B" over "A"
        // gives true.
        customField.setEditable(!updatedValue.equals(currentValue));
        customField.setPlaceholder(DateUtils.getInstance().getCurrentDate("yyyy-MM-dd HH:mm:ss"));

        // update the current value
        currentValue = updatedValue;
        // The required marker is recomputed from the task after the new value is stored, and the
        // whole task is then written to Realm.
        requiredView.setVisibility(task.isFieldIncomplete(customField, isEditTaskMode) ? View.VISIBLE : View.GONE);

        // update data in realm database
        RealmOperations.updateTask(activity, task);
    }

    /*
     * Set edit mode on and off
     * @param: enable: true if edit mode has to be enabled
     * */
    private void setEditMode(boolean enable) {
        valueInput.setEnabled(enable);
        // The progress bar is hidden in both directions, which re-enables toggleEditSave after a
        // save finishes.
        progressBar.setVisibility(View.GONE);
        if (enable) {
            valueInput.setVisibility(View.VISIBLE);
            valueInput.requestFocus();
            valueInput.setSelection(valueInput.getText().length());
            editButton.setVisibility(View.GONE);
            saveButton.setVisibility(View.VISIBLE);
            editLayout.setVisibility(View.GONE);
            Utils.showKeyboard(activity, valueInput);
        } else {
            // Telephone, Email and URL fields leave edit mode by hiding the input and showing the
            // text in a clickable view. Their edit layout appears only when the field is visible
            // and the value is empty. Other types keep the input on screen and show the edit
            // layout whenever the field is visible.
            switch (fieldType) {
            case "Telephone":
            case "Email":
            case "URL":
                valueInput.setVisibility(View.GONE);
                valueView.setText(valueInput.getText().toString());
                valueView.setVisibility(View.VISIBLE);
                if (task.isFieldVisible(customField, isEditTaskMode) && valueInput.getText().toString().isEmpty()) {
                    editLayout.setVisibility(View.VISIBLE);
                }

                break;
            default:
                if (task.isFieldVisible(customField, isEditTaskMode)) {
                    editLayout.setVisibility(View.VISIBLE);
                }

                break;
            }
            saveButton.setVisibility(View.GONE);
            editButton.setVisibility(View.VISIBLE);
            // The keyboard is hidden from the input in every non-edit state.
            Utils.hideKeyboardForViews(activity, valueInput);
        }
    }

    private int findItemIndex() {
        // Finds this field when it is nested under a group. It takes the parent whose label
        // matches this field's subtitle, then the child item whose name matches the help text,
        // both compared case-insensitively. For example, subtitle "Parts" and help text "Box 2"
        // under top-level item 3 with children [Box 1, Box 2] give fieldIndex 3, childIndex 1 and
        // this field's position inside Box 2's list. The loops do not break, so the last match
        // wins, and the method returns -1 when nothing matches.
        int grandIndex = -1;
        for (int i = 0; i < task.getFields().getCustomFields().size(); i++) {
            CustomField item = task.getFields().getCustomFields().get(i);
            if (Utils.isNotEmpty(item.getChildItems())) {

                if (customField.getSubtitle() != null && item.getLabel().equalsIgnoreCase(customField.getSubtitle())) {
                    fieldIndex = i;
                    for (int j = 0; j < item.getChildItems().size(); j++) {
                        if (!Utils.isEmptyOrNull(customField.getHelpText())
                            && item.getChildItems().get(j).getName().equalsIgnoreCase(customField.getHelpText())) {
                            childIndex = j;
                            grandIndex = item.getChildItems().get(j).getCustomFields().indexOf(customField);

                        }
                    }
                }
            }
        }
        return grandIndex;
    }


    /*
     * Validate input values before saving to API
     * */
    private boolean validateInput(String updatedValue) {
        String dataType;
        boolean isValid = true;
        // An empty value always passes, so a field can be cleared without a format check.
        if (updatedValue.isEmpty()) {
            return true;
        } else {
            // A missing data type is treated as "Text". Text and any type without a case below,
            // such as Barcode, are accepted as they are.
            dataType = Utils.valueOrFallback(customField.getDataType(), "Text");
        }
        String errorMessage = null;

        switch (dataType) {
        case "Email":
            if (!Utils.isValidEmail(updatedValue)) {
                isValid = false;
                errorMessage = Restring.getTranslatedString(activity, R.string.please_enter_valid_email_text);
            }
            break;
        case "Telephone":
            if (!Utils.isValidPhone(updatedValue)) {
                isValid = false;
                errorMessage = Restring.getTranslatedString(activity, R.string.invalid_phone_number);
            }
            break;
        case "Number":
            if (!Utils.isNumeric(updatedValue)) {
                isValid = false;
                errorMessage = Restring.getTranslatedString(activity, R.string.enter_numeric_values_only);
            }
            break;
        case "URL":
            if (!Utils.isValidUrl(updatedValue)) {
                isValid = false;
                errorMessage = Restring.getTranslatedString(activity, R.string.url_is_not_valid);
            }
            break;
        }

        // When validation fails, a snackbar shows the message and the caller stays in edit mode.
        if (!isValid) {
            Utils.showSnackbar(activity, errorMessage, 0);
        }

        return isValid;
    }

    /*
     * Value view click for phone, url, email fields
     * */
    private void onValueClick(View v) {
        // Only Telephone, URL and Email react to a tap, and only when a saved value exists. Any
        // exception thrown while launching the dialer, browser or mail app is printed instead of
        // propagated.
        try {
            if (currentValue.isEmpty()) {
                return;
            }
            switch (fieldType) {
            case "Telephone":
                Utils.dialPhone(activity, currentValue);
                break;
            case "URL":
                Utils.openUrl(activity, currentValue);
                break;
            case "Email":
                Utils.sendEmail(activity, "", currentValue, "");
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * EditLayout onClick
     * */
    private void onEditLayoutClick(View view) {
        // Tapping the edit layout behaves the same as tapping the edit/save button.
        Log.logInfo("Click", "Click");
        toggleEditSave();
    }

    /*
     * Saves the value through the API, or only locally in edit task mode or offline mode
     * */
    private void saveValue() {
        // get the entered value
        String updatedValue = Utils.getTrimmedText(valueInput);
        // Unchanged text, compared after trimming, just leaves edit mode with no save.
        if (updatedValue.equals(currentValue)) {
            setEditMode(false);
            return;
        }
        // An invalid value keeps edit mode open, so the user can correct it.
        if (!validateInput(updatedValue)) {
            return;
        }

        // The edit-task path updates only the in-memory field, without Realm or the API. Unlike
        // applyValue it does not refresh the required marker or the editable flag.
        if (isEditTaskMode) {
            /*
             * we are currently in edit task mode, just save locally
             * */
            currentValue = updatedValue;
            customField.setFleetData(updatedValue);
            customField.setData(updatedValue);
            customField.setNeedsUpdate(false);
            setEditMode(false);
        } else {
            if (AppManager.getInstance().isOfflineMode(activity)) {
                applyValue(updatedValue);
            } else {
                // Showing the progress bar makes toggleEditSave ignore taps until a callback calls
                // setEditMode(false).
                saveButton.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                valueInput.setEnabled(false);
                status = Constants.ActionEvent.UPDATING;
                // custom_field_label uses the subtitle when present, which for a nested field
                // matches the parent label that findItemIndex looks up; otherwise it uses the
                // field's own label. child_label and item_label identify the child item and the
                // field itself.
                MultipartParams params =
                    new MultipartParams.Builder()
                        .add("access_token", Dependencies.getAccessToken(activity))
                        .add("custom_field_label", Utils.valueOrFallback(customField.getSubtitle(),
                            customField.getLabel()))
                        .add("data", updatedValue)
                        .add("job_id", task.getJobNumber())
                        .add("lat", LocationUtils.getLatitude(activity))
                        .add("lng", LocationUtils.getLongitude(activity))
                        .add("child_label", customField.getHelpText())
                        .add("item_label", customField.getLabel())
                        .build();

                Call<CommonResponse> call = RestClient.getApiInterface(activity).updateCustomFields(params.getParams());

                call.enqueue(new ResponseResolver<CommonResponse>(activity, false, true) {


                    @Override
                    public void onError(APIError error) {
                        // Every error leaves edit mode. When the status code is a network error,
                        // the value is still applied locally and the status is reported as
                        // SUCCESSFUL rather than FAILED.
                        status = Constants.ActionEvent.FAILED;
                        setEditMode(false);
                        if (AppManager.getInstance()
                            .isNetworkErrorCode(activity, error.getStatusCode())) {
                            status = Constants.ActionEvent.SUCCESSFUL;
                            applyValue(updatedValue);
                        }

                        // A server message is shown only when the error body parses and its active
                        // flag is set.
                        UniversalPojo errorPojo = error.parseData(UniversalPojo.class);

                        if (errorPojo != null) {
                            if (activity != null && errorPojo.isActive()) {
                                listener.onMessageShown(error.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onSuccess(CommonResponse commonResponse) {
                        // On success the saved value becomes current and the editable flag is
                        // cleared. The task is then persisted with updateTaskRecord, unlike
                        // updateTask in the offline path.
                        status = Constants.ActionEvent.SUCCESSFUL;
                        currentValue = updatedValue;

                        customField.setFleetData(updatedValue);
                        customField.setData(updatedValue);
                        customField.setNeedsUpdate(false);
                        customField.setEditable(false);

                        requiredView.setVisibility(task.isFieldIncomplete(customField, isEditTaskMode)
                                                   ? View.VISIBLE : View.GONE);

                        setEditMode(false);
                        // update data in realm database
                        RealmOperations.updateTaskRecord(activity, task);
                    }

                });
            }
        }
    }

    /*
     * Edit/save button click
     * */
    private void onSaveClick(View view) {
        toggleEditSave();
    }

    private void onFocusChanged(View view, boolean hasFocus) {
        // Hiding the keyboard when focus leaves the input keeps it from lingering after the user
        // moves to another field.
        if (!hasFocus) {
            Utils.hideKeyboardForViews(activity, valueInput);
        }
    }

    public View bindField(CustomField customField) {
        // Registering as the field's listener lets the field later replace itself through
        // onFieldChanged.
        this.customField = customField;
        this.customField.setListener(this);

        labelView.setText(this.customField.getDisplayLabel(activity));
        try {
            // Clears the TextView's internal list of text watchers through reflection. This
            // removes watchers left by an earlier bind of this same input before this object adds
            // itself again below. A missing field or denied access is only printed, and the bind
            // goes on.
            Field f = TextView.class.getDeclaredField("mListeners");
            f.setAccessible(true);
            f.set(valueInput, null);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // fieldType selects the icon, the input type and the display behaviour. A value that
        // matches no case, for example "text", takes each switch's default path.
        fieldType = Utils.valueOrFallbackOnMatch(this.customField.getDataType(), "", "text");
        String hintText = "", para = "";
        hintText = Restring.getTranslatedString(activity, R.string.add_text);
        para = Restring.getTranslatedString(activity, R.string.here_text);
        if (fieldType.equals("Barcode")) {
            hintText += Restring.getTranslatedString(activity, R.string.enter_manually_here);
        }
        Log.logInfo("Fleet data", "=" + this.customField.getFleetDataString());
        Log.logInfo(" data", "=" + this.customField.getDataString());
        Log.logInfo("Updated Value", "=" + this.customField.getUpdatedValue());

        // The starting value prefers the fleet data, then the data, then the updated value.
        currentValue = Utils.valueOrFallback(
            Utils.valueOrFallback(this.customField.getFleetDataString(), this.customField.getDataString()),
            this.customField.getUpdatedValue());
        requiredView.setVisibility(task.isFieldIncomplete(customField, isEditTaskMode) ? View.VISIBLE : View.GONE);
        // The text is set before this object is added as a watcher below, so loading the stored
        // value does not mark the field as needing an update or change the placeholder.
        valueInput.setText(currentValue);
        valueInput.setHint(Restring.getTranslatedString(activity, R.string.add_text_here_text));
        valueView.setHint(Restring.getTranslatedString(activity, R.string.add_text_here_text));
        Utils.moveCursorToEnd(valueInput);
        Utils.attachErrorClearingAll(valueInput);
        switch (fieldType) {
        case "URL":
            fieldIcon.setBackgroundResource(R.drawable.custom_field_url_icon);
            break;
        case "Barcode":
            fieldIcon.setBackgroundResource(R.drawable.scanner);
            break;
        case "Email":
            valueInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            fieldIcon.setBackgroundResource(R.drawable.custom_field_email_icon);
            break;
        case "Number":
            valueInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            fieldIcon.setBackgroundResource(R.drawable.custom_field_display_number);
            break;
        case "Telephone":
            valueInput.setInputType(InputType.TYPE_CLASS_PHONE);
            fieldIcon.setBackgroundResource(R.drawable.custom_field_call_icon);
            break;
        }

        valueView.setOnClickListener(this::onValueClick);
        editSaveLayout.setOnClickListener(this::onSaveClick);
        // A field that is not visible for this task and mode is shown locked: a lock icon, no
        // edit/save control, and "-" in place of an empty value. Its status counts as SUCCESSFUL.
        boolean isLaterState = !task.isFieldVisible(customField, isEditTaskMode);

        setEditMode(false);
        if (isLaterState) {
            status = Constants.ActionEvent.SUCCESSFUL;
            lockIcon.setVisibility(View.VISIBLE);
            editSaveLayout.setVisibility(View.GONE);
            if (currentValue.trim().isEmpty()) {
                valueInput.setText("-");
                valueView.setHint("-");
            }
        } else {
            lockIcon.setVisibility(View.GONE);
            // An editable field with no value reports NONE, and one that already has a value
            // reports SUCCESSFUL.
            status = currentValue.isEmpty() ? Constants.ActionEvent.NONE : Constants.ActionEvent.SUCCESSFUL;
        }

        valueInput.addTextChangedListener(this);

        // Only visible fields get a click handler on the edit layout; for the others it is
        // disabled.
        if (task.isFieldVisible(customField, isEditTaskMode)) {
            editLayout.setEnabled(true);
            editLayout.setOnClickListener(this::onEditLayoutClick);
        } else {
            editLayout.setEnabled(false);
        }

        valueInput.setOnFocusChangeListener(this::onFocusChanged);


        return rootView;
    }

    /**
     * Reports the state last set by bindField or by a save attempt.
     */
    @Override
    public Constants.ActionEvent getStatus() {
        return status;
    }

    /**
     * Returns this controller object, not the inflated view; bindField returns the view.
     */
    @Override
    public Object getView() {
        return this;
    }
}
