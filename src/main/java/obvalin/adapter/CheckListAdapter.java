/*
 * Lists a custom field's checklist items as checkboxes and saves the whole list as JSON after
 * every tap. A save takes one of three paths: localMode only updates the activity's field object,
 * offline mode writes the field and task locally, and otherwise the list is posted to the server,
 * which on success also updates the stored task. pendingCount rises on each tap and falls as each
 * save ends, so hasPendingUpdates tells whether a save is still unresolved. A failed post is kept
 * locally on a network error when offline sync is enabled; otherwise the tap is undone.
 */
package obvalin.adapter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import obvalin.activities.CheckListActivity;
import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Codes;
import obvalin.appdata.Constants;
import obvalin.appdata.Dependencies;
import obvalin.database.RealmOperations;
import obvalin.location.LocationUtils;
import obvalin.model.CustomField;
import obvalin.model.CustomFieldCheckListItem;
import obvalin.retrofit2.APIError;
import obvalin.retrofit2.CommonResponse;
import obvalin.retrofit2.MultipartParams;
import obvalin.retrofit2.ResponseResolver;
import obvalin.retrofit2.RestClient;
import obvalin.utility.DateUtils;
import obvalin.utility.Log;

public class CheckListAdapter extends RecyclerView.Adapter<CheckListAdapter.ViewHolder> {

    private ArrayList<CustomFieldCheckListItem> items;
    private CheckListActivity activity;
    private boolean localMode;
    /**
     * Counts taps whose save has not finished. localMode sets it straight back to 0, while every
     * other path subtracts one per finished save.
     */
    private int pendingCount;
    private CustomField customField;

    private final String tag = CheckListAdapter.class.getSimpleName();

    public class ViewHolder extends RecyclerView.ViewHolder {
        private AppCompatCheckBox checkBox;
        private ProgressBar progressBar;

        ViewHolder(View view) {
            super(view);
            checkBox = view.findViewById(R.id.cbCheckListItem);
            progressBar = view.findViewById(R.id.pbCheckList);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final CustomFieldCheckListItem item = items.get(position);
        holder.checkBox.setText(item.getText());
        holder.checkBox.setChecked(item.isChecked());
        Log.info("getCheck", "==" + position + " " + item.isChecked());

        // The task is asked on every bind whether this field is editable in this mode, so a
        // recycled row also gets the right enabled state.
        holder.checkBox.setEnabled(activity.getTask().isFieldEditable(customField, localMode));

        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Log.info("onClick", "==" + holder.checkBox.isChecked());
                pendingCount++;
                // The checkbox has already toggled when onClick runs, so its new state is stored
                // as the string "true" or "false".
                item.setCheckValue(holder.checkBox.isChecked() + "");
                performSaveAction(view, holder.progressBar, holder.checkBox, item);
            }
        });
    }

    private void performSaveAction(final View view, final ProgressBar progressBar, final AppCompatCheckBox checkBox, final CustomFieldCheckListItem item) {
        // The full list is serialized with its generic type on every save, so the saved value
        // reflects every item, not just the tapped one.
        final String json = new Gson().toJson(items, new TypeToken<ArrayList<CustomFieldCheckListItem>>() {
        }.getType());

        Log.debug(tag, "performSaveAction: " + json);

        if (localMode) {
            actionEvent = Constants.ActionEvent.SUCCESSFUL;
            CustomField dbField = activity.getCustomField();
            dbField.setData(json);
            dbField.setValue(json);
            dbField.setDirty(false);
            pendingCount = 0;
            return;
        }

        if (AppManager.getInstance().isOfflineModeEnabled(activity)) {
            saveLocally(json);
            return;
        }

        actionEvent = Constants.ActionEvent.UPDATING;

        progressBar.setVisibility(View.VISIBLE);
        // The tapped checkbox stays disabled until the request ends, which keeps at most one save
        // in flight per checkbox.
        view.setEnabled(false);
        MultipartParams params = new MultipartParams.Builder()
                .add("access_token", Dependencies.getAccessToken(activity))
                .add("custom_field_label", activity.getCustomField().getLabel())
                .add("data", json)
                .add("job_id", activity.getTask().getJobId())
                .add("lat", LocationUtils.getLatitude(activity))
                .add("lng", LocationUtils.getLongitude(activity))
                .build();
        RestClient.getApiInterface(activity).updateCustomFields(params.getMap()).enqueue(new ResponseResolver<CommonResponse>(activity, false, true) {
            @Override
            public void failure(APIError error) {
                progressBar.setVisibility(View.GONE);
                view.setEnabled(true);
                // Network failures are kept locally when offline sync is allowed, otherwise the change is reverted
                if (AppManager.getInstance().isOfflineSyncEnabled(activity)
                        && Codes.StatusCode.get(error.getStatusCode()) == Codes.StatusCode.NETWORK_ERROR) {

                    // saveLocally also lowers pendingCount, so this branch does not decrement
                    // again.
                    saveLocally(json);
                } else {
                    pendingCount--;
                    // Undo flips both the stored value and the box: a tap that made it "true" is
                    // stored back as "false" and unchecked.
                    item.setCheckValue(!checkBox.isChecked() + "");
                    checkBox.setChecked(!checkBox.isChecked());
                }
            }

            @Override
            public void success(CommonResponse commonResponse) {
                actionEvent = Constants.ActionEvent.SUCCESSFUL;
                CustomField dbField = activity.getCustomField();
                dbField.setData(json);
                dbField.setValue(json);
                dbField.setDirty(false);
                pendingCount--;
                progressBar.setVisibility(View.GONE);
                view.setEnabled(true);
                // Only the server path updates the stored task after a successful save.
                RealmOperations.updateTask(activity, activity.getTask());
            }
        });

    }

    /**
     * Marks the field as saved offline with the current time in yyyy-MM-dd HH:mm:ss and replaces
     * the first task field with the same label. It then saves the task; with no matching label the
     * field list is left as it is, but the task is still saved.
     */
    private void saveLocally(String json) {
        actionEvent = Constants.ActionEvent.SUCCESSFUL;
        CustomField field = activity.getCustomField();
        field.setData(json);
        field.setValue(json);
        field.setDirty(false);
        field.setSavedOffline(true);
        field.setUpdatedAt(DateUtils.getInstance().formatCurrentDate("yyyy-MM-dd HH:mm:ss"));
        pendingCount--;

        ArrayList<CustomField> fieldArrayList = activity.getTask().getFieldsData().getCustomFields();
        for (int i = 0; i < fieldArrayList.size(); i++) {
            if (fieldArrayList.get(i).getLabel().equals(field.getLabel())) {
                fieldArrayList.set(i, field);
                Log.debug(tag, "CustomField Changed");
                break;
            }
        }
        RealmOperations.saveTask(activity, activity.getTask());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        final View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_tkn_checklist_item, null);
        return new ViewHolder(v);
    }

    public CheckListAdapter(Activity activity, ArrayList<CustomFieldCheckListItem> items, boolean localMode, CustomField customField) {
        this.items = items;
        // The host must be a CheckListActivity; any other activity throws ClassCastException here.
        this.activity = (CheckListActivity) activity;
        this.localMode = localMode;
        this.customField = customField;
    }

    private Constants.ActionEvent actionEvent;

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Returns true while at least one tap's save has not yet finished.
     */
    public boolean hasPendingUpdates() {
        return pendingCount > 0;
    }
}
