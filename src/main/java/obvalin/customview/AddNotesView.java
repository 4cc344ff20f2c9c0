/*
 * Manages one note row on the task-details screen, toggling a single button between save and
 * remove through a Boolean tag on its layout. In onClick, a true tag copies the trimmed text into
 * the item and calls addNote; a false tag removes the row and, if the item had saved text, calls
 * deleteNote. The note's text is kept in the item's taskId field, and its server or local id is
 * kept in the item's text field; deleteNote uses that id to find the history entry. Offline, both
 * paths write the task to Realm; online, they call the REST API and then update the task record.
 * The saving flag blocks removal while an add is in flight.
 */
package obvalin.customview;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import obvalin.model.AddNoteItem;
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

public class AddNotesView implements View.OnClickListener, TextWatcher {
    private View rootView;
    private TaskDetailsActivity activity;
    private CustomViewListener listener;
    private RelativeLayout saveDeleteLayout;
    private EditText valueField;
    private TextView label;
    private AddNoteItem noteItem;
    private ImageView saveDeleteIcon;
    /**
     * Set to true while addNote is storing or posting a note, and checked by onClick before a row
     * may be removed.
     */
    private boolean saving = false;

    public AddNotesView(Context context) {
        // The cast ties this view to TaskDetailsActivity. A null context returns early and leaves
        // the views null.
        activity = (TaskDetailsActivity) context;
        if (activity == null) return;
        listener = activity;
        LayoutInflater inflater = (LayoutInflater) ((Context) listener).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.layout_tkn_add_note_field, null);
        label = (TextView) rootView.findViewById(R.id.tvCustomFieldLabel);
        valueField = (EditText) rootView.findViewById(R.id.etCustomFieldValue);
        saveDeleteLayout = (RelativeLayout) rootView.findViewById(R.id.rlSaveDelete);
        // Starts as save; bindView overrides it to false, and onTextChanged then follows whether
        // the field holds text.
        saveDeleteLayout.setTag(Boolean.TRUE);
        saveDeleteLayout.setOnClickListener(this);
        saveDeleteIcon = (ImageView) rootView.findViewById(R.id.imgSaveDelete);
    }


    /**
     * The button state is updated in onTextChanged instead, so this callback has nothing to do.
     */
    @Override
    public void afterTextChanged(Editable s) {

    }


    /**
     * Empty text is never stored, whether offline or online. Example offline: the note "call back"
     * gets the id offline followed by the current milliseconds, is appended to the history and is
     * saved to Realm. Online, the text is posted, and the tag in the response becomes the item's
     * id.
     */
    private void addNote(final AddNoteItem item) {
        final Task task = activity.getCurrentTask();
        // Returns before saving is set, so a missing task cannot leave delete blocked.
        if (task == null) return;
        saving = true;
        if (AppManager.getInstance().isOfflineMode(activity) && !item.getTaskId().isEmpty()) {
            item.setSynced(true);
            item.setText("offline" + System.currentTimeMillis());
            task.getTaskHistory().add(item.toTaskHistory());
            RealmOperations.updateTask(activity, task);
            saving = false;
            return;
        }
        if (item.getTaskId().isEmpty()) {
            saving = false;
            return;
        }
        // An id that already carries the offline prefix comes from an earlier local save or
        // deletion, so the note is not posted again.
        if (item.getText() != null && item.getText().contains("offline")) {
            saving = false;
            return;
        }
        MultipartParams params = new MultipartParams.Builder()
                .add("access_token", Dependencies.getAccessToken(activity))
                .add("type", "text_added")
                .add("job_id", task.getJobNumber())
                .add("text", item.getTaskId())
                .add("lat", LocationUtils.getLatitude(activity))
                .add("lng", LocationUtils.getLongitude(activity))
                .build();
        RestClient.getApiInterface(activity).addTaskDetails(params.getMap()).enqueue(new ResponseResolver<CommonResponse>(activity, false, true) {
            @Override
            public void success(final CommonResponse commonResponse) {
                saving = false;
                final UniversalPojo universalPojo = commonResponse.parseData(UniversalPojo.class);
                // Stores the server's tag as the item's id; deleteNote matches history entries by
                // this id.
                item.setText(universalPojo.getTag());
                item.setSynced(true);
                task.getTaskHistory().add(item.toTaskHistory());
                RealmOperations.updateTaskRecord(activity, task);
                AppManager.getInstance().setPendingTask(task);
                activity.onTaskDetailUpdated("text_added");
            }

            @Override
            public void failure(final APIError error) {
                saving = false;
                // A network-error status stores the note locally as if offline. Any other error
                // marks the item Retry and adds nothing to the history.
                if (AppManager.getInstance().isNetworkErrorCode(activity, error.getStatusCode())) {
                    item.setSynced(true);
                    item.setText("offline" + System.currentTimeMillis());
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
     * Both branches start the button as remove; they differ only in keyboard, focus and whether
     * the field can be edited. The watcher is registered after setText, so the initial value does
     * not flip the tag.
     */
    public View bindView(AddNoteItem item) {
        noteItem = item;
        valueField.setEnabled(true);
        valueField.setVisibility(View.VISIBLE);
        label.setText(Restring.getTranslatedString(activity, R.string.notes));
        valueField.setText(item.getTaskId());
        valueField.setHint(Restring.getTranslatedString(activity, R.string.note_hint));
        valueField.addTextChangedListener(this);
        if (item.getTaskId().isEmpty()) {
            Utils.showKeyboard(activity, valueField);
            valueField.requestFocus();
            // A new empty row starts on remove, so tapping before typing just discards the row.
            saveDeleteLayout.setTag(Boolean.FALSE);
            saveDeleteIcon.setBackgroundResource(R.drawable.ic_remove);
            valueField.setEnabled(true);
        } else {
            saveDeleteLayout.setTag(Boolean.FALSE);
            saveDeleteIcon.setBackgroundResource(R.drawable.ic_remove);
            valueField.setEnabled(false);
        }
        // A finished task hides the button and locks the field, overriding the branch above.
        if (activity.getCurrentTask().isFinished()) {
            saveDeleteLayout.setVisibility(View.GONE);
            valueField.setEnabled(false);
        }
        return rootView;
    }

    /**
     * Finds the history entry whose id equals the item's text field, among the three text history
     * types. Offline, an entry without the offline prefix is already on the server, so it becomes
     * a pending deletion; for example, id 45 becomes text_deleted with id offline45. Any other
     * match is removed from the list.
     */
    private void deleteNote(final AddNoteItem item) {
        final Task task = activity.getCurrentTask();
        if (task == null) return;
        try {
            ArrayList<TaskHistory> taskHistory = activity.getCurrentTask().getTaskHistory();
            for (int i = 0; i < taskHistory.size(); i++) {
                TaskHistory history = taskHistory.get(i);
                if (history.getType().equals("text_added") || history.getType().equals("text_updated") || history.getType().equals("text_deleted")) {
                    if (history.getId().equals(item.getText())) {
                        // In offline mode a synced entry is only marked as deleted so it can be synced later
                        if (AppManager.getInstance().isOfflineMode(activity) && !history.getId().contains("offline")) {
                            history.setType("text_deleted");
                            history.setId("offline" + history.getId());
                            item.setText(history.getId());
                            RealmOperations.updateTask(activity, activity.getCurrentTask());
                            break;
                        } else {
                            // Online, this removal is in memory only, until the success callback
                            // below writes the task record.
                            taskHistory.remove(i);
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // An exception during the scan is only logged, and the save or server call below still
            // runs.
            e.printStackTrace();
        }
        // Offline, the whole task is saved whichever branch ran, and no request is sent.
        if (AppManager.getInstance().isOfflineMode(activity)) {
            RealmOperations.updateTask(activity, task);
            return;
        }
        // The deletion is identified by the item's text field, which holds the id stored by
        // addNote or the offline-prefixed id set above.
        CommonParams params = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(activity))
                .add("type", "text_deleted")
                .add("job_id", activity.getCurrentTask().getJobNumber())
                .add("id", item.getText())
                .add("lat", LocationUtils.getLatitude(activity))
                .add("lng", LocationUtils.getLongitude(activity))
                .build();
        RestClient.getApiInterface(activity).deleteTaskDetail(params.getMap()).enqueue(new ResponseResolver<CommonResponse>(activity, false, true) {
            @Override
            public void success(final CommonResponse commonResponse) {
                activity.onTaskDetailUpdated("text_deleted");
                RealmOperations.updateTaskRecord(activity, task);
                AppManager.getInstance().setPendingTask(task);
            }

            @Override
            public void failure(final APIError error) {
                final UniversalPojo universalPojo = error.parseData(UniversalPojo.class);
                if (universalPojo != null && activity != null && universalPojo.isActive()) {
                    activity.onMessageShown(error.getMessage());
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rlSaveDelete) {
            // The cast holds because the constructor, bindView, onClick and onTextChanged only
            // ever store Boolean values in this tag.
            boolean isValidField = (boolean) saveDeleteLayout.getTag();
            Utils.hideKeyboardForViews(activity, valueField);
            if (isValidField) {
                // If the trimmed text is empty, addNote stores nothing, but the button still
                // switches to remove.
                noteItem.setTaskId(Utils.getTrimmedText(valueField));
                addNote(noteItem);
                saveDeleteLayout.setTag(Boolean.FALSE);
                valueField.setEnabled(false);
                saveDeleteIcon.setBackgroundResource(R.drawable.ic_remove);
            } else {
                // Removal waits until the pending add has assigned the note's id, because
                // deleteNote looks the entry up by it.
                if (saving) {
                    Utils.showMessage(activity, Restring.getTranslatedString(activity, R.string.please_wait_text));
                    return;
                }
                // The row leaves the screen before deleteNote runs, whatever the server later
                // answers.
                activity.removeNotes(rootView);
                saveDeleteLayout.setTag(Boolean.TRUE);
                // An unsaved note still has an empty taskId and no history entry, so only the row
                // is removed.
                if (!noteItem.getTaskId().isEmpty()) {
                    deleteNote(noteItem);
                }
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any text switches the button to save; clearing the field switches it to remove, so a tap
        // then discards the row.
        if (s.length() > 0) {
            saveDeleteLayout.setTag(Boolean.TRUE);
            saveDeleteIcon.setBackgroundResource(R.drawable.ic_done_small);
        } else {
            saveDeleteLayout.setTag(Boolean.FALSE);
            saveDeleteIcon.setBackgroundResource(R.drawable.ic_remove);
        }
    }
}
