/*
 * Shows a checklist custom field as a list and returns the edited field to the calling screen. The
 * field, task and edit flag come from the saved state or the launch extras, and
 * onSaveInstanceState writes the same keys back so a recreated screen rebuilds the same way. The
 * field's JSON is parsed into checklist items, which the adapter shows and edits. On close, once
 * the adapter has no pending updates, the items are serialized back into the field's data and
 * returned with RESULT_OK.
 */
package obvalin.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import obvalin.adapter.CheckListAdapter;
import obvalin.agent.sdk.R;
import obvalin.model.CustomField;
import obvalin.model.CustomFieldCheckListItem;
import obvalin.model.Task;
import obvalin.structure.BaseActivity;
import obvalin.utility.Log;
import obvalin.utility.Transition;
import obvalin.utility.Utils;

public final class CheckListActivity extends BaseActivity implements View.OnClickListener {

    private final int backButtonId = R.id.llBack;
    private final String tag = CheckListActivity.class.getName();
    private RecyclerView recyclerView;
    private CheckListAdapter adapter;
    private CustomField customField;
    private Task task;
    private ArrayList<CustomFieldCheckListItem> checkListItems;
    private boolean isEditMode;

    private void initViews(Bundle inState) {
        Log.logDebug(tag, "init");
        // Saved state takes priority over the launch extras; on a fresh start savedInstanceState
        // is null, so the extras are used.
        if (inState == null)
            inState = getIntent().getExtras();
        if (inState != null) {
            customField = inState.getParcelable(CustomField.class.getName());
            task = inState.getParcelable(Task.class.getName());
            isEditMode = inState.getBoolean("is_edit_task");
        }
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        findViewById(backButtonId).setOnClickListener(CheckListActivity.this);
        recyclerView = (RecyclerView) findViewById(R.id.rvCheckList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        setupAdapter();
        // Runs after setupAdapter and dereferences customField, so the screen needs a field in
        // either the extras or the saved state.
        tvTitle.setText(customField.getDisplayLabel(this));
    }

    private void setupAdapter() {
        try {
            // A parse exception is caught below and reported with a snackbar while the screen
            // stays open; a null result, which Gson returns for null JSON input, leaves the list
            // without an adapter.
            checkListItems = parseCheckListItems(customField);
            if (checkListItems != null) {
                adapter = new CheckListAdapter(this, checkListItems, isEditMode, customField);
                recyclerView.setAdapter(adapter);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Utils.showSnackbarOn(CheckListActivity.this, getString(R.string.parse_problem), findViewById(R.id.rlParent), 0);
        }
    }

    /**
     * Method to parse the checklist items from object.
     *
     * @param customField the custom field
     * @return the arrayList of checklist items
     */
    private ArrayList<CustomFieldCheckListItem> parseCheckListItems(CustomField customField) {
        Log.logDebug(tag, "CustomField: " + customField.toString());
        Log.logDebug(tag, "CustomField Data: " + customField.getDataString());
        // The fleet data string is used only when it is non-null and non-empty; otherwise the
        // plain data string is parsed. For example, fleet data null or "" with data "[...]" parses
        // the data string.
        if (customField.getFleetDataString() == null) {
            return new Gson().fromJson(customField.getDataString(), new TypeToken<ArrayList<CustomFieldCheckListItem>>() {
            }.getType());
        } else if (customField.getFleetDataString().equalsIgnoreCase("")) {
            return new Gson().fromJson(customField.getDataString(), new TypeToken<ArrayList<CustomFieldCheckListItem>>() {
            }.getType());
        } else {
            return new Gson().fromJson(customField.getFleetDataString(), new TypeToken<ArrayList<CustomFieldCheckListItem>>() {
            }.getType());
        }
    }

    /**
     * Method to store the checklist items in the data of the custom field and send it to the previous activity.
     */
    public void submitResult() {
        // While the adapter reports pending updates, only a snackbar is shown and the screen stays
        // open, so the user has to press back again later.
        if (adapter != null && adapter.hasPendingUpdates()) {
            Utils.showSnackbarOn(this, getString(R.string.please_wait_while_updating_data_text), findViewById(R.id.rlParent), 2);
            return;
        }
        String json = new Gson().toJson(checkListItems, new TypeToken<ArrayList<CustomFieldCheckListItem>>() {
        }.getType());
        // The field's data is overwritten only when items were parsed; otherwise the field is
        // returned with its original data.
        if (checkListItems != null)
            customField.setData(json);
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable(CustomField.class.getName(), customField);
        Log.logDebug(tag, "CustomField Sent: " + customField.toString());
        intent.putExtras(bundle);
        // The field goes back in the result extras under the CustomField class name, the same key
        // initViews reads from incoming extras.
        setResult(RESULT_OK, intent);
        Transition.exit(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == backButtonId) {
            submitResult();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tkn_check_list);
        initViews(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle inState) {
        // Uses the same keys initViews reads, so recreation restores the field, task and edit
        // flag.
        inState.putParcelable(Task.class.getName(), task);
        inState.putParcelable(CustomField.class.getName(), customField);
        inState.putBoolean("is_edit_task", isEditMode);
        super.onSaveInstanceState(inState);
    }

    /**
     * Returns Customfield object
     *
     * @return CustomField
     */
    public CustomField getCustomField() {
        return customField;
    }

    /**
     * Returns Task object
     *
     * @return Task
     */
    public Task getTask() {
        return task;
    }

    @Override
    public void onBackPressed() {
        // Back is routed through submitResult, so leaving by back also returns the edited field,
        // subject to the pending-update check.
        submitResult();
    }
}
