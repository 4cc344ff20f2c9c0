/*
 * Shows one custom field's table for a task and lets the user edit, save or cancel it. The table
 * has a head of column definitions and body rows of cells. onCreate calls initViews, which reads
 * the field and task and then calls loadCheckList to parse the table through parseTableData and
 * bind it to SubTaskAdapter. A save writes the table back into the field's fleet data. It then
 * either returns the field to the caller (edit-task mode) or sends the body to the server, with
 * the local Realm store used when the app is offline or the error calls for it. actionEvent tracks
 * an update in flight so finishWithResult can refuse to leave while it runs.
 */
package obvalin.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;

import obvalin.adapter.SubTaskAdapter;
import obvalin.agent.sdk.R;
import obvalin.appdata.Constants;
import obvalin.appdata.Dependencies;
import obvalin.database.RealmOperations;
import obvalin.location.LocationUtils;
import obvalin.model.BodyList;
import obvalin.model.CustomField;
import obvalin.model.CustomFieldTableValue;
import obvalin.model.Task;
import obvalin.model.subtask.Body;
import obvalin.model.subtask.TableData;
import obvalin.retrofit2.APIError;
import obvalin.retrofit2.CommonParams;
import obvalin.retrofit2.CommonResponse;
import obvalin.retrofit2.ResponseResolver;
import obvalin.retrofit2.RestClient;
import obvalin.structure.BaseActivity;
import obvalin.utility.Log;
import obvalin.utility.Transition;
import obvalin.utility.Utils;

/**
 * Activity to view and edit the table data of a {@link CustomField}
 */
public final class SubTaskActivity extends BaseActivity implements View.OnClickListener {

    private static final int editButtonId = R.id.llEdit;
    private static final int saveButtonId = R.id.llSave;
    private static final int cancelButtonId = R.id.llCancel;
    private final int backButtonId = R.id.llBack;
    private CustomField customField;
    private Task task;
    private ImageView noDataImage;
    private RecyclerView checkListView;
    private RelativeLayout parentLayout;
    private SubTaskAdapter adapter;
    /**
     * The parsed table that saving, cancelling, edit toggling and location picking all read and
     * change in place; loadCheckList passes its body and head to the adapter.
     */
    private TableData tableData;
    private final String logTag = SubTaskActivity.class.getName();
    private boolean isEditTask;
    private LinearLayout editLayout, saveLayout, cancelLayout, backLayout;

    /**
     * Null until the first save, UPDATING while a server update is pending, and SUCCESSFUL once it
     * ends or is stored locally; finishWithResult checks it before leaving.
     */
    private Constants.ActionEvent actionEvent;


    /**
     * method to initialize the views variables and some necessary field values
     *
     * @param savedInstanceState saved bundle received from onCreate() method
     */
    private void initViews(Bundle savedInstanceState) {
        Log.logDebug(logTag, "init");
        // The saved state is preferred over the intent so a recreated activity keeps the field it
        // held, including fleet data written by an earlier save; both bundles use the keys that
        // onSaveInstanceState writes.
        Bundle extras = savedInstanceState;
        if (extras == null)
            extras = getIntent().getExtras();
        customField = extras.getParcelable(CustomField.class.getName());
        task = extras.getParcelable(Task.class.getName());
        isEditTask = extras.getBoolean("is_edit_task");
        parentLayout = findViewById(R.id.rlParent);
        TextView textViewTitle = findViewById(R.id.tvTitle);
        backLayout = findViewById(backButtonId);
        cancelLayout = findViewById(cancelButtonId);
        editLayout = findViewById(editButtonId);
        // Edit is offered only when the task allows editing this field and the field's access
        // level equals 3; loadCheckList can still hide the button if parsing fails.
        editLayout.setVisibility(task.isFieldEditable(customField, isEditTask) && customField.getAccessLevel() == 3 ? View.VISIBLE : View.GONE);
        saveLayout = findViewById(saveButtonId);
        checkListView = findViewById(R.id.rvCheckList);
        checkListView.setLayoutManager(new LinearLayoutManager(this));
        noDataImage = findViewById(R.id.imgNoData);
        // Runs after parentLayout, editLayout, checkListView and noDataImage are found, because it
        // changes their visibility and background.
        loadCheckList();
        textViewTitle.setText(customField.getDisplayName(this));
        Utils.setOnClickListeners(this, backLayout, editLayout, saveLayout, cancelLayout);

    }


    /**
     * Sends the body JSON for this field. When the app reports being offline, it stores the table
     * in the task and queues the update through RealmOperations.updateSubTask. Otherwise it posts
     * the update with the current location and decides on failure whether to take the same local
     * path.
     */
    private void sendTableUpdate(String data) {
        // Set before any request, so finishWithResult keeps the user here until a callback or the
        // local save marks the update SUCCESSFUL.
        actionEvent = Constants.ActionEvent.UPDATING;

        if (getAppManager().isOffline(this)) {
            saveLocally();
            RealmOperations.updateSubTask(this, getCustomField().getLabel(), getTask().getJobId(), data, "", "");
        } else {
            CommonParams commonParams = new CommonParams.Builder()
                    .add("access_token", Dependencies.getAccessToken(this))
                    .add("custom_field_label", getCustomField().getLabel())
                    .add("data", data)
                    .add("job_id", getTask().getJobId())
                    .add("flag", 1)
                    .add("lat", LocationUtils.getLatitude(this))
                    .add("lng", LocationUtils.getLongitude(this))
                    .build();

            RestClient.getApiInterface(this).updateTableFields(commonParams.getMap())
                    .enqueue(new ResponseResolver<CommonResponse>(this, false, true) {
                        @Override
                        public void onError(APIError error) {
                            // Errors that the app manager says should be saved offline are kept
                            // locally, as in the offline branch; other errors only end the
                            // UPDATING state, so leaving is allowed again.
                            if (getAppManager().shouldSaveOffline(SubTaskActivity.this, error.getStatusCode())) {
                                saveLocally();
                                RealmOperations.updateSubTask(SubTaskActivity.this, getCustomField().getLabel(), getTask().getJobId(), data, "", "");
                            } else {
                                actionEvent = Constants.ActionEvent.SUCCESSFUL;
                            }
                        }

                        @Override
                        public void onSuccess(CommonResponse responseObject) {
                            actionEvent = Constants.ActionEvent.SUCCESSFUL;

                        }
                    });
        }
    }


    /**
     * method to save data of all the fields
     */
    private void saveTableData() {
        // Checks every cell in row order, commits edited values and stores the table in the field.
        // A cell in a mandatory, visible column passes when its edited value is non-empty, or, if
        // it was never edited, its stored data. The first failing cell shows a snackbar and stops
        // the save; cells checked before it have already been made uneditable and committed.
        Utils.hideKeyboard(SubTaskActivity.this);
        boolean isAllFieldsFilled;
        for (BodyList overallList : tableData.getBody()) {
            // Column index of the current cell, restarted for each row so every cell is matched
            // with its entry in the head.
            int count = 0;
            for (Body data : overallList) {
                // Reset for each cell, so a cell in a column that is optional or hidden always
                // passes.
                isAllFieldsFilled = true;
                data.setEditable(false);
                String value = Utils.nullToEmpty(data.getEditedValue());
                // True only when the column is both mandatory and visible.
                if ((tableData.getHead().get(count).isMandatory() && tableData.getHead().get(count).isVisible() ? 1 : 0) != 0) {
                    if (data.getEditedValue() == null)
                        isAllFieldsFilled = !data.getData("").isEmpty();
                    else
                        isAllFieldsFilled = !data.getEditedValue().isEmpty();
                }

                if (!isAllFieldsFilled) {
                    Utils.showSnackbarOn(this, getString(R.string.please_fill_all_mandatory_fields), parentLayout, 0);
                    return;
                }
                // Only edited cells are committed; here value equals the edited text, and clearing
                // editedValue leaves the cell with no pending edit.
                if (data.getEditedValue() != null) {
                    data.setData(value);
                    data.setEditedValue(null);
                }
                count++;
            }
        }

        // The whole table, head and body, becomes the fleet data, which parseTableData prefers
        // over the field's original data on the next load.
        getCustomField().setFleetData(new Gson().toJson(tableData));

        Log.logInfo("body", "==" + new Gson().toJson(tableData.getBody()));

        setEditMode(false);

        // In edit-task mode the updated field is handed back to the calling screen as the result;
        // otherwise only the body JSON is sent to the server straight away.
        if (isEditTask) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putParcelable(CustomField.class.getName(), getCustomField());
            intent.putExtras(bundle);
            setResult(Activity.RESULT_OK, intent);
            Transition.exit(this);
        } else {
            sendTableUpdate(new Gson().toJson(tableData.getBody()));
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    /**
     * method to initialize the recycler view of the checklist and set data of all the fields
     */
    private void loadCheckList() {
        // Any failure in parsing or binding hides the edit button, so a table that cannot be read
        // cannot be edited, and shows a parse error.
        try {
            tableData = parseTableData();

            // An empty body shows the no-data image on a white background instead of the list.
            if (tableData.getBody().size() > 0) {
                parentLayout.setBackgroundResource(R.color.list_background);
                adapter = new SubTaskAdapter(this, tableData.getBody(), tableData.getHead(), isEditTask);
                checkListView.setAdapter(adapter);
                checkListView.setVisibility(View.VISIBLE);
                noDataImage.setVisibility(View.GONE);
            } else {
                parentLayout.setBackgroundResource(R.color.white);
                checkListView.setVisibility(View.GONE);
                noDataImage.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            editLayout.setVisibility(View.GONE);
            Utils.showSnackbarOn(this, getString(R.string.parse_problem), parentLayout, 0);
        }
    }

    /**
     * method to set the activity to edit mode
     *
     * @param turnedOn boolean variable to keep the state of edit mode
     */
    private void setEditMode(boolean turnedOn) {
        // Swaps the toolbar: in edit mode only save and cancel show, otherwise only edit and back.
        Utils.hideKeyboard(this);
        saveLayout.setVisibility(turnedOn ? View.VISIBLE : View.GONE);
        cancelLayout.setVisibility(turnedOn ? View.VISIBLE : View.GONE);
        editLayout.setVisibility(turnedOn ? View.GONE : View.VISIBLE);
        backLayout.setVisibility(turnedOn ? View.GONE : View.VISIBLE);
    }

    /**
     * method that toggles the editable property of all the fields
     *
     * @param isEditable if it is true then all fields are editable, uneditable otherwise
     */
    private void setAllItemsEditable(boolean isEditable) {
        // Sets the flag on every cell, then refreshes the list so the adapter redraws each cell
        // with editing on or off.
        for (BodyList overallList : tableData.getBody()) {
            for (Body data : overallList) {
                data.setEditable(isEditable);
            }
        }
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }


    /**
     * save data locally when network is unavailable
     */
    private void saveLocally() {
        // Marked SUCCESSFUL because the local save completes the update as far as this screen is
        // concerned, so finishWithResult lets the user leave.
        actionEvent = Constants.ActionEvent.SUCCESSFUL;
        final CustomField customField1 = getCustomField();
        try {
            // A Gson failure here is only printed; the field is still written into the task below.
            customField1.setFleetData(new Gson().toJson(tableData));
            Log.logDebug(logTag, "performSaveAction: " + tableData);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Replaces the first entry in the task with the same label, so the task saved to Realm
        // carries the new table; when no label matches, the task is saved unchanged.
        ArrayList<CustomField> customFields = getTask().getFieldData().getCustomFields();
        for (int i = 0; i < customFields.size(); i++) {
            if (customFields.get(i).getLabel().equals(customField1.getLabel())) {
                customFields.set(i, customField1);
                Log.logDebug(logTag, "CustomField Changed");
                break;
            }
        }
        RealmOperations.updateTask(this, getTask());
    }


    /**
     * method to parse the data of the field to {@link TableData}
     *
     * @return the parsed model object
     */
    public TableData parseTableData() throws Exception {
        Log.logDebug(logTag, "CustomField: " + customField.toString());
        Log.logDebug(logTag, "CustomField Data: " + customField.getData());

        // Non-empty fleet data holds the table as last saved on this device and takes precedence;
        // for example, fleet data of null or "" both fall back to parsing the field's data.
        if (customField.getFleetData() == null)
            return new Gson().fromJson(customField.getData(), TableData.class);
        else if (customField.getFleetData().equalsIgnoreCase(""))
            return new Gson().fromJson(customField.getData(), TableData.class);
        else {
            Log.logDebug(logTag, "CustomField fleet Data: " + customField.getFleetData());
            return new Gson().fromJson(customField.getFleetData(), TableData.class);
        }
    }


    /**
     * method that close the activity with a result
     */
    public void finishWithResult() {
        getAppManager().logEvent("custom_field_table_back");

        // Does not leave while the table data is still being updated
        if ((adapter != null && adapter.hasPendingUpdates()) || actionEvent == Constants.ActionEvent.UPDATING) {
            Utils.showSnackbarOn(this, getString(R.string.please_wait_while_updating_data_text), parentLayout, 2);
            return;
        }
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable(CustomField.class.getName(), customField);
        Log.logDebug(logTag, "CustomField Sent: " + customField.toString());
        intent.putExtras(bundle);
        setResult(Activity.RESULT_OK, intent);
        Transition.exit(this);
    }


    /**
     * handles the address picked for a location column of the table
     *
     * @param requestCode request code on which result is returned
     * @param resultCode  result code returned
     * @param data        intent param received from the invoked activity
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // location picked for a table row
                case 520:

                    // For code 520 the picked address and coordinates go into the first location
                    // cell of the row at position. The cell gets a JSON value with add, lat and
                    // lng, and the address becomes its display text; the same map is passed to the
                    // adapter.
                    LinkedTreeMap<String, String> address1Map = new LinkedTreeMap<>();

                    String addressNew1 = "";
                    String lat1 = "";
                    String lng1 = "";
                    LatLng latLng;
                    int position = 0;

                    // When data is null the map stays empty and position stays 0, and the adapter
                    // is still asked to update row 0.
                    if (data != null) {
                        Bundle bundle = data.getExtras();
                        position = bundle.getInt("position");

                        addressNew1 = bundle.getString("selected_address");
                        latLng = bundle.getParcelable("selected_latlng");

                        // Without coordinates, lat and lng stay empty strings.
                        if (latLng != null) {
                            lat1 = String.valueOf(latLng.latitude);
                            lng1 = String.valueOf(latLng.longitude);
                        }

                        for (int i = 0; i < tableData.getBody().get(position).size(); i++) {

                            if (tableData.getBody().get(position).get(i).getType().equalsIgnoreCase("location")) {
                                try {

                                    // A missing address is stored as an empty string.
                                    if (addressNew1 != null) {
                                        address1Map.put("add", addressNew1);
                                    } else address1Map.put("add", "");

                                    address1Map.put("lat", lat1);
                                    address1Map.put("lng", lng1);
                                    String address1 = address1Map.get("add");
                                    String lat = address1Map.get("lat");
                                    String lng = address1Map.get("lng");
                                    CustomFieldTableValue customFieldTableValue =
                                            new CustomFieldTableValue(address1, lat, lng);
                                    String json = new Gson().toJson(customFieldTableValue, CustomFieldTableValue.class);

                                    tableData.getBody().get(position).get(i).setData(json);
                                    tableData.getBody().get(position).get(i).setDisplayValue(address1);
                                    // Only the first location column in the row is filled.
                                    break;

                                } catch (Exception e) {
                                    tableData.getBody().get(position).get(i).getRawData().toString();
                                }
                            }
                        }
                    }
                    adapter.updateData(this, tableData.getBody(), address1Map, position);
                    break;
                // overlay permission screen
                case 527:
                    // Settings.canDrawOverlays exists only from API level 23 (M) onwards.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Settings.canDrawOverlays(this);
                    }
                    break;
            }
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == backButtonId) {
            finishWithResult();
        } else if (id == editButtonId) {
            getAppManager().logEvent("custom_field_table_edit");
            setEditMode(true);
            // Entering edit mode swaps the toolbar and marks every cell editable so the adapter
            // shows them for editing.
            setAllItemsEditable(true);

        } else if (id == saveButtonId) {
            saveTableData();

        } else if (id == cancelButtonId) {
            // Cancel discards every pending edit by clearing edited values, leaving each cell's
            // stored data untouched.
            for (BodyList overallList : tableData.getBody()) {
                for (Body data : overallList) {
                    data.setEditedValue(null);
                }
            }
            if (adapter != null)
                adapter.notifyDataSetChanged();
            setEditMode(false);
            // In edit-task mode the cells stay editable after cancel; only the standalone view
            // locks them again.
            if (!isEditTask) {
                setAllItemsEditable(false);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tkn_check_list);
        // setContentView must run first because initViews looks up views in this layout.
        initViews(savedInstanceState);
    }


    /**
     * method to ensure that if the activity gets destroyed due to configuration change it restarts with
     * the existing state of activity prior to its destruction
     *
     * @param outState param on which state of activity is saved
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Written under the same keys that initViews reads, so a recreated activity restores this
        // task, field and mode.
        outState.putParcelable(Task.class.getName(), task);
        outState.putParcelable(CustomField.class.getName(), customField);
        outState.putBoolean("is_edit_task", isEditTask);
        super.onSaveInstanceState(outState);
    }

    /**
     * getter method to to get the customField
     *
     * @return the value of customField
     */
    public CustomField getCustomField() {
        return customField;
    }


    /**
     * getter method to get the task
     *
     * @return the value of task
     */
    public Task getTask() {
        return task;
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }
}
