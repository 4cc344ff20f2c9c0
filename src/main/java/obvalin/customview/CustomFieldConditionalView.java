/*
 * Renders one conditional custom field as a drop-down when the field has drop-down items, or as a
 * checkbox when it has none, and shows below it the child fields linked to the chosen value.
 * render binds the field and picks the mode. Drop-down picks go through onItemSelected to
 * performSave, and checkbox taps go through onCheckboxClicked to saveCheckboxValue. In edit-task
 * mode these only set values on the field; in offline mode they store the task through
 * RealmOperations; otherwise they post the value to the server, store it locally on a network
 * error and roll the widget back on other errors. After a save, showChildFields or
 * showMatchingChildFields refills the container through renderChildFields, and actionStatus
 * records the last save for getStatus; render relies on the views the constructor finds.
 */
package obvalin.customview;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import obvalin.activities.EditTaskActivity;
import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Constants;
import obvalin.appdata.Dependencies;
import obvalin.appdata.Restring;
import obvalin.database.RealmOperations;
import obvalin.listener.CustomViewListener;
import obvalin.location.LocationUtils;
import obvalin.model.ChildItem;
import obvalin.model.CustomField;
import obvalin.model.CustomFieldDropDownItem;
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

/**
 * Acts as the field's listener so the field can hand back an updated instance through
 * onFieldChanged, and as the spinner's selection listener.
 */
public class CustomFieldConditionalView implements CustomField.Listener, AdapterView.OnItemSelectedListener {


    private final String logTag = CustomFieldConditionalView.class.getSimpleName();
    private Activity activity;
    private View rootView;
    private ProgressBar dropDownProgress;
    private ProgressBar checkboxProgress;
    private ImageView lockIcon;
    private TextView dropDownLabel, checkboxLabel;

    private Spinner spinner;
    private RelativeLayout dropDownParent;
    private LinearLayout dropDownLayout;
    private TextView dropDownValue;
    private TextView dropDownRequired, checkboxRequired;
    private View downArrow;
    private LinearLayout conditionalFieldsContainer;

    private RelativeLayout checkboxParent;
    private ImageView checkboxIcon;
    private RelativeLayout headerLayout;
    /**
     * Index into the spinner items, where 0 is the prompt row and drop-down item i sits at i + 1;
     * it stays 0 when the stored data matches no item.
     */
    private int selectedPosition = 0;
    private CustomField customField;
    /**
     * Last committed checkbox value as the string "true" or "false", used to decide whether a
     * local save counts as modified.
     */
    private String checkboxValue;
    private Task task;
    /**
     * True when the host is EditTaskActivity; changes are then kept on the field only, with no
     * request and no local store.
     */
    private boolean isEditTask = false;
    private CustomViewListener listener;
    /**
     * Null until the first save; UPDATING while a request is in flight, then SUCCESSFUL or FAILED,
     * and returned by getStatus.
     */
    private Constants.ActionEvent actionStatus;


    public CustomFieldConditionalView(CustomViewListener customViewListener) {
        // The listener must also be an Activity, because the cast throws for any other type; the
        // null check only stops a null listener.
        activity = (Activity) customViewListener;
        if (activity == null) {
            return;
        }
        this.task = customViewListener.getCurrentTask();

        this.listener = customViewListener;

        if (customViewListener instanceof EditTaskActivity) {
            this.isEditTask = true;
        }

        // Inflated with no parent; render returns this root for the caller to place.
        rootView = LayoutInflater.from(activity).inflate(R.layout.layout_tkn_custom_field_template, null);
        dropDownProgress = rootView.findViewById(R.id.vDropDownProgress);
        checkboxProgress = rootView.findViewById(R.id.vConditionalCheckboxProgress);
        lockIcon = rootView.findViewById(R.id.imgLock);
        dropDownLabel = rootView.findViewById(R.id.tvConditionalDropDownLabel);
        checkboxLabel = rootView.findViewById(R.id.tvConditionalCheckBoxLabel);
        spinner = rootView.findViewById(R.id.spnCustomFieldValues);
        dropDownParent = rootView.findViewById(R.id.rlDropDownParent);
        // The whole row forwards taps to the spinner, so its popup opens wherever the row is
        // tapped.
        dropDownParent.setOnClickListener(v -> openDropDown(v));
        dropDownLayout = rootView.findViewById(R.id.llDropDown);
        dropDownValue = rootView.findViewById(R.id.tvDropDownValue);
        dropDownRequired = rootView.findViewById(R.id.tvConditionalDropDownRequired);
        checkboxRequired = rootView.findViewById(R.id.tvConditionalCheckBoxRequired);
        dropDownRequired.setText(Restring.getTranslatedString(activity, R.string.required));
        checkboxRequired.setText(Restring.getTranslatedString(activity, R.string.required));
        downArrow = rootView.findViewById(R.id.vDownArrow);
        conditionalFieldsContainer = rootView.findViewById(R.id.llConditionalFields);
        checkboxParent = rootView.findViewById(R.id.rlConditionalCheckboxParent);
        checkboxIcon = rootView.findViewById(R.id.ivConditionalCheckbox);
        headerLayout = rootView.findViewById(R.id.rlConditionalCustomFieldHeader);

    }

    /**
     * Both rows are disabled while a checkbox request runs, so no second change can start before
     * the response arrives.
     */
    private void setFieldsEnabled(boolean isEnabled) {
        checkboxParent.setEnabled(isEnabled);
        dropDownParent.setEnabled(isEnabled);
    }

    /*
     * Opens the spinner when the drop-down row is clicked
     * */
    private void openDropDown(View v) {
        spinner.performClick();
    }

    /*
     * Triggered when checkbox is clicked
     * */
    private void onCheckboxClicked(View v) {
        boolean isChecked;
        // The tag holds the drawable id currently shown and is set in render before the click
        // listener is attached, so it tells the current state; checked flips to unchecked and the
        // other way round.
        if (checkboxIcon.getTag().equals(R.drawable.custom_field_check_icon)) {
            checkboxIcon.setTag(R.drawable.custom_field_uncheck_icon);
            checkboxIcon.setImageResource(R.drawable.custom_field_uncheck_icon);
            isChecked = false;

        } else {
            checkboxIcon.setTag(R.drawable.custom_field_check_icon);
            checkboxIcon.setImageResource(R.drawable.custom_field_check_icon);
            isChecked = true;
        }

        customField.setValueMissing(checkboxValue.equals("" + isChecked));
        // The input value holds the new state before the save; the stored data changes only once
        // the save path commits it.
        customField.setInputValue("" + isChecked);
        saveCheckboxValue(isChecked);
    }

    /*
     * Saves the checkbox value locally in edit mode or offline,
     * otherwise sends it to the server
     * */
    private void saveCheckboxValue(boolean isChecked) {
        // Edit mode commits straight onto the field and updates checkboxValue, with no request, no
        // local store and no child refresh.
        if (isEditTask) {
            customField.setFleetData("" + isChecked);
            customField.setData("" + isChecked);
            customField.setInputValue("" + isChecked);
            customField.setValueMissing(false);
            checkboxValue = "" + isChecked;
            return;
        }

        // Offline, the value goes only to the local store, and no progress indicator is shown.
        if (AppManager.getInstance().isOfflineMode(activity)) {
            saveCheckboxLocally(isChecked);
            return;
        }
        setFieldsEnabled(false);

        checkboxProgress.setVisibility(View.VISIBLE);
        checkboxIcon.setVisibility(View.GONE);
        // The UI stays disabled with a spinner in place of the icon until onSuccess or onError
        // re-enables it.
        actionStatus = Constants.ActionEvent.UPDATING;


        // The request names the field by its label and the task by its job number, sends the
        // boolean as data and adds the current location.
        MultipartParams multipartParams = new MultipartParams.Builder()
                .add("access_token", Dependencies.getAccessToken(activity))
                .add("custom_field_label", customField.getLabel())
                .add("data", isChecked)
                .add("job_id", task.getJobNumber())
                .add("lat", LocationUtils.getLatitude(activity))
                .add("lng", LocationUtils.getLongitude(activity))
                .build();

        // The callbacks run after the response, using the isChecked value captured from this call.
        RestClient.getApiInterface(activity).updateCustomFields(multipartParams.getParams()).enqueue(new ResponseResolver<CommonResponse>(activity, false, true) {
            @Override
            public void onSuccess(CommonResponse commonResponse) {

                actionStatus = Constants.ActionEvent.SUCCESSFUL;

                customField.setFleetData("" + isChecked);
                customField.setData("" + isChecked);
                customField.setInputValue("" + isChecked);
                customField.setValueMissing(false);

                checkboxProgress.setVisibility(View.GONE);
                checkboxIcon.setVisibility(View.VISIBLE);

                checkboxValue = "" + isChecked;
                setFieldsEnabled(true);
                // The required marker is recomputed only after the value is stored on the field.
                checkboxRequired.setVisibility(task.isFieldIncomplete(customField, isEditTask) ? View.VISIBLE : View.GONE);
                RealmOperations.updateTaskRecord(activity, task);

                // Child fields are rebuilt from the committed value, so checking the box can swap
                // in the other child group.
                showChildFields(checkboxValue);
            }

            @Override
            public void onError(APIError error) {
                setFieldsEnabled(true);
                // A network error code is treated like offline mode, so the change is stored
                // locally and counts as SUCCESSFUL rather than being lost.
                if (AppManager.getInstance().isNetworkErrorCode(activity, error.getStatusCode())) {
                    actionStatus = Constants.ActionEvent.SUCCESSFUL;
                    saveCheckboxLocally(isChecked);
                } else {
                    actionStatus = Constants.ActionEvent.FAILED;
                    // Any other error flips the icon back to its state before the tap and sets the
                    // input value to the opposite of the attempted value; checkboxValue and the
                    // stored data stay as they were.
                    if (checkboxIcon.getTag().equals(R.drawable.custom_field_check_icon)) {
                        checkboxIcon.setTag(R.drawable.custom_field_uncheck_icon);
                        checkboxIcon.setImageResource(R.drawable.custom_field_uncheck_icon);
                    } else {
                        checkboxIcon.setTag(R.drawable.custom_field_check_icon);
                        checkboxIcon.setImageResource(R.drawable.custom_field_check_icon);
                    }

                    customField.setInputValue("" + !isChecked);
                }

                checkboxProgress.setVisibility(View.GONE);
                checkboxIcon.setVisibility(View.VISIBLE);
                // A server message is passed to the listener only when the error body parses as
                // UniversalPojo and is marked active.
                UniversalPojo customFieldValue = (UniversalPojo) error.parseData(UniversalPojo.class);
                if (customFieldValue != null && activity != null && customFieldValue.isActive()) {
                    listener.onMessageShown(error.getMessage());
                }
            }
        });
    }

    /*
     *   Builds the view for the given field
     * */
    public View render(final CustomField customField) {
        this.customField = customField;
        customField.setListener(this);
        // Stored data containing a comma is cleared, so below it is handled as empty and, if the
        // field is required, marked missing.
        if (this.customField.getFleetDataString() != null && this.customField.getFleetDataString().contains(",")) {
            this.customField.setFleetData("");
        }
        // A field the task does not show is locked: both rows are disabled, the lock icon appears
        // and the drop-down body is hidden.
        boolean isFieldLocked = !task.isFieldVisible(this.customField, isEditTask);
        dropDownParent.setEnabled(!isFieldLocked);
        checkboxParent.setEnabled(!isFieldLocked);
        lockIcon.setVisibility(isFieldLocked ? View.VISIBLE : View.GONE);
        dropDownLayout.setVisibility(isFieldLocked ? View.GONE : View.VISIBLE);
        String data = Utils.nullToEmpty(this.customField.getFleetDataString());

        this.dropDownLabel.setText(customField.getDisplayLabel(activity));
        this.checkboxLabel.setText(customField.getDisplayLabel(activity));

        Log.logDebug(logTag, "render: data=" + data);
        // A non-null item list selects drop-down mode; a null list selects checkbox mode.
        ArrayList<CustomFieldDropDownItem> fleetDropDownDataArrayList = this.customField.getDropDownItems();
        if (fleetDropDownDataArrayList != null) {
            int length = fleetDropDownDataArrayList.size();
            // The array is one longer than the item list so the prompt can sit at index 0; with
            // items A and B and data "b ", the trimmed, case-insensitive match gives
            // selectedPosition 2, and if several items match, the last one wins.
            String[] items = new String[length + 1];
            items[0] = Restring.getTranslatedString(activity, R.string.select_text);
            for (int i = 0; i < length; i++) {
                items[i + 1] = fleetDropDownDataArrayList.get(i).getValue();
                if (data.trim().equalsIgnoreCase(items[i + 1].trim())) {
                    selectedPosition = i + 1;
                }
            }
            // Empty data on a required field marks the value missing and clears its input.
            if (data.equalsIgnoreCase("") && this.customField.isRequired()) {
                // input field(data) is Empty but required
                this.customField.setValueMissing(true);
                this.customField.setInputValue("");
            }
            this.dropDownValue.setText(data.equalsIgnoreCase("") ? Restring.getTranslatedString(activity, R.string.select_text) : data);


            // Child fields are shown only for non-empty data; otherwise the container is left as
            // inflated.
            if (!data.isEmpty()) {
                showMatchingChildFields(data);
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, R.layout.layout_tkn_custom_field_drop_down_list_item, items);
            // In edit mode the spinner is hidden and no selection listener is set, so the
            // drop-down cannot be changed here.
            if (isEditTask) {
                dropDownLayout.setVisibility(View.GONE);
                spinner.setVisibility(View.GONE);
            } else {
                spinner.setAdapter(adapter);
                // The selection is set before the listener is attached; any selection callback
                // that follows carries the current position, which onItemSelected treats as a text
                // refresh only, not a save.
                spinner.setSelection(selectedPosition);
                spinner.setVisibility(View.VISIBLE);
                spinner.setOnItemSelectedListener(this);
            }
        } else {
            // Checkbox mode hides the header and the drop-down row.
            headerLayout.setVisibility(View.GONE);
            checkboxParent.setVisibility(View.VISIBLE);
            dropDownParent.setVisibility(View.GONE);
            if (data.equalsIgnoreCase("") && this.customField.isRequired()) {
                // input field(data) is Empty but required
                this.customField.setValueMissing(true);
                this.customField.setInputValue("");
            }

            // The checkbox state comes from fleet data, with the data string as a fallback through
            // Utils.valueOrFallback; only "true" in any letter case counts as checked.
            checkboxValue = Utils.valueOrFallback(this.customField.getFleetDataString(), this.customField.getDataString());
            if (checkboxValue.equalsIgnoreCase("true")) {
                checkboxIcon.setImageResource(R.drawable.custom_field_check_icon);
                checkboxIcon.setTag(R.drawable.custom_field_check_icon);
                showChildFields("true");
            } else {
                showChildFields("false");
                // Every value other than "true" renders unchecked and rewrites the field's fleet
                // data, data and input value as "false".
                checkboxIcon.setImageResource(R.drawable.custom_field_uncheck_icon);
                checkboxIcon.setTag(R.drawable.custom_field_uncheck_icon);
                customField.setFleetData("false");
                customField.setData("false");
                customField.setInputValue("false");
            }
            // The tap listener is attached only outside edit mode, so in edit mode the checkbox
            // cannot be toggled.
            if (!isEditTask) {
                checkboxParent.setOnClickListener(v -> onCheckboxClicked(v));
            }
        }

        // Both markers are set from the same check; only the row that is visible in the current
        // mode shows its marker.
        dropDownRequired.setVisibility(task.isFieldIncomplete(this.customField, isEditTask) ? View.VISIBLE : View.GONE);
        checkboxRequired.setVisibility(task.isFieldIncomplete(this.customField, isEditTask) ? View.VISIBLE : View.GONE);


        return rootView;
    }


    /*
     * Renders the child fields of the first child item if its name matches,
     * otherwise those of the second
     * */
    private void showChildFields(String selectedValue) {
        // When the first child item's name does not match, the second child item is used if it
        // exists; otherwise the container is emptied.
        if (Utils.isNotEmpty(customField.getChildItems())) {
            // Only the first two child items are checked; with children named "true" and "false"
            // and the value "false", the first name does not match, so the second item's fields
            // are rendered without checking its name.
            if (customField.getChildItems().get(0).getName().equalsIgnoreCase(selectedValue)) {
                renderChildFields(customField.getChildItems().get(0).getCustomFields(), customField.getLabel(), selectedValue);
            } else if (customField.getChildItems().size() > 1) {
                renderChildFields(customField.getChildItems().get(1).getCustomFields(), customField.getLabel(), selectedValue);
            } else {
                conditionalFieldsContainer.removeAllViews();
            }
        }
    }

    /*
     * Renders the child fields of the child item matching the selected value
     * */
    private void showMatchingChildFields(String selectedValue) {
        // A null or empty child list leaves the container as it is; otherwise every child is
        // scanned, and the last name that matches without regard to case wins.
        if (Utils.isNotEmpty(customField.getChildItems())) {
            ChildItem matchingChild = null;
            for (ChildItem childItem : customField.getChildItems()) {
                if (childItem.getName().equalsIgnoreCase(selectedValue)) {
                    matchingChild = childItem;
                }
            }
            if (matchingChild != null) {
                renderChildFields(matchingChild.getCustomFields(), customField.getLabel(), selectedValue);
            } else {
                conditionalFieldsContainer.removeAllViews();
            }
        }

    }

    /*
     * Rendering Child fields
     * */
    public void renderChildFields(ArrayList<CustomField> customFields, String parentLabel, String selectedValue) {
        // The container is cleared first so fields from an earlier selection disappear before the
        // new ones are added.
        conditionalFieldsContainer.removeAllViews();
        for (CustomField customField : customFields) {
            Log.logDebug(logTag, customField.toString());
            // Each child is given the parent's label as subtitle and the selected value as help
            // text before its view is built.
            customField.setSubtitle(parentLabel);
            customField.setHelpText(selectedValue);
            // Children not marked visible in the app get no view at all.
            if (customField.isAppVisible()) {
                View dynamicView = null;
                String templateType = customField.getDataType();
                // The data type picks the view class; each class is given the same listener as
                // this view, so all child views report to the same host.
                switch (templateType) {
                    case "Dropdown":
                        dynamicView = new CustomFieldDropDownView(listener).render(customField);

                        break;
                    case "Date":
                    case "Date-Future":
                    case "Datetime-Past":
                    case "Datetime-Future":
                    case "Date-Today":
                    case "Date-Past":
                    case "Date-Time":
                        dynamicView = new CustomFieldCalendarView(listener).bindField(customField);
                        break;
                    case "Text":
                    case "Number":
                    case "Email":
                    case "URL":
                    case "Telephone":
                    case "Barcode":
                        dynamicView = new CustomFieldTextView(listener).bindField(customField);
                        break;
                    case "Image":
                        dynamicView = new CustomFieldImageView(listener).render(customField);
                        break;
                    case "BarcodeVerification":
                        dynamicView = new CustomFieldVerifyBarcodeView(listener).bindField(customField);
                        break;
                    case "Document":
                        dynamicView = new CustomFieldDocumentView(listener).createView(customField);
                        break;
                    case "Checkbox":
                        dynamicView = new CustomFieldCheckBox(listener).bindCustomField(customField);
                        break;

                    case "Audio":
                        dynamicView = new CustomFieldAudioView(listener).bind(customField);
                        break;

                    default:
                        // An unknown type gets no view, and the field is marked not required
                        // through setRequired("0").
                        customField.setRequired("0");
                        break;
                }
                if (dynamicView != null) {
                    conditionalFieldsContainer.addView(dynamicView);
                }
            }
        }
    }

    @Override
    public void onFieldChanged(CustomField customField) {
        // The field instance sent back by the field replaces the one held here, so later saves
        // write to it.
        this.customField = customField;
    }

    /*
     * Saves drop-down value locally, e.g. while in offline mode
     * */
    private void saveDropDownValue(String value) {
        // Used offline and after network errors; it commits the value, clears the missing flag and
        // stores the task.
        customField.setFleetData(value);
        customField.setData(value);
        customField.setInputValue(value);
        customField.setValueMissing(false);
        customField.setModified(!value.equals(checkboxValue));
        // The update time is stamped when the save happens, in the format "yyyy-MM-dd HH:mm:ss".
        customField.setUpdatedAt(DateUtils.getInstance()
                .formatCurrentDate("yyyy-MM-dd HH:mm:ss"));
        RealmOperations.updateTask(activity, task);
        dropDownRequired.setVisibility(task.isFieldIncomplete(customField, isEditTask) ? View.VISIBLE : View.GONE);
        checkboxRequired.setVisibility(task.isFieldIncomplete(customField, isEditTask) ? View.VISIBLE : View.GONE);
        // The child fields follow the saved value, using a name match across all child items.
        showMatchingChildFields(value);

    }

    /*
     * Saves checkbox value locally, e.g. while in offline mode
     * */
    private void saveCheckboxLocally(boolean isChecked) {
        customField.setFleetData("" + isChecked);
        customField.setData("" + isChecked);
        customField.setInputValue("" + isChecked);
        customField.setValueMissing(false);
        // Modified is true only when the value differs from the last committed one; with
        // checkboxValue "false" and isChecked true it is true, so checkboxValue must be updated
        // after this line, not before.
        customField.setModified(!("" + isChecked).equals(checkboxValue));
        customField.setUpdatedAt(DateUtils.getInstance().formatCurrentDate("yyyy-MM-dd HH:mm:ss"));
        checkboxValue = "" + isChecked;
        checkboxRequired.setVisibility(task.isFieldIncomplete(customField, isEditTask) ? View.VISIBLE : View.GONE);
        RealmOperations.updateTask(activity, task);
        showChildFields("" + isChecked);
    }

    /*
     * DropDown selected
     * saves the selected value
     * */
    private void performSave(String value, int position) {
        Log.logDebug(logTag, "performSaveAction: " + value);
        // Edit mode commits onto the field only; an empty value marks the field missing.
        if (isEditTask) {
            customField.setFleetData(value);
            customField.setData(value);
            customField.setInputValue(value);
            customField.setValueMissing(value.isEmpty());
            dropDownProgress.setVisibility(View.GONE);
            downArrow.setVisibility(View.VISIBLE);
            dropDownParent.setEnabled(true);
            return;
        }

        // Offline, the value is stored without a request and without a progress indicator.
        if (AppManager.getInstance().isOfflineMode(activity)) {
            saveDropDownValue(value);
            return;
        }

        downArrow.setVisibility(View.GONE);
        dropDownProgress.setVisibility(View.VISIBLE);
        dropDownParent.setEnabled(false);
        actionStatus = Constants.ActionEvent.UPDATING;
        // onItemSelected assigns selectedPosition only after this method returns, so this captures
        // the earlier selection; switching from position 2 to 3 captures 2 for the rollback in
        // onError.
        final int previousPosition = selectedPosition;

        MultipartParams multipartParams = new MultipartParams.Builder()
                .add("access_token", Dependencies.getAccessToken(activity))
                .add("custom_field_label", customField.getLabel())
                .add("data", value)
                .add("job_id", task.getJobNumber())
                .add("lat", LocationUtils.getLatitude(activity))
                .add("lng", LocationUtils.getLongitude(activity))
                .build();

        RestClient.getApiInterface(activity).updateCustomFields(multipartParams.getParams()).enqueue(new ResponseResolver<CommonResponse>(activity, false, true) {
            @Override
            public void onSuccess(CommonResponse commonResponse) {

                actionStatus = Constants.ActionEvent.SUCCESSFUL;

                customField.setFleetData(value);
                customField.setData(value);
                customField.setInputValue(value);
                customField.setValueMissing(value.isEmpty());

                dropDownProgress.setVisibility(View.GONE);
                downArrow.setVisibility(View.VISIBLE);
                dropDownParent.setEnabled(true);
                // The position is confirmed only after the server accepts the value.
                selectedPosition = position;
                RealmOperations.updateTaskRecord(activity, task);
                dropDownRequired.setVisibility(task.isFieldIncomplete(customField, isEditTask) ? View.VISIBLE : View.GONE);
                checkboxRequired.setVisibility(task.isFieldIncomplete(customField, isEditTask) ? View.VISIBLE : View.GONE);

                showMatchingChildFields(value);


            }

            @Override
            public void onError(APIError error) {
                actionStatus = Constants.ActionEvent.FAILED;
                // A network error code stores the value locally and then marks the save
                // SUCCESSFUL, overriding the FAILED set just above.
                if (AppManager.getInstance().isNetworkErrorCode(activity, error.getStatusCode())) {
                    saveDropDownValue(value);
                    actionStatus = Constants.ActionEvent.SUCCESSFUL;
                } else if (previousPosition != 0) {
                    // previousPosition counts the prompt row, hence the -1 when indexing drop-down
                    // items.
                    selectedPosition = previousPosition;
                    // Restoring the selection can trigger onItemSelected with previousPosition;
                    // because selectedPosition already equals it, that call only refreshes the
                    // text and sends no new save.
                    spinner.setSelection(previousPosition);
                    dropDownValue.setText(customField.getDropDownItems().get(previousPosition - 1).getValue());
                } else {
                    // With previousPosition at 0 the text shows the prompt again.
                    selectedPosition = 0;
                    spinner.setSelection(0);
                    dropDownValue.setText(Restring.getTranslatedString(activity, R.string.select_text));
                }

                dropDownProgress.setVisibility(View.GONE);
                downArrow.setVisibility(View.VISIBLE);
                dropDownParent.setEnabled(true);
                UniversalPojo customFieldValue = (UniversalPojo) error.parseData(UniversalPojo.class);
                if (customFieldValue != null && activity != null && customFieldValue.isActive()) {
                    listener.onMessageShown(error.getMessage());
                }
            }
        });

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        Log.logDebug(logTag, "onFleetRightSelected: position=" + position + ", last_position=" + selectedPosition);

        // Position 0 is the prompt row, so choosing it neither saves nor clears the stored value.
        if (position == 0) {
            return;
        }
        // Choosing the same position again only refreshes the shown text, which also covers the
        // selection callback that follows render.
        if (position == selectedPosition) {
            dropDownValue.setText(customField.getDropDownItems().get(position - 1).getValue());
        } else {
            dropDownValue.setText(customField.getDropDownItems().get(position - 1).getValue());
            // The item index is position - 1 because the prompt takes index 0; position 3 saves
            // drop-down item 2.
            performSave(customField.getDropDownItems().get(position - 1).getValue(), position);
        }

        // This is set after performSave, so performSave still sees the previous position.
        selectedPosition = position;
    }


    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public Constants.ActionEvent getStatus() {
        // Reports the state of the last save: null before any save, UPDATING while a request runs.
        return actionStatus;
    }

    @Override
    public Object getView() {
        // Returns this handler object, not the inflated root view.
        return this;
    }
}
