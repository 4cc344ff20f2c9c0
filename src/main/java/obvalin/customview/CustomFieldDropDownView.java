/*
 * Shows one single-choice custom field as a Spinner and saves each new choice. render fills the
 * Spinner with a placeholder followed by the field's item values, and preselects the item that
 * matches the stored data. onItemSelected then passes a changed choice to performSaveAction. That
 * method stores the value in one of three ways: only on the field when the host is an edit-task
 * screen, in the local database in offline mode, or with an update request to the server that
 * shows progress and reverts the choice on failure. lastPosition is the Spinner index of the last
 * saved choice and is shared by all these paths. render must run before any selection event,
 * because it sets customField.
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
import obvalin.appdata.Constants.ActionEvent;
import obvalin.appdata.Dependencies;
import obvalin.appdata.Restring;
import obvalin.database.RealmOperations;
import obvalin.listener.CustomViewListener;
import obvalin.location.LocationUtils;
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

public class CustomFieldDropDownView implements CustomField.Listener, AdapterView.OnItemSelectedListener {
    private final String logTag = CustomFieldDropDownView.class.getSimpleName();
    private Activity activity;
    private CustomViewListener listener;
    private View rootView;
    private ProgressBar progressBar;
    private ImageView lockIcon;
    private TextView labelView;
    private TextView requiredView;
    private Spinner spinner;
    private TextView valueView;
    private View downArrow;
    private RelativeLayout parentLayout;
    private LinearLayout dropDownLayout;
    private Task task;
    /**
     * Spinner index of the last saved choice; 0 is the placeholder, and any index p above 0 maps
     * to getDropDownItems().get(p - 1).
     */
    private int lastPosition = 0;
    private CustomField customField;

    private boolean isEditTask = false;


    /**
     * Reported through getStatus. It stays null until the first server save, and the edit-task and
     * offline paths never change it.
     */
    private ActionEvent status;

    public CustomFieldDropDownView(CustomViewListener listener) {
        // The listener must also be the hosting Activity; when the cast gives null, every view
        // field stays unset and the object cannot be rendered.
        activity = (Activity) listener;
        if (activity == null)
            return;
        task = listener.getCurrentTask();
        this.listener = listener;
        if (listener instanceof EditTaskActivity)
            isEditTask = true;

        rootView = LayoutInflater.from(activity).inflate(R.layout.layout_tkn_custom_field_drop_down, null);
        progressBar = rootView.findViewById(R.id.vProgress);
        lockIcon = rootView.findViewById(R.id.imgLock);
        labelView = rootView.findViewById(R.id.tvCustomFieldLabel);
        spinner = rootView.findViewById(R.id.spnCustomFieldValues);
        parentLayout = rootView.findViewById(R.id.rlDropDownParent);
        // The whole row opens the Spinner's popup, so the Spinner itself only needs to hold the
        // items and the selection.
        parentLayout.setOnClickListener(this::onDropDownClick);
        dropDownLayout = rootView.findViewById(R.id.llDropDown);
        valueView = rootView.findViewById(R.id.tvDropDownValue);
        requiredView = rootView.findViewById(R.id.tvRequired);
        requiredView.setText(Restring.getString(activity, R.string.required));
        downArrow = rootView.findViewById(R.id.vDownArrow);
    }

    private void performSaveAction(String data, int position) {
        Log.d(logTag, "performSaveAction: " + data);
        // An edit-task screen keeps the value on the field only and sends no request; the value is
        // saved later together with the rest of the task.
        if (isEditTask) {
            customField.setFleetData(data);
            customField.setData(data);
            customField.setInputValue(data);
            customField.setValueEmpty(data.isEmpty());

            progressBar.setVisibility(View.GONE);
            downArrow.setVisibility(View.VISIBLE);
            parentLayout.setEnabled(true);
            lastPosition = position;
            return;
        }

        // Offline mode stores the value straight away with no progress UI, and status keeps its
        // previous value.
        if (AppManager.getInstance().isOfflineMode(activity)) {
            saveOffline(data);
            lastPosition = position;
            return;
        }

        // The row is disabled while the request runs, so a second choice cannot start a parallel
        // save.
        downArrow.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        parentLayout.setEnabled(false);
        status = ActionEvent.UPDATING;
        MultipartParams params = new MultipartParams.Builder()
                .add("access_token", Dependencies.getAccessToken(activity))
                .add("custom_field_label", Utils.firstNonEmpty(customField.getParentLabel(), customField.getLabel()))
                .add("data", data)
                .add("job_id", task.getJobId())
                .add("lat", LocationUtils.getLatitude(activity))
                .add("lng", LocationUtils.getLongitude(activity))
                .add("child_label", customField.getChildLabel())
                .add("item_label", customField.getLabel())
                .build();
        // Every field write happens in the callbacks, so the field model changes only after the
        // server accepts the value or after the fallback to offline storage.
        RestClient.getApiInterface(activity).updateCustomFields(params.getMap()).enqueue(new ResponseResolver<CommonResponse>(activity, false, true) {
            @Override
            public void onSuccess(CommonResponse response) {
                status = ActionEvent.SUCCESSFUL;
                customField.setFleetData(data);
                customField.setData(data);
                customField.setInputValue(data);
                customField.setValueEmpty(data.isEmpty());
                progressBar.setVisibility(View.GONE);
                downArrow.setVisibility(View.VISIBLE);
                parentLayout.setEnabled(true);
                lastPosition = position;
                // The task is written to the local database only after the server succeeds, which
                // keeps the stored copy in line with the server.
                RealmOperations.updateTask(activity, task);
                requiredView.setVisibility(task.shouldShowRequired(customField, isEditTask) ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onError(APIError error) {
                status = ActionEvent.FAILED;
                // For status codes that shouldSaveOffline accepts, the value is kept locally and
                // the save counts as SUCCESSFUL, so the choice stays on screen.
                if (AppManager.getInstance().shouldSaveOffline(activity, error.getStatusCode())) {
                    saveOffline(data);
                    lastPosition = position;
                    status = ActionEvent.SUCCESSFUL;
                } else {
                    // Revert the shown value to the last saved selection
                    if (lastPosition != 0)
                        valueView.setText(customField.getDropDownItems().get(lastPosition - 1).getValue());
                    else
                        valueView.setText(Restring.getString(activity, R.string.select_text));
                    // This selection equals lastPosition, so onItemSelected only refreshes the
                    // text and does not save again.
                    spinner.setSelection(lastPosition);
                }
                progressBar.setVisibility(View.GONE);
                downArrow.setVisibility(View.VISIBLE);
                parentLayout.setEnabled(true);
                UniversalPojo pojo = error.getErrorBody(UniversalPojo.class);
                // An error message reaches the user only when the error body parses and asks to be
                // shown.
                if (pojo != null && activity != null && pojo.shouldShowError()) {
                    listener.onMessageShown(error.getMessage());
                }
            }
        });
    }

    /**
     * Writes the value into all of the field's data slots and flags it as updated offline with the
     * current local time. The caller still has to update lastPosition.
     */
    private void saveOffline(String data) {
        customField.setFleetData(data);
        customField.setData(data);
        customField.setInputValue(data);
        customField.setValueEmpty(data.isEmpty());
        customField.setUpdatedOffline(true);
        String timestamp = DateUtils.getInstance().formatNow("yyyy-MM-dd HH:mm:ss");
        customField.setUpdatedAt(timestamp);
        RealmOperations.saveTaskOffline(activity, task);
        requiredView.setVisibility(task.shouldShowRequired(customField, isEditTask) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        Log.d(logTag, "onFleetRightSelected: position=" + position + ", last_position=" + lastPosition);
        // Index 0 is the placeholder, so picking it neither clears nor saves the field.
        if (position == 0)
            return;

        // The preselection made by render and the revert made by onError both arrive here with
        // position equal to lastPosition, so they only update the label instead of sending another
        // save.
        if (position == lastPosition) {
            valueView.setText(customField.getDropDownItems().get(position - 1).getValue());
        } else {
            valueView.setText(customField.getDropDownItems().get(position - 1).getValue());
            performSaveAction(customField.getDropDownItems().get(position - 1).getValue(), position);
        }
    }

    public View render(CustomField customField) {
        this.customField = customField;
        this.customField.setListener(this);

        // Data that contains a comma is cleared from both data slots, so the row shows the
        // placeholder and no item is preselected.
        if (this.customField.getFleetData() != null && this.customField.getFleetData().contains(",")) {
            this.customField.setFleetData("");
            this.customField.setData("");
        }

        // A read-only field shows the lock icon, hides the drop-down, and disables the row click.
        boolean isReadOnly = !task.isFieldEditable(this.customField, isEditTask);

        parentLayout.setEnabled(!isReadOnly);

        lockIcon.setVisibility(isReadOnly ? View.VISIBLE : View.GONE);
        dropDownLayout.setVisibility(isReadOnly ? View.GONE : View.VISIBLE);
        String data = Utils.safeString(this.customField.getFleetData());
        requiredView.setVisibility(task.shouldShowRequired(this.customField, isEditTask) ? View.VISIBLE : View.GONE);

        labelView.setText(customField.getDisplayLabel(activity));
        Log.d(logTag, "render: data=" + data);
        ArrayList<CustomFieldDropDownItem> items = this.customField.getDropDownItems();
        if (items != null) {
            // First entry is the "select" placeholder
            String[] customFieldItems = new String[items.size() + 1];
            customFieldItems[0] = Restring.getString(activity, R.string.select_text);

            // Matching ignores case and outer spaces: with items [A, B, C] and data " b ",
            // lastPosition becomes 2 and the row shows " b " as stored. If several items match,
            // the last one wins.
            for (int i = 0; i < items.size(); i++) {
                String item = items.get(i).getValue();
                customFieldItems[i + 1] = item;
                if (data.trim().equalsIgnoreCase(item.trim()))
                    lastPosition = i + 1;
            }

            // An empty value on a required field is marked empty, so the task's required checks
            // see that it is unfilled.
            if (data.equalsIgnoreCase("")) {
                if (this.customField.isRequired()) {
                    this.customField.setValueEmpty(true);
                    this.customField.setInputValue("");
                }
            }
            valueView.setText(data.equalsIgnoreCase("") ? Restring.getString(activity, R.string.select_text) : data);

            ArrayAdapter customFieldArrayAdapter = new ArrayAdapter(activity, R.layout.layout_tkn_custom_field_drop_down_list_item, customFieldItems);
            spinner.setAdapter(customFieldArrayAdapter);
            spinner.setOnItemSelectedListener(this);
            // Setting the selection after the listener is attached makes the Spinner call
            // onItemSelected with lastPosition, which only refreshes the label.
            spinner.setSelection(lastPosition);
        }
        return rootView;
    }

    private void onDropDownClick(View view) {
        this.spinner.performClick();
    }

    @Override
    public void onFieldChanged(CustomField customField) {
        // Only swaps the model reference; the views keep what render last showed.
        this.customField = customField;
    }

    @Override
    public ActionEvent getStatus() {
        return status;
    }

    @Override
    public Object getView() {
        return this;
    }
}
