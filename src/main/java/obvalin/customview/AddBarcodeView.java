/*
 * Manages one barcode row on the task-details screen. It inflates the row layout and binds an
 * AddBarcodeItem to it. A single button acts as scan, save or delete, chosen by a string tag on
 * the button layout. Saving and deleting both change the current task's history list: offline they
 * write to Realm, and online they call the REST API and record the result. bindView must run
 * before any click, because onClick reads barcodeItem and the tag that bindView sets, and the
 * saving flag keeps delete from running while an add is still in flight.
 */
package obvalin.customview;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import obvalin.activities.TaskDetailsActivity;
import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Dependencies;
import obvalin.appdata.Restring;
import obvalin.database.RealmOperations;
import obvalin.listener.CustomViewListener;
import obvalin.location.LocationUtils;
import obvalin.model.AddBarcodeItem;
import obvalin.model.Task;
import obvalin.model.TaskHistory;
import obvalin.model.UniversalPojo;
import obvalin.retrofit2.APIError;
import obvalin.retrofit2.CommonParams;
import obvalin.retrofit2.CommonResponse;
import obvalin.retrofit2.MultipartParams;
import obvalin.retrofit2.ResponseResolver;
import obvalin.retrofit2.RestClient;
import obvalin.utility.Utils;

public class AddBarcodeView implements View.OnClickListener, TextWatcher {

    private final String tag = getClass().getSimpleName();
    private View rootView;
    private TaskDetailsActivity activity;
    private CustomViewListener listener;
    private LinearLayout saveDeleteLayout;
    private EditText valueField;
    private TextView label;
    private AddBarcodeItem barcodeItem;
    private ImageView saveDeleteIcon;
    /**
     * Set to true at the start of addBarcode and set back to false when its offline write or
     * network callback finishes.
     */
    private boolean saving = false;

    public AddBarcodeView(Context context) {
        // The cast ties this view to TaskDetailsActivity, so any other Context throws
        // ClassCastException. A null context returns early with every view field left null, so
        // bindView would then throw.
        activity = (TaskDetailsActivity) context;
        if (activity == null) return;
        listener = activity;
        LayoutInflater inflater = (LayoutInflater) ((Context) listener).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent; the caller gets rootView back from bindView and attaches it
        // itself.
        rootView = inflater.inflate(R.layout.layout_tkn_add_barcode_field, null);
        label = (TextView) rootView.findViewById(R.id.tvCustomFieldLabel);
        valueField = (EditText) rootView.findViewById(R.id.etCustomFieldValue);
        saveDeleteLayout = (LinearLayout) rootView.findViewById(R.id.llSaveDelete);
        // onClick chooses what the button does from this layout's tag, which bindView,
        // afterTextChanged and onClick keep set to camera, done or delete.
        saveDeleteLayout.setOnClickListener(this);
        saveDeleteIcon = (ImageView) rootView.findViewById(R.id.imgSaveDelete);
    }

    /**
     * Finds the item's history entry by matching the history id against the item's barcode field,
     * among the three barcode history types. Offline, an entry whose id has no offline prefix is
     * already on the server, so it is kept and turned into a pending deletion; any other matching
     * entry is removed from the list. Example: offline, an entry with id 123 becomes type
     * barcode_deleted with id offline123, and the item takes that id as well.
     */
    private void deleteBarcode(final AddBarcodeItem item) {

        try {
            ArrayList<TaskHistory> taskHistory = activity.getCurrentTask().getTaskHistory();
            for (int i = 0; i < taskHistory.size(); i++) {
                TaskHistory history = taskHistory.get(i);
                if (history.getType().equals("barcode_added") || history.getType().equals("barcode_updated") || history.getType().equals("barcode_deleted")) {
                    if (history.getId().equals(item.getBarcode())) {
                        // In offline mode a synced entry is only marked as deleted so it can be synced later
                        if (AppManager.getInstance().isOfflineMode(activity) && !history.getId().contains("offline")) {
                            history.setType("barcode_deleted");
                            history.setId("offline" + history.getId());
                            item.setBarcode(history.getId());
                            RealmOperations.updateTask(activity, activity.getCurrentTask());
                            // Only the first matching entry is changed; stopping here also ends
                            // the index loop before a removal could shift later entries.
                            break;
                        } else {
                            taskHistory.remove(i);
                            // Offline, the shortened list is written to Realm. Online, the removal
                            // stays in memory only, and the server call below records the
                            // deletion.
                            if (AppManager.getInstance().isOfflineMode(activity)) RealmOperations.updateTask(activity, activity.getCurrentTask());
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // An exception during the scan, such as a history entry with a null type or id, is
            // only logged, and the server call below still runs.
            e.printStackTrace();
        }
        // Offline deletions stop here, so the marked entry stays in the stored history.
        if (AppManager.getInstance().isOfflineMode(activity)) {
            return;
        }
        // The server identifies the detail by the item's barcode field, which addBarcode filled
        // with the tag the server returned.
        CommonParams params = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(activity))
                .add("type", "barcode_deleted")
                .add("job_id", activity.getCurrentTask().getJobNumber())
                .add("id", item.getBarcode())
                .add("lat", LocationUtils.getLatitude(activity))
                .add("lng", LocationUtils.getLongitude(activity))
                .build();
        RestClient.getApiInterface(activity).deleteTaskDetail(params.getMap()).enqueue(new ResponseResolver<CommonResponse>(activity, false, true) {
            @Override
            public void success(final CommonResponse commonResponse) {
                activity.onTaskDetailUpdated("barcode_deleted");
            }

            @Override
            public void failure(final APIError error) {
                // The error message is shown only when the error body parses and reports itself as
                // active.
                final UniversalPojo universalPojo = error.parseData(UniversalPojo.class);
                if (universalPojo != null && activity != null && universalPojo.isActive()) {
                    activity.onMessageShown(error.getMessage());
                }
            }
        });
    }


    /**
     * Runs after every change to the field, including programmatic setText calls once bindView has
     * registered the watcher. Any text switches the button to save; empty text switches it back to
     * scan.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (s.toString().length() > 0) {
            saveDeleteLayout.setTag("done");
            saveDeleteIcon.setBackgroundResource(R.drawable.ic_done_small);
        } else {
            saveDeleteLayout.setTag("camera");
            saveDeleteIcon.setBackgroundResource(R.drawable.ic_barcode_camera);
        }
    }

    /**
     * Offline, the item is given a local id of offline plus the current time in milliseconds, then
     * appended to the task history and saved to Realm straight away. Online, the typed value goes
     * out as the text parameter, and the tag in the response becomes the item's barcode so that
     * deleteBarcode can find the entry later.
     */
    public void addBarcode(final AddBarcodeItem item) {
        final Task task = activity.getCurrentTask();
        saving = true;
        if (AppManager.getInstance().isOfflineMode(activity)) {
            item.setSynced(true);
            item.setBarcode("offline" + System.currentTimeMillis());
            task.getTaskHistory().add(item.toTaskHistory());
            RealmOperations.updateTask(activity, task);
            saving = false;
            return;
        }
        MultipartParams params = new MultipartParams.Builder()
                .add("access_token", Dependencies.getAccessToken(activity))
                .add("type", "barcode_added")
                .add("job_id", task.getJobNumber())
                .add("text", item.getTaskId())
                .add("lat", LocationUtils.getLatitude(activity))
                .add("lng", LocationUtils.getLongitude(activity))
                .build();
        RestClient.getApiInterface(activity).addTaskDetails(params.getMap()).enqueue(new ResponseResolver<CommonResponse>(activity, false, true) {
            @Override
            public void success(final CommonResponse commonResponse) {
                // Cleared before the steps below, so a delete is unblocked even if one of them
                // throws.
                saving = false;
                final UniversalPojo universalPojo = commonResponse.parseData(UniversalPojo.class);
                item.setBarcode(universalPojo.getTag());
                item.setSynced(true);
                // Points barcodeItem at the saved item so that a later delete click sends the
                // server's id.
                barcodeItem = item;
                task.getTaskHistory().add(item.toTaskHistory());
                RealmOperations.updateTaskRecord(activity, task);
                activity.onTaskDetailUpdated("barcode_added");
            }

            @Override
            public void failure(final APIError error) {
                saving = false;
                // A network-error status is handled like offline mode, and the barcode is kept
                // locally under an offline id. Any other error marks the item Retry and adds
                // nothing to the history.
                if (AppManager.getInstance().isNetworkErrorCode(activity, error.getStatusCode())) {
                    item.setSynced(true);
                    item.setBarcode("offline" + System.currentTimeMillis());
                    task.getTaskHistory().add(item.toTaskHistory());
                    RealmOperations.updateTask(activity, task);
                } else {
                    item.setStatus("Retry");
                }
                final UniversalPojo universalPojo = error.parseData(UniversalPojo.class);
                if (universalPojo != null && activity != null && universalPojo.isActive()) {
                    activity.onMessageShown(error.getMessage());
                }
            }
        });

    }

    /**
     * A non-empty value means a saved barcode, so the field is locked and the button deletes; an
     * empty value opens the keyboard and offers the scanner. The watcher is added after setText,
     * so the initial value does not re-tag the button. A finished task hides the button and locks
     * the field whatever the item holds.
     */
    public View bindView(AddBarcodeItem item) {
        barcodeItem = item;
        valueField.setEnabled(true);
        valueField.setVisibility(View.VISIBLE);
        label.setText(Restring.getTranslatedString(activity, R.string.barcode));
        valueField.setText(item.getTaskId());
        valueField.setHint(Restring.getTranslatedString(activity, R.string.enter_note));
        if (item.getTaskId().isEmpty()) {
            valueField.requestFocus();
            Utils.showKeyboard(activity, valueField);
            saveDeleteLayout.setTag("camera");
            valueField.setEnabled(true);
            saveDeleteIcon.setBackgroundResource(R.drawable.ic_barcode_camera);
        } else {
            saveDeleteLayout.setTag("delete");
            valueField.setEnabled(false);
            saveDeleteIcon.setBackgroundResource(R.drawable.ic_remove);
        }
        if (activity.getCurrentTask().isFinished()) {
            saveDeleteLayout.setVisibility(View.GONE);
            valueField.setEnabled(false);
        }
        valueField.addTextChangedListener(this);
        return rootView;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.llSaveDelete) {
            switch (saveDeleteLayout.getTag().toString()) {
                case "camera":
                    activity.requestBarcodeScan(523);
                    activity.setBarcodeView(rootView);
                    activity.startBarcodeScanner();
                    break;
                case "done":
                    // The trimmed field text is saved, and the button switches to delete at once,
                    // before the server replies; the saving flag covers that gap.
                    barcodeItem.setTaskId(Utils.getTrimmedText(valueField));
                    addBarcode(barcodeItem);
                    valueField.setEnabled(false);
                    saveDeleteLayout.setTag("delete");
                    saveDeleteIcon.setBackgroundResource(R.drawable.ic_remove);
                    break;
                case "delete":
                    // Deleting is refused until the pending add has stored the barcode id, because
                    // deleteBarcode looks the entry up by that id.
                    if (saving) {
                        Utils.showMessage(activity, Restring.getTranslatedString(activity, R.string.please_wait_text));
                        return;
                    }
                    deleteBarcode(barcodeItem);
                    // The row leaves the screen immediately, whatever the server later answers.
                    activity.removeBarcode(rootView);
                    break;
            }
        }
    }
}
