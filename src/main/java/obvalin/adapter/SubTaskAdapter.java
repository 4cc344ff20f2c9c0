/*
 * Shows each row of a sub-task table as a list item and lets the user move that row's status among
 * initial, completed and cancelled. Binding turns every column into a TableField view, except the
 * "status" column, which instead sets which action buttons are shown. Each status tap writes the
 * new value into the adapter's rows. In editable mode it also writes the value only into the
 * activity's parsed table data and serialized fleet data. Otherwise it is saved through the API,
 * or to Realm when offline or on a network error. A shared pendingUpdates counter tracks saves
 * that have not finished yet.
 */
package obvalin.adapter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.List;

import obvalin.activities.SubTaskActivity;
import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Constants;
import obvalin.appdata.Dependencies;
import obvalin.appdata.Restring;
import obvalin.customview.TableField;
import obvalin.database.RealmOperations;
import obvalin.location.LocationUtils;
import obvalin.model.BodyList;
import obvalin.model.CustomField;
import obvalin.model.subtask.Body;
import obvalin.model.subtask.Head;
import obvalin.model.subtask.TableData;
import obvalin.retrofit2.APIError;
import obvalin.retrofit2.CommonParams;
import obvalin.retrofit2.CommonResponse;
import obvalin.retrofit2.ResponseResolver;
import obvalin.retrofit2.RestClient;
import obvalin.utility.Log;
import obvalin.utility.Utils;

/**
 * Reads the row list, column heads and custom field from the SubTaskActivity it was built with,
 * and writes status changes back into that activity's table data.
 */
public class SubTaskAdapter extends RecyclerView.Adapter<SubTaskAdapter.ViewHolder> {
    /**
     * When true, rows are bound as editable fields, and status taps change only the in-memory
     * table data without any network or Realm save.
     */
    private boolean isEditable;
    /**
     * One inner list per table row; column i of each row lines up with heads.get(i).
     */
    private List<BodyList> bodyLists;
    private Context context;
    /**
     * Current field values handed to each TableField; it stays null until updateData is first
     * called.
     */
    private LinkedTreeMap<String, String> fieldValues;
    private SubTaskActivity activity;
    private final String tag = SubTaskAdapter.class.getSimpleName();
    private final List<Head> heads;
    /**
     * Incremented once per saveTableField call and decremented once when that save succeeds, fails
     * or falls back to local storage.
     */
    private int pendingUpdates;
    /**
     * Written as the save goes through its steps (UPDATING, then SUCCESSFUL or FAILED) but not
     * read anywhere in the adapter.
     */
    private Constants.ActionEvent actionEvent;

    /**
     * The Activity must be a SubTaskActivity, or the cast throws ClassCastException.
     */
    public SubTaskAdapter(Activity activity, List<BodyList> bodyLists, List<Head> heads, boolean isEditable) {
        this.bodyLists = bodyLists;
        this.heads = heads;
        this.isEditable = isEditable;
        this.activity = (SubTaskActivity) activity;
    }

    // Returns the index of the "status" column, or 0 when there is none
    private int findStatusIndex(@NonNull List<Body> bodyList) {
        // The loop runs over the row's length but reads heads at the same index, so heads must
        // have at least as many entries as the row has columns.
        int index = 0;
        for (int i = 0; i < bodyList.size(); i++) {
            if (Utils.nullToEmpty(heads.get(i).getKey()).equalsIgnoreCase("status")) {
                index = i;
                break;
            }
        }
        return index;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Stored so onBindViewHolder can look up translated strings with the same context.
        context = viewGroup.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.layout_subtask_item, null);
        return new ViewHolder(view);
    }

    @TargetApi(16)
    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i1) {
        List<Body> bodyList = bodyLists.get(i1);
        // Stamps each cell with its row index in editable mode, so the cell's own view can tell
        // which row it belongs to.
        if (isEditable) {
            for (int i = 0; i < bodyList.size(); i++) {
                bodyList.get(i).setRow(i1);
            }
        }
        // Holders are recycled, so the previous row's field views are cleared before new ones are
        // added.
        viewHolder.tableContainer.removeAllViews();
        viewHolder.completeButton.setText(Restring.getTranslatedString(context, R.string.complete));
        viewHolder.cancelButton.setText(Restring.getTranslatedString(context, R.string.cancel));
        for (int i = 0; i < bodyList.size(); i++) {
            // Every column except the status column becomes a field view; the status column only
            // sets which button layouts are shown.
            if (!Utils.nullToEmpty(heads.get(i).getKey()).equalsIgnoreCase("status")) {
                View view = new TableField(activity).bindView(bodyList.get(i), heads.get(i), isEditable, fieldValues);
                viewHolder.tableContainer.addView(view);
            } else if (isEditable) {
                String colData = bodyList.get(i).getData("");
                switch (colData) {
                    case "1":
                        viewHolder.taskCompletedLayout.setVisibility(View.VISIBLE);
                        viewHolder.completeCancelLayout.setVisibility(View.GONE);
                        viewHolder.actionButton.setBackgroundResource(R.drawable.table_action_completed_button_background);
                        viewHolder.actionButton.setText(Restring.getTranslatedString(activity, R.string.completed));
                        break;
                    case "2":
                        viewHolder.taskCompletedLayout.setVisibility(View.VISIBLE);
                        viewHolder.completeCancelLayout.setVisibility(View.GONE);
                        viewHolder.actionButton.setBackgroundResource(R.drawable.table_action_button_background);
                        viewHolder.actionButton.setText(Restring.getTranslatedString(activity, R.string.canceled_text));
                        break;
                    default:
                        viewHolder.completeCancelLayout.setVisibility(View.VISIBLE);
                        viewHolder.taskCompletedLayout.setVisibility(View.GONE);
                        break;
                }
            } else if (activity.getTask().isCustomFieldEditable(activity.getCustomField(), isEditable)) {
                String colData = bodyList.get(i).getData("");
                switch (colData) {
                    case "1":
                        viewHolder.taskCompletedLayout.setVisibility(View.VISIBLE);
                        viewHolder.completeCancelLayout.setVisibility(View.GONE);
                        viewHolder.actionButton.setBackgroundResource(R.drawable.table_action_completed_button_background);
                        viewHolder.actionButton.setText(Restring.getTranslatedString(activity, R.string.completed));
                        break;
                    case "2":
                        viewHolder.taskCompletedLayout.setVisibility(View.VISIBLE);
                        viewHolder.completeCancelLayout.setVisibility(View.GONE);
                        viewHolder.actionButton.setBackgroundResource(R.drawable.table_action_button_background);
                        viewHolder.actionButton.setText(Restring.getTranslatedString(activity, R.string.canceled_text));
                        break;
                    default:
                        viewHolder.completeCancelLayout.setVisibility(View.VISIBLE);
                        viewHolder.taskCompletedLayout.setVisibility(View.GONE);
                        break;
                }
            } else {
                // Otherwise no controls are shown; if the task still asks for the status to be
                // displayed, only the result button is shown, with revert hidden, and for a value
                // other than "1" or "2" it is hidden again.
                viewHolder.completeCancelLayout.setVisibility(View.GONE);
                viewHolder.taskCompletedLayout.setVisibility(View.GONE);
                if (activity.getTask().shouldShowTableStatus()) {
                    viewHolder.revertLayout.setVisibility(View.GONE);
                    viewHolder.taskCompletedLayout.setVisibility(View.VISIBLE);
                    String colData = bodyList.get(i).getData("");
                    switch (colData) {
                        case "1":
                            viewHolder.actionButton.setBackgroundResource(R.drawable.table_action_completed_button_background);
                            viewHolder.actionButton.setText(Restring.getTranslatedString(activity, R.string.completed));
                            break;
                        case "2":
                            viewHolder.actionButton.setBackgroundResource(R.drawable.table_action_button_background);
                            viewHolder.actionButton.setText(Restring.getTranslatedString(activity, R.string.canceled_text));
                            break;
                        default:
                            viewHolder.taskCompletedLayout.setVisibility(View.GONE);
                            break;
                    }
                }
            }

            // This check runs for every column, so a hidden cell in any column of the row hides
            // both status layouts.
            if (bodyList.get(i).isHidden()) {
                viewHolder.completeCancelLayout.setVisibility(View.GONE);
                viewHolder.taskCompletedLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Swaps in the new row list and field values but rebinds only the item at pos; other visible
     * items keep their old views until they are rebound.
     */
    public void updateData(Activity activity, List<BodyList> bodyLists, LinkedTreeMap<String, String> fieldValues, int pos) {
        this.bodyLists = bodyLists;
        this.fieldValues = fieldValues;
        notifyItemChanged(pos);
    }

    @Override
    public int getItemCount() {
        return bodyLists.size();
    }

    /**
     * Column and row index into both the adapter's rows and the activity's parsed table. preValue
     * is the status before the tap and is restored if the server rejects the save.
     */
    private void saveTableField(int col, int row, @NonNull String data, @NonNull String preValue) {
        pendingUpdates = pendingUpdates + 1;
        actionEvent = Constants.ActionEvent.UPDATING;
        // In offline mode the value is written into the task locally and also passed to
        // RealmOperations.updateSubTask.
        if (AppManager.getInstance().isOfflineMode(activity)) {
            saveTableFieldLocally(data, row, col);
            RealmOperations.updateSubTask(activity, activity.getCustomField().getLabel(), activity.getTask().getJobId(), data, "" + row, "" + col);
        } else {
            // The request carries the cell position, the new value and the device's current
            // latitude and longitude.
            final CommonParams commonParams = new CommonParams.Builder()
                    .add("access_token", Dependencies.getAccessToken(activity))
                    .add("custom_field_label", activity.getCustomField().getLabel())
                    .add("data", data)
                    .add("job_id", activity.getTask().getJobId())
                    .add("row", row)
                    .add("col", col)
                    .add("lat", LocationUtils.getLatitude(activity))
                    .add("lng", LocationUtils.getLongitude(activity))
                    .build();
            RestClient.getApiInterface(activity).updateTableFields(commonParams.getParams()).enqueue(new ResponseResolver<CommonResponse>(activity, false, true) {
                @Override
                public void onSuccess(@NonNull CommonResponse commonResponse) {
                    actionEvent = Constants.ActionEvent.SUCCESSFUL;
                    try {
                        // Parses the table again from the activity and sets the single cell, then
                        // stores the JSON back as the custom field's fleet data; a parse failure
                        // is logged and the counter is still decremented.
                        TableData tableData = activity.parseTableData();
                        tableData.getBodyLists().get(row).get(col).setData(data);
                        activity.getCustomField().setFleetData(new Gson().toJson(tableData));
                        Log.logDebug(tag, "performSaveAction: " + tableData);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    pendingUpdates = pendingUpdates - 1;
                }

                @Override
                public void onError(@NonNull APIError error) {
                    // A network-type error is handled the same way as offline mode, so the change
                    // is not lost.
                    if (AppManager.getInstance().isNetworkErrorCode(activity, error.getStatusCode())) {
                        // saveTableFieldLocally already decrements the pending counter
                        saveTableFieldLocally(data, row, col);
                        RealmOperations.updateSubTask(activity, activity.getCustomField().getLabel(), activity.getTask().getJobId(), data, "" + row, "" + col);
                    } else {
                        actionEvent = Constants.ActionEvent.FAILED;
                        // Any other error puts the previous status back in the adapter's row and
                        // redraws the list, so the buttons match the server again.
                        bodyLists.get(row).get(col).setData(preValue);
                        notifyDataSetChanged();
                        pendingUpdates = pendingUpdates - 1;
                    }
                }
            });
        }
    }

    /**
     * Both the offline path and the network-error path end here. The single decrement below
     * balances the increment in saveTableField, so every save lowers the counter exactly once.
     */
    private void saveTableFieldLocally(@NonNull String data, int row, int col) {
        actionEvent = Constants.ActionEvent.SUCCESSFUL;
        final CustomField localCustomField = activity.getCustomField();
        try {
            TableData tableData = activity.parseTableData();
            tableData.getBodyLists().get(row).get(col).setData(data);
            localCustomField.setFleetData(new Gson().toJson(tableData));
            Log.logDebug(tag, "performSaveAction: " + tableData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        pendingUpdates = pendingUpdates - 1;
        // Replaces the task's custom field whose label matches by value with the updated object,
        // then saves the whole task through RealmOperations.updateTask.
        final ArrayList<CustomField> customFields = activity.getTask().getFields().getCustomFieldList();
        for (int index = 0; index < customFields.size(); index++) {
            if (customFields.get(index).getLabel().equals(localCustomField.getLabel())) {
                customFields.set(index, localCustomField);
                Log.logDebug(tag, "CustomField Changed");
                break;
            }
        }
        RealmOperations.updateTask(activity, activity.getTask());
    }

    /**
     * True while at least one save started by saveTableField has not yet succeeded, failed or
     * fallen back to local storage.
     */
    public boolean hasPendingUpdates() {
        return pendingUpdates > 0;
    }

    /**
     * Holds one row's field container and its status controls. Complete, Cancel and Revert all
     * send clicks to the single onClick below.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final Button actionButton;
        private final Button completeButton;
        private final Button cancelButton;
        private final RelativeLayout revertLayout;
        private LinearLayout completeCancelLayout;
        private LinearLayout taskCompletedLayout;
        private LinearLayout tableContainer;

        ViewHolder(View view) {
            super(view);
            tableContainer = view.findViewById(R.id.llTablesItems);
            taskCompletedLayout = view.findViewById(R.id.linearTaskCompleted);
            completeCancelLayout = view.findViewById(R.id.llCompleteCancel);
            completeButton = view.findViewById(R.id.btnComplete);
            cancelButton = view.findViewById(R.id.btnCancel);
            actionButton = view.findViewById(R.id.btnAction);
            revertLayout = view.findViewById(R.id.rlRevert);
            completeButton.setOnClickListener(this);
            cancelButton.setOnClickListener(this);
            revertLayout.setOnClickListener(this);
        }

        // Status values: "0" initial, "1" completed, "2" cancelled
        @Override
        public void onClick(View view) {
            Log.logVerbose(tag, "onClick " + getAdapterPosition() + " ");
            int pos = getAdapterPosition();
            // The holder may have been removed from the list between the tap and this call; in
            // that case the tap is ignored.
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }
            List<Body> bodyList = bodyLists.get(pos);
            // Read before the row is changed, so a rejected save can roll back. Example: tapping
            // Complete on row 3 whose status column is 2 and holds "0" calls saveTableField(2, 3,
            // "1", "0"), which restores "0" if the server rejects it.
            String preValue = bodyList.get(findStatusIndex(bodyLists.get(pos))).getData("");
            Bundle bundle = new Bundle();
            int id = view.getId();
            if (id == R.id.rlRevert) {
                try {
                    bundle.putString("action", "INITIAL");

                    // The adapter's row changes right away, so the UI shows the new state before
                    // any save finishes.
                    bodyLists.get(pos).get(findStatusIndex(bodyLists.get(pos))).setData("0");
                    // In editable mode only the parsed table and fleet data are updated and the
                    // method returns early, so no save is made and no analytics event is logged.
                    // If parsing throws, it falls through to saveTableField instead.
                    if (isEditable) {
                        try {
                            TableData tableData = activity.parseTableData();
                            tableData.getBodyLists().get(pos).get(findStatusIndex(bodyLists.get(pos))).setData("0");
                            activity.getCustomField().setFleetData(new Gson().toJson(tableData));
                            notifyDataSetChanged();
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    saveTableField(findStatusIndex(bodyLists.get(pos)), pos, "0", preValue);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (id == R.id.btnComplete) {
                try {
                    bundle.putString("action", "COMPLETED");

                    // Same steps as Revert, with "1" as the new value.
                    bodyLists.get(pos).get(findStatusIndex(bodyLists.get(pos))).setData("1");
                    if (isEditable) {
                        try {
                            TableData tableData = activity.parseTableData();
                            tableData.getBodyLists().get(pos).get(findStatusIndex(bodyLists.get(pos))).setData("1");
                            activity.getCustomField().setFleetData(new Gson().toJson(tableData));
                            notifyDataSetChanged();
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    saveTableField(findStatusIndex(bodyLists.get(pos)), pos, "1", preValue);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (id == R.id.btnCancel) {
                try {
                    bundle.putString("action", "CANCELLED");

                    // Same steps as Revert, with "2" as the new value.
                    bodyLists.get(pos).get(findStatusIndex(bodyLists.get(pos))).setData("2");
                    if (isEditable) {
                        try {
                            TableData tableData = activity.parseTableData();
                            tableData.getBodyLists().get(pos).get(findStatusIndex(bodyLists.get(pos))).setData("2");
                            activity.getCustomField().setFleetData(new Gson().toJson(tableData));
                            notifyDataSetChanged();
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    saveTableField(findStatusIndex(bodyLists.get(pos)), pos, "2", preValue);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Reached only after the non-editable save path (or an editable tap whose parsing
            // failed), with the action name set by whichever button was tapped.
            AppManager.getInstance().logAnalyticsEvent("custom_field_table_status", bundle);
            notifyDataSetChanged();
        }
    }
}
