/*
 * Shows one task and drives its status: the stored copy shows first and the server copy replaces
 * it, and each copy loads its related tasks before the views are rebuilt. A status change runs
 * through a check (required fields, or a cancel reason), then either the path upload or
 * requestStatusChange directly, then an OTP check where the fleet needs it, then sendJobStatus.
 * sendJobStatus hands the server's answer to TaskStatusCallback, built with this activity. The
 * package-private flags and methods here (applyStatusChange, showPrompt, openPickupTask,
 * closeWithResult) are what that answer acts on. Custom field views name themselves through
 * onItemRemoved or onChildItemChanged, and onActivityResult routes each picture, document or scan
 * to the field so named.
 */
package obvalin.activities;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.io.File;
import java.util.ArrayList;

import obvalin.adapter.AddedImagesAdapter;
import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Constants;
import obvalin.appdata.Dependencies;
import obvalin.appdata.Restring;
import obvalin.customview.AddBarcodeView;
import obvalin.customview.AddNotesView;
import obvalin.customview.CustomFieldAudioView;
import obvalin.customview.CustomFieldCalendarView;
import obvalin.customview.CustomFieldCheckBox;
import obvalin.customview.CustomFieldCheckList;
import obvalin.customview.CustomFieldConditionalView;
import obvalin.customview.CustomFieldDocumentView;
import obvalin.customview.CustomFieldDropDownView;
import obvalin.customview.CustomFieldImageView;
import obvalin.customview.CustomFieldTextView;
import obvalin.customview.CustomFieldVerifyBarcodeView;
import obvalin.database.RealmOperations;
import obvalin.dialog.AlertDialog;
import obvalin.dialog.DialogWithListAndRadioButton;
import obvalin.dialog.OptionsDialog;
import obvalin.dialog.OtpDialog;
import obvalin.dialog.TaskMandatoryFieldsDialog;
import obvalin.dialog.TaskNotificationDialog;
import obvalin.listener.AWSUploadListener;
import obvalin.listener.CustomViewListener;
import obvalin.listener.OnItemCheckedListener;
import obvalin.listener.OtpListener;
import obvalin.location.LocationUtils;
import obvalin.metering.PathUploadReceiver;
import obvalin.model.AddBarcodeItem;
import obvalin.model.AddImageItem;
import obvalin.model.AddNoteItem;
import obvalin.model.AppNotification;
import obvalin.model.CancelReason;
import obvalin.model.CustomField;
import obvalin.model.FleetInfo;
import obvalin.model.JobEarningsReport;
import obvalin.model.Task;
import obvalin.model.TaskHistory;
import obvalin.model.offlinedatabase.PendingActions;
import obvalin.retrofit2.APIError;
import obvalin.retrofit2.CommonParams;
import obvalin.retrofit2.CommonResponse;
import obvalin.retrofit2.MultipartParams;
import obvalin.retrofit2.ResponseResolver;
import obvalin.retrofit2.RestClient;
import obvalin.services.DownloadService;
import obvalin.structure.BaseActivity;
import obvalin.utility.DocumentUtils;
import obvalin.utility.ImageUtils;
import obvalin.utility.NetworkUtils;
import obvalin.utility.Prefs;
import obvalin.utility.Transition;
import obvalin.utility.Utils;

/**
 * Details of a task that is not a taxi task: its customer, address and description, the status
 * actions (next and negative status, with the task OTP where the fleet asks for it), the custom
 * fields, notes, barcodes and images, and the related tasks that change status with it. Opened
 * from the task list and from CreateTaskActivity with the job id under "job_id" (request code
 * 507); the result tells HomeActivity what changed.
 */
public class TaskDetailsActivity extends BaseActivity implements View.OnClickListener, CustomViewListener,
        TaskNotificationDialog.Listener {
    /**
     * Codes for this screen's own image picker; the picture is uploaded to the task's images
     * through uploadImage.
     */
    private static final int IMAGE_CAMERA_REQUEST = 531;
    private static final int IMAGE_GALLERY_REQUEST = 532;
    /**
     * Codes for an image field's picker; the result goes to that field's view, not to uploadImage.
     */
    private static final int FIELD_CAMERA_REQUEST = 512;
    private static final int FIELD_GALLERY_REQUEST = 513;
    /**
     * Used for a barcode text field's scan; onActivityResult treats it the same way as
     * VERIFY_BARCODE_REQUEST.
     */
    private static final int FIELD_BARCODE_REQUEST = 525;
    private static final int EDIT_IMAGE_REQUEST = 541;
    /**
     * RelatedTaskActivity answers under this code with the job id to show next.
     */
    private static final int RELATED_TASK_REQUEST = 542;
    /**
     * A picked document becomes a file path and goes to the document field that asked for it.
     */
    private static final int DOCUMENT_REQUEST = 546;
    private static final int VERIFY_BARCODE_REQUEST = 554;

    // Read and set by TaskStatusCallback and AppManager.
    Task task;
    /**
     * Kept so that verifyOtp's answer can close the dialog or mark the OTP wrong; it is null until
     * the first OTP is asked for.
     */
    public OtpDialog otpDialog;
    /**
     * Never null: loadRelatedTasks puts an empty list in place of a null answer, and showTask
     * reads isEmpty on it.
     */
    ArrayList<Task> relatedTasks = new ArrayList<>();
    /**
     * Not assigned in this class. applyStatusChange opens the earnings screen only when it is set
     * and the task ended successfully.
     */
    JobEarningsReport jobEarningsReport;
    /**
     * Set only by sendJobStatus in this class. While it is true, scheduleStatusUpdate ignores
     * further taps.
     */
    boolean isUpdatingStatus;
    /**
     * Feeds both "update_all_data" and "job_status_changed" in closeWithResult.
     */
    boolean isStatusChanged;
    /**
     * Back passes it to closeWithResult, which then adds the deleted-task message and leaves
     * "job_status_changed" empty.
     */
    boolean isTaskDeleted;
    /**
     * Set by showPrompt when the navigate-now question is shown.
     */
    boolean isPromptShown;
    boolean hasLinkedTask;

    /**
     * Set once a note, barcode or image is saved; alone it still makes the list reload all data.
     */
    private boolean isTaskUpdated;
    /**
     * The barcode row last named by setBarcodeView. The final branch of onActivityResult writes a
     * scan into this row and saves it.
     */
    private View barcodeView;
    /** The position of the field that asked for an image, document or scan, or its parent's, child item's and its own. */
    private int[] requestingFieldPosition;
    /**
     * Picker and temp file for images added to the task; image fields use their own ImageUtils.
     */
    private ImageUtils imageUtils;
    private TextView statusText;
    private TextView changingStatusText;
    private Button positiveButton;
    private Button negativeButton;
    private LinearLayout customFieldsLayout;
    private LinearLayout notesLayout;
    private LinearLayout barcodesLayout;
    private RecyclerView imagesView;
    /**
     * One instance, read by the status callback through getAppSettings.
     */
    private final AppSettings appSettings = new AppSettings();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_obvalin_task_details);
        imageUtils = new ImageUtils(this);
        statusText = findViewById(R.id.tvTaskStatus);
        changingStatusText = findViewById(R.id.tvChangingStatus);
        positiveButton = findViewById(R.id.btnPositive);
        negativeButton = findViewById(R.id.btnNegativeAction);
        customFieldsLayout = findViewById(R.id.llCustomFields);
        notesLayout = findViewById(R.id.llNotes);
        barcodesLayout = findViewById(R.id.llBarcode);
        imagesView = findViewById(R.id.rvImages);
        // Task images scroll in one horizontal row.
        imagesView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        Utils.setOnClickListeners(this, findViewById(R.id.llBack), positiveButton, negativeButton,
                findViewById(R.id.rlAddNote), findViewById(R.id.rlBarCode), findViewById(R.id.rlAddImages),
                findViewById(R.id.tvMoreTask), findViewById(R.id.tvExportTask));

        // Without extras the id is null, so no stored task is found and the fetch is sent with a
        // null job id.
        String jobId = getIntent().getExtras() != null ? getIntent().getExtras().getString("job_id") : null;
        // The list hands the task over as the pending task; the server copy replaces it once it
        // arrives.
        task = getAppManager().getTaskById(this, jobId);
        // The server copy replaces this one once it arrives; with none stored, nothing shows until
        // then.
        if (task != null) {
            loadRelatedTasks();
            showTask();
        }
        // Sent even when a stored copy is shown.
        fetchTask(jobId);
    }

    @Override
    protected AppManager getAppManager() {
        return super.getAppManager();
    }

    /**
     * The id may differ from the shown task's: a related task picked in RelatedTaskActivity is
     * fetched here and then replaces this one.
     */
    private void fetchTask(String jobId) {
        CommonParams params = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("job_id", jobId)
                .build();
        RestClient.getApiInterface(this).viewTaskViaId(params.getParams()).enqueue(
                new ResponseResolver<CommonResponse>(this, task == null, true) {
                    @Override
                    public void onSuccess(CommonResponse response) {
                        Task[] tasks = response.parseData(Task[].class);
                        if (tasks != null && tasks.length > 0) {
                            // Only the first task of the answer is used.
                            task = tasks[0];
                            // The stored record now matches the server, so the list and the next
                            // opening see the same copy.
                            RealmOperations.updateTaskRecord(TaskDetailsActivity.this, task);
                            loadRelatedTasks();
                            showTask();
                        } else if (task == null) {
                            Transition.exit(TaskDetailsActivity.this);
                        }
                    }

                    @Override
                    public void onError(APIError error) {
                        // Offline the stored copy stays on screen; without one there is nothing
                        // to show.
                        if (task == null) {
                            Transition.exit(TaskDetailsActivity.this);
                        }
                    }
                });
    }

    /**
     * The stored tasks linked to this one; accept and decline pass on to them.
     */
    private void loadRelatedTasks() {
        // Read from the stored tasks, so the result follows whatever copy was last written.
        ArrayList<Task> tasks = getAppManager().getRelatedTasks(this, task);
        relatedTasks = tasks != null ? tasks : new ArrayList<>();
    }

    /**
     * Text first, then custom fields, history and actions. Every part is rebuilt, so a fresh
     * server copy fully replaces the old one on screen.
     */
    private void showTask() {
        ((TextView) findViewById(R.id.tvTaskId)).setText("#" + task.getJobNumber() + " " + task.getTypeLabel(this));
        ((TextView) findViewById(R.id.tvCustomerName)).setText(task.getCustomerName());
        ((TextView) findViewById(R.id.tvAddress)).setText(task.getCustomerAddress());
        ((TextView) findViewById(R.id.tvDescription)).setText(task.getDescription());
        statusText.setText(Restring.getString(this, task.getStatus().passiveResourceId));
        TextView relatedText = findViewById(R.id.tvMoreTask);
        // The link to related tasks shows only when at least one was found.
        relatedText.setVisibility(relatedTasks.isEmpty() ? View.GONE : View.VISIBLE);
        relatedText.setText(Restring.getString(this, task.getRelatedTaskTitleRes()));
        addCustomFieldViews();
        showTaskHistory();
        refreshStatusActions();
    }

    /**
     * One view per custom field the app shows, as EditTaskActivity builds them.
     */
    private void addCustomFieldViews() {
        // Cleared first, so repeated calls to showTask do not stack duplicate rows.
        customFieldsLayout.removeAllViews();
        if (task.getFields() == null || task.getFields().getCustomFields() == null) {
            return;
        }
        for (CustomField customField : task.getFields().getCustomFields()) {
            // Fields hidden in the app get no view and are left as they are.
            if (!customField.isAppVisible()) {
                continue;
            }
            View view = null;
            // The data type string picks the view. "Barcode" shares the plain text view, which
            // later asks for a scan through onErrorMessageShown.
            switch (customField.getDataType()) {
                case "Number": case "Telephone": case "URL": case "Text": case "Email": case "Barcode":
                    view = new CustomFieldTextView(this).bindField(customField);
                    break;
                case "Conditional-Dropdown": case "Conditional-Checkbox":
                    view = new CustomFieldConditionalView(this).render(customField);
                    break;
                case "Dropdown":
                    view = new CustomFieldDropDownView(this).render(customField);
                    break;
                case "Checklist": case "Table":
                    view = new CustomFieldCheckList(this).bindCustomField(customField);
                    break;
                case "BarcodeVerification":
                    view = new CustomFieldVerifyBarcodeView(this).bindField(customField);
                    break;
                case "Date": case "Date-Future": case "Datetime-Past": case "Datetime-Future": case "Date-Today": case "Date-Past": case "Date-Time":
                    view = new CustomFieldCalendarView(this).bindField(customField);
                    break;
                case "Audio":
                    view = new CustomFieldAudioView(this).bind(customField);
                    break;
                case "Image":
                    view = new CustomFieldImageView(this).render(customField);
                    break;
                case "Checkbox":
                    view = new CustomFieldCheckBox(this).bindCustomField(customField);
                    break;
                case "DocumentWithExpiry": case "Document":
                    view = new CustomFieldDocumentView(this).createView(customField);
                    break;
                default:
                    // A type with no view here is marked not required ("0"), so the required-field
                    // check before success cannot wait on a field the agent cannot fill on this
                    // screen.
                    customField.setRequired("0");
                    break;
            }
            if (view != null) {
                customFieldsLayout.addView(view);
            }
        }
    }

    /**
     * Notes, barcodes and images come from the task history; each section shows only when the
     * task offers it.
     */
    private void showTaskHistory() {
        // Cleared first so a refetch does not repeat history rows.
        notesLayout.removeAllViews();
        barcodesLayout.removeAllViews();
        ArrayList<AddImageItem> images = new ArrayList<>();
        if (task.getTaskHistory() != null) {
            for (TaskHistory history : task.getTaskHistory()) {
                // Each history entry lands in one section by its type; entries of any other type
                // are not shown.
                if ("text_added".equals(history.getType())) {
                    notesLayout.addView(new AddNotesView(this).bindView(new AddNoteItem(history, this)));
                } else if ("barcode_added".equals(history.getType())) {
                    barcodesLayout.addView(new AddBarcodeView(this).bindView(new AddBarcodeItem(history, this)));
                } else if ("image_added".equals(history.getType())) {
                    // An image of the history is uploaded already; it is built LOADING, which the
                    // list takes for busy and then refuses to remove.
                    AddImageItem image = new AddImageItem(history);
                    image.setStatus(Constants.ActionEvent.SUCCESSFULLY_UPLOADED);
                    images.add(image);
                }
            }
        }
        // A new adapter each time, holding only the images found in this copy's history.
        imagesView.setAdapter(new AddedImagesAdapter(this, images));
        // A finished task keeps its existing notes, barcodes and images visible but hides the rows
        // that add new ones.
        boolean editable = !task.isFinished();
        // With notes on and the task finished, the notes title and list show and the add-note row
        // is hidden.
        Utils.setVisibilityAll(task.hasNotes() ? View.VISIBLE : View.GONE, findViewById(R.id.tvNotes), notesLayout);
        Utils.setVisibilityAll(task.hasNotes() && editable ? View.VISIBLE : View.GONE, findViewById(R.id.rlAddNote));
        Utils.setVisibilityAll(task.hasBarcode() ? View.VISIBLE : View.GONE, findViewById(R.id.tvBarCodes), barcodesLayout);
        Utils.setVisibilityAll(task.hasBarcode() && editable ? View.VISIBLE : View.GONE, findViewById(R.id.rlBarCode));
        Utils.setVisibilityAll(task.hasImages() ? View.VISIBLE : View.GONE, findViewById(R.id.tvImages), imagesView);
        Utils.setVisibilityAll(task.hasImages() && editable ? View.VISIBLE : View.GONE, findViewById(R.id.rlAddImages));
    }

    /**
     * Returns the same task as getCurrentTask; the override serves the listener interface.
     */
    public Task getTask() {
        return task;
    }

    @Override
    public Task getCurrentTask() {
        return task;
    }

    /**
     * A task changed elsewhere (auto arrival, a push) replaces the shown one.
     */
    public void updateTask(Task task) {
        // The related tasks stay as loaded for the earlier copy.
        this.task = task;
        // Counted as a status change, so the list reloads on return.
        isStatusChanged = true;
        showTask();
    }

    // Status actions

    /**
     * The next status and, where the task has one, the negative status; a finished or read-only
     * task has none.
     */
    void refreshStatusActions() {
        // A finished or read-only task shows neither action.
        boolean canChange = !task.isFinished() && !task.isReadOnly();
        // A finished task opens here (not on the ride screen), so its PDF is exported from here.
        findViewById(R.id.tvExportTask).setVisibility(task.isCompleted() ? View.VISIBLE : View.GONE);
        // When next is NONE the positive button is hidden, but its text is still set from NONE's
        // resource.
        Constants.TaskStatus next = task.getNextStatus();
        positiveButton.setVisibility(canChange && next != Constants.TaskStatus.NONE ? View.VISIBLE : View.GONE);
        positiveButton.setText(Restring.getString(this, next.activeResourceId));
        negativeButton.setVisibility(canChange && task.hasNegativeAction() ? View.VISIBLE : View.GONE);
        // The negative button's text is set only when such a status exists; otherwise it keeps its
        // old text and stays hidden.
        if (task.hasNegativeAction()) {
            negativeButton.setText(Restring.getString(this, task.getNegativeStatus().activeResourceId));
        }
        // Repeated here so that a status changed in place shows without a full showTask.
        statusText.setText(Restring.getString(this, task.getStatus().passiveResourceId));
    }

    void setStatusActionEnabled(boolean enabled) {
        // Both buttons change together, so neither can start a second change while one runs.
        positiveButton.setEnabled(enabled);
        negativeButton.setEnabled(enabled);
    }

    /**
     * Leaves the "changing status" state: the actions can be used again.
     */
    void resetStatusViews() {
        // The "please wait" text shown by scheduleStatusUpdate is removed and the buttons rebuilt
        // for the current status.
        changingStatusText.setVisibility(View.GONE);
        setStatusActionEnabled(true);
        refreshStatusActions();
    }

    /**
     * Uploads the travelled path first (unless it was sent within 5 s), as TaxiActivity does; the
     * upload then calls requestStatusChange.
     */
    private void scheduleStatusUpdate(boolean success, String reason) {
        // While a change is being sent, taps return at once and the views stay as they are.
        if (isUpdatingStatus) {
            return;
        }
        setStatusActionEnabled(false);
        changingStatusText.setVisibility(View.VISIBLE);
        changingStatusText.setText(Restring.getString(this, R.string.please_wait_text));
        // For example, a path sent 3 s ago gives 3000, which is not above 5000, so the request
        // goes on at once with skipLocation false.
        if (System.currentTimeMillis() - PathUploadReceiver.getLastUpdateTimestamp(this) > 5000) {
            // The flag is reset to false before each upload starts.
            Prefs.with(this).save("hit_in_progress", false);
            PathUploadReceiver.upload(this, success, reason);
        } else {
            requestStatusChange(success, reason, false);
        }
    }

    /**
     * Sends the next (success) or negative status, asking for the task OTP first when the fleet
     * requires it for that status.
     */
    public void requestStatusChange(final boolean success, final String reason, final boolean skipLocation) {
        // The status value is picked by the same rule sendJobStatus uses.
        int status = (success ? task.getNextStatus() : task.getNegativeStatus()).value;
        FleetInfo fleetInfo = getAppManager().getFleetInfo();
        // The OTP is asked only when all four hold: fleet info is present, this status is the
        // fleet's OTP status, OTP is enabled for the fleet and the task still requires one.
        if (fleetInfo != null && status == fleetInfo.getOtpStatus() && fleetInfo.isOtpEnabled() && task.isOtpRequired()) {
            showOtpDialog(success, reason, skipLocation, new OtpListener() {
                @Override
                public void onDismiss() {
                    // Leaving the dialog without a verified OTP restores the actions, and nothing
                    // is sent.
                    resetStatusViews();
                }

                @Override
                public void onVerified(Task task) {
                    sendJobStatus(success, reason);
                }
            });
        } else {
            sendJobStatus(success, reason);
        }
    }

    private void sendJobStatus(boolean success, String reason) {
        // Recomputed from the current task, because the OTP step may have run in between.
        int status = (success ? task.getNextStatus() : task.getNegativeStatus()).value;
        // Set before the request goes out, so a tap during it is ignored by scheduleStatusUpdate.
        isUpdatingStatus = true;
        CommonParams params = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("job_status", status)
                .add("job_id", task.getJobNumber())
                .add("reason", reason)
                .add("lat", LocationUtils.getLatitude(this))
                .add("lng", LocationUtils.getLongitude(this))
                .add("version", "v2")
                .build();
        RestClient.getApiInterface(this).changeJobStatus(params.getParams())
                .enqueue(new TaskStatusCallback(this, this, status, false));
    }

    /**
     * Shows the new status (kept offline as a pending action when the server could not be
     * reached), passes accept and decline on to the related tasks, and closes once the task is
     * finished.
     */
    void applyStatusChange(int statusValue, boolean forceRefresh) {
        // The task keeps its status as a string, so the int is turned into text first.
        task.setStatusValue(statusValue + "");
        // Offline, the change is queued as a pending action so it can be sent later.
        if (!NetworkUtils.isConnected(this)) {
            RealmOperations.insertPendingAction(this, task.getJobNumber(), statusValue, "");
            // Marked pending, so that the next sync sends it.
            RealmOperations.updateTask(this, task);
        } else {
            // Online, the stored record just mirrors the new status.
            RealmOperations.updateTaskRecord(this, task);
        }
        isStatusChanged = true;
        // The buttons are rebuilt here for the new status.
        resetStatusViews();
        if (task.isFinished()) {
            // The earnings screen opens only for a successful end with a report at hand. Failed or
            // canceled tasks close straight away.
            if (statusValue == Constants.TaskStatus.SUCCESSFUL.value && jobEarningsReport != null) {
                Bundle bundle = new Bundle();
                bundle.putParcelable(JobEarningsReport.class.getName(), jobEarningsReport);
                bundle.putParcelable(FleetInfo.class.getName(), getAppManager().getFleetInfo());
                Transition.openActivity(this, TaskEarningDetailsActivity.class, bundle);
            }
            // Every finished task closes this screen, with a not-deleted result.
            closeWithResult(false);
        } else if (forceRefresh) {
            // An unfinished task is fetched again only when the caller asks for it.
            fetchTask(task.getJobNumber());
        }
    }

    /**
     * Returns to the list with what changed; "delete_message" tells why a deleted task left.
     */
    void closeWithResult(boolean deleted) {
        Bundle bundle = new Bundle();
        // Either a status change or a saved note, barcode or image makes the list reload
        // everything.
        bundle.putBoolean("update_all_data", isStatusChanged || isTaskUpdated);
        bundle.putParcelable("current_task", task);
        // "1" only for a status change on a task that was not deleted; otherwise an empty string.
        bundle.putString("job_status_changed", isStatusChanged && !deleted ? "1" : "");
        bundle.putString("delete_message", deleted ? Restring.getString(this, R.string.task_deleted_text) : "");
        // The int value of the task's current status, so the list can act on it without parsing
        // the task.
        bundle.putInt("taskstatus", task.getStatus().value);
        setResult(RESULT_OK, new Intent().putExtras(bundle));
        Transition.exit(this);
    }

    /**
     * The server refused the status because the pickup of this delivery is not done: its details
     * open instead.
     */
    void openPickupTask(String jobId) {
        Bundle bundle = new Bundle();
        bundle.putString("job_id", jobId);
        // The pickup's details open as a new screen with the same "job_id" extra this one was
        // opened with.
        Transition.openActivity(this, TaskDetailsActivity.class, bundle);
        // Closes without calling setResult, so this screen hands no extras back.
        finish();
    }

    /**
     * Offered once after a task is started: navigate to its location now. The status change
     * applies either way.
     */
    void showPrompt(final boolean success, String reason, boolean skipLocation) {
        // Recorded before the dialog shows.
        isPromptShown = true;
        new OptionsDialog.Builder(this)
                .setMessage(Restring.getString(this, R.string.navigate_to_task_location))
                .setPositiveButton(R.string.navigation)
                .setNegativeButton(R.string.cancel_text)
                .setListener(new OptionsDialog.Listener() {
                    @Override
                    public void performPositiveAction(int which, Bundle bundle) {
                        // Both choices apply the status the task already holds, without a refetch;
                        // only the positive one also navigates.
                        applyStatusChange(task.getStatus().value, false);
                        // With no coordinates the status still applies, and nothing else happens.
                        if (task.getLatLng() != null) {
                            Utils.navigateToLocation(TaskDetailsActivity.this, task.getLatLng());
                        }
                    }

                    @Override
                    public void performNegativeAction(int which, Bundle bundle) {
                        applyStatusChange(task.getStatus().value, false);
                    }
                }).build().show();
    }

    boolean hasPendingAction(Task task) {
        try {
            // True when any queued pending action has this task's job number.
            return RealmOperations.getRealm(this).where(PendingActions.class).equalTo("jobId", task.getJobNumber()).findFirst() != null;
        } catch (Exception e) {
            e.printStackTrace();
            // A Realm failure counts as no pending action.
            return false;
        }
    }

    AppSettings getAppSettings() {
        return appSettings;
    }

    /**
     * The settings TaskStatusCallback reads: the navigate-now prompt is offered when a navigation
     * app is chosen in the settings.
     */
    class AppSettings {
        boolean isPromptEnabled() {
            // A negative value means no navigation app is chosen, so no prompt.
            return getAppManager().getNavigationApp(TaskDetailsActivity.this) >= 0;
        }
    }

    /**
     * Asks for the task OTP; a verified OTP clears the task's OTP requirement and is handed to
     * listener.
     */
    public void showOtpDialog(boolean success, String reason, boolean skipLocation, final OtpListener listener) {
        // Offline, the OTP cannot be checked. The message shows and onDismiss restores the
        // actions.
        if (!NetworkUtils.isConnected(this)) {
            Utils.showMessage(this, Restring.getString(this, R.string.not_connected_to_internet_text));
            listener.onDismiss();
            return;
        }
        otpDialog = new OtpDialog.Builder(this).setListener(new OtpDialog.Listener() {
            @Override
            public void onSubmit(int actionId, Bundle extras) {
                // The typed OTP arrives under "message" and goes to the server as is.
                verifyOtp(extras.getString("message"), listener);
            }

            @Override
            public void onCancel(int actionId, Bundle extras) {
                listener.onDismiss();
            }
        }).build();
        otpDialog.show();
    }

    private void verifyOtp(String otp, final OtpListener listener) {
        CommonParams params = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("job_id", task.getJobNumber())
                .add("otp", otp)
                .build();
        RestClient.getApiInterface(this).verifyTaskOtp(params.getParams()).enqueue(new ResponseResolver<CommonResponse>(this, false, false) {
            @Override
            public void onSuccess(CommonResponse response) {
                // Set to 0, the value that isOtpRequired reads in requestStatusChange's check, so
                // this task is not asked again in this screen.
                task.setOtpRequired(0);
                if (otpDialog != null) {
                    otpDialog.dismissDialog();
                }
                // The listener then sends the status.
                listener.onVerified(task);
            }

            @Override
            public void onError(APIError error) {
                if (otpDialog != null) {
                    // A wrong OTP leaves the dialog open, marked with an error, for another try.
                    otpDialog.showError();
                }
            }
        });
    }

    /**
     * The pending offline data was synced before a status change (RealmOperations); the change
     * goes on now.
     */
    public void onSyncFinished(boolean success, String reason, boolean hasPendingTasks) {
        // hasPendingTasks goes on as requestStatusChange's skipLocation.
        requestStatusChange(success, reason, hasPendingTasks);
    }

    // Notes, barcodes and images

    /**
     * A note, barcode or image was added or deleted on the server: the stored copy is updated and
     * the list reloads on return.
     */
    public void onTaskDetailUpdated(String type) {
        // The type is not used; any saved detail only marks the task as updated.
        isTaskUpdated = true;
        // Stores the task as held in memory, which may not contain the new item until the next
        // fetch.
        RealmOperations.updateTaskRecord(this, task);
    }

    public void updateTaskHistory(String type) {
        onTaskDetailUpdated(type);
    }

    public void removeNotes(View view) {
        // Only the row leaves the layout; the view itself talks to the server.
        notesLayout.removeView(view);
    }

    public void removeBarcode(View view) {
        barcodesLayout.removeView(view);
    }

    public void setBarcodeView(View view) {
        barcodeView = view;
    }

    public void startBarcodeScanner() {
        // Without setRequestCode the scan returns under the library's own request code. That code
        // matches none of the branches above, so the final branch of onActivityResult takes it.
        new IntentIntegrator(this).setBeepEnabled(false).setCaptureActivity(CustomScannerActivity.class).initiateScan();
    }

    public void showErrorDialog(String message) {
        new AlertDialog.Builder(this).setMessage(message).build().show();
    }

    private void uploadImage(String path) {
        // A null path means the picked or captured image could not be made into a file.
        if (path == null) {
            Utils.showMessage(this, Restring.getString(this, R.string.could_not_read_from_source_text));
            return;
        }
        // The file goes to storage first; only its returned URL is sent to the task as an
        // "image_added" detail.
        AppManager.getInstance().uploadFile(this, path, "task_images", new AWSUploadListener() {
            @Override
            public void onSuccess(String url) {
                MultipartParams params = new MultipartParams.Builder()
                        .add("access_token", Dependencies.getAccessToken(TaskDetailsActivity.this))
                        .add("type", "image_added")
                        .add("job_id", task.getJobNumber())
                        .add("image", url)
                        .add("lat", LocationUtils.getLatitude(TaskDetailsActivity.this))
                        .add("lng", LocationUtils.getLongitude(TaskDetailsActivity.this))
                        .build();
                RestClient.getApiInterface(TaskDetailsActivity.this).addTaskDetails(params.getMap())
                        .enqueue(new ResponseResolver<CommonResponse>(TaskDetailsActivity.this, true, true) {
                            @Override
                            public void onSuccess(CommonResponse response) {
                                // The task is marked updated, then fetched again so the new image
                                // appears from the server's history.
                                onTaskDetailUpdated("image_added");
                                fetchTask(task.getJobNumber());
                            }
                        });
            }

            @Override
            public void onError(String message) {
                Utils.showMessage(TaskDetailsActivity.this, message);
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.llBack) {
            onBackPressed();
        } else if (id == R.id.btnPositive) {
            // The success path runs only once no required field is empty.
            if (mandatoryFieldsFilled()) scheduleStatusUpdate(true, "");
        } else if (id == R.id.btnNegativeAction) {
            askReasonAndDecline();
        } else if (id == R.id.rlAddNote) {
            // A blank note row appears; the row itself saves or deletes it.
            notesLayout.addView(new AddNotesView(this).bindView(new AddNoteItem("")));
        } else if (id == R.id.rlBarCode) {
            barcodesLayout.addView(new AddBarcodeView(this).bindView(new AddBarcodeItem("")));
        } else if (id == R.id.tvMoreTask) {
            // RelatedTaskActivity answers with the job id of the task picked there.
            Bundle bundle = new Bundle();
            bundle.putString("job_id", task.getJobNumber());
            bundle.putBoolean("reload_related_task", true);
            // The answer comes back under RELATED_TASK_REQUEST.
            Transition.openForResult(this, RelatedTaskActivity.class, RELATED_TASK_REQUEST, bundle);
        } else if (id == R.id.rlAddImages) {
            // Camera or gallery, with results under this screen's own two codes.
            imageUtils.selectImage(IMAGE_CAMERA_REQUEST, IMAGE_GALLERY_REQUEST, ImageUtils.SOURCE_ANY);
        } else if (id == R.id.tvExportTask) {
            exportTaskPdf();
        }
    }

    /** As TaxiActivity asks before a task fails or is canceled: the reason is one of the fleet's. */
    private void askReasonAndDecline() {
        // Reasons are offered only for a failed or canceled end. Any other negative status, or a
        // fleet with no reasons, is sent with an empty reason.
        int status = task.getNegativeStatus().value;
        FleetInfo fleetInfo = getAppManager().getFleetInfo();
        String[] reasons = fleetInfo != null ? fleetInfo.getCancelReasons() : null;
        if ((status != Constants.TaskStatus.FAILED.value && status != Constants.TaskStatus.CANCELED.value)
                || reasons == null || reasons.length == 0) {
            scheduleStatusUpdate(false, "");
            return;
        }
        ArrayList<CancelReason> choices = new ArrayList<>();
        for (String reason : reasons) {
            // Blank reasons are skipped: ["Late", ""] gives one choice, "Late".
            if (!reason.isEmpty()) {
                CancelReason choice = new CancelReason();
                choice.setReason(reason);
                choices.add(choice);
            }
        }
        DialogWithListAndRadioButton.Companion.with(this).show(Restring.getString(this, R.string.reason), choices, new OnItemCheckedListener() {
            @Override
            public void onItemChecked(int position, String reason) {
                // The chosen reason text goes with the failed or canceled status.
                scheduleStatusUpdate(false, reason);
            }

            @Override
            public void onCancel() {
                // Closing the dialog without a choice sends nothing.
                resetStatusViews();
            }
        });
    }

    /**
     * As TaxiActivity checks before a task is marked successful: required fields left empty are
     * listed, and nothing is sent.
     */
    private boolean mandatoryFieldsFilled() {
        // Only the step to SUCCESSFUL is checked, and only for a task with custom fields.
        if (task.getNextStatus() != Constants.TaskStatus.SUCCESSFUL || !task.hasCustomFields()) return true;
        ArrayList<String> missing = new ArrayList<>();
        for (CustomField customField : task.getFields().getCustomFields()) {
            // Each required field left empty adds its display label to the list shown.
            if (customField.isMandatoryMissing()) missing.add(customField.getDisplayLabel(this));
        }
        if (missing.isEmpty()) return true;
        new TaskMandatoryFieldsDialog.Builder(this).setMessage(Restring.getString(this, R.string.fields_mandatory_text))
                .addClickableItem(Restring.getString(this, R.string.custom_fields_text), missing.toArray(new String[0]), view -> { })
                .setItemPrefix('*').setSubItemPrefix('-').build().show();
        // False stops onClick from starting the status update.
        return false;
    }

    /** As TaxiActivity exports a task: the server's PDF is downloaded into the app's documents. */
    private void exportTaskPdf() {
        // Without the storage permission nothing is requested; the app manager asks for it under
        // request code 10.
        if (!getAppManager().requestStoragePermission(this, Manifest.permission.READ_EXTERNAL_STORAGE, Restring.getString(this, R.string.please_grant_permission_to_storage), 10)) {
            return;
        }
        CommonParams params = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("job_id", task.getJobNumber())
                .build();
        RestClient.getApiInterface(this).exportJobPdf(params.getParams()).enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
            @Override
            public void onSuccess(CommonResponse response) {
                Utils.showSnackbar(TaskDetailsActivity.this, getString(R.string.file_downloading), 1);
                // The response data, read as a string, is the download source. The file goes under
                // the app name's documents folder and is named after the job number.
                startService(DownloadService.createIntent(TaskDetailsActivity.this, response.getDataAsString(),
                        File.separator + getString(R.string.app_name) + File.separator + Constants.FileType.DOCUMENTS.directory,
                        task.getJobNumber()));
            }

            @Override
            public void onError(APIError error) {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled pickers and scans end here, with nothing changed.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == RELATED_TASK_REQUEST && data != null && data.getExtras() != null) {
            // The picked related task is shown here in place of this one.
            fetchTask(data.getExtras().getString("job_id"));
        } else if (requestCode == IMAGE_CAMERA_REQUEST) {
            // The camera wrote to imageUtils' temp file, which processTempImage turns into the
            // path to upload.
            uploadImage(imageUtils.processTempImage());
        } else if (requestCode == IMAGE_GALLERY_REQUEST && data != null && data.getData() != null) {
            try {
                // A gallery image is first copied into the same temp file, so it takes the
                // camera's path from here on.
                imageUtils.copyUriToTempFile(data.getData());
                uploadImage(imageUtils.processTempImage());
            } catch (Exception e) {
                e.printStackTrace();
                Utils.showMessage(this, Restring.getString(this, R.string.could_not_read_from_source_text));
            }
        } else if (requestCode == FIELD_CAMERA_REQUEST && requestingFieldView() instanceof CustomFieldImageView) {
            ((CustomFieldImageView) requestingFieldView()).onImageCaptured();
        } else if (requestCode == FIELD_GALLERY_REQUEST && requestingFieldView() instanceof CustomFieldImageView) {
            CustomFieldImageView imageView = (CustomFieldImageView) requestingFieldView();
            try {
                // The field reads the picked image from its own temp file.
                imageView.imageUtils.copyUriToTempFile(data.getData());
                // The field then uploads and shows the image itself.
                imageView.onImageCaptured();
            } catch (Exception e) {
                e.printStackTrace();
                Utils.showMessage(this, Restring.getString(this, R.string.could_not_read_from_source_text));
            }
        } else if (requestCode == EDIT_IMAGE_REQUEST && requestingFieldView() instanceof CustomFieldImageView) {
            ((CustomFieldImageView) requestingFieldView()).uploadImage(data.getStringExtra("image"), data.getStringExtra("captions"));
        } else if (requestCode == DOCUMENT_REQUEST && requestingFieldView() instanceof CustomFieldDocumentView) {
            // A document whose path cannot be resolved is dropped without a message.
            String path = DocumentUtils.getFilePath(this, data.getData());
            if (path != null) {
                ((CustomFieldDocumentView) requestingFieldView()).addDocument(path, "");
            }
        } else if ((requestCode == 517 || requestCode == 521) && data != null && requestingFieldView() instanceof CustomFieldCheckList) {
            // As EditTaskActivity takes them: the checklist's or table's field replaces the task's,
            // and its row is refreshed.
            CustomField changed = data.getParcelableExtra(CustomField.class.getName());
            CustomFieldCheckList row = (CustomFieldCheckList) requestingFieldView();
            ArrayList<CustomField> customFields = task.getFields().getCustomFields();
            // The first task field with the same label is replaced. If the table "Stock" comes
            // back edited, the task's "Stock" field becomes that copy and its row shows it.
            for (int i = 0; changed != null && i < customFields.size(); i++) {
                if (customFields.get(i).getLabel().equals(changed.getLabel())) {
                    changed.setListener(row);
                    customFields.set(i, changed);
                    row.updateField(changed);
                    break;
                }
            }
        } else if (requestCode == VERIFY_BARCODE_REQUEST || requestCode == FIELD_BARCODE_REQUEST) {
            // Both scan codes are read the same way. The named field decides whether the code is
            // checked against the expected one or written as the field's value.
            String code = IntentIntegrator.parseActivityResult(resultCode, data).getContents();
            if (code != null && requestingFieldView() instanceof CustomFieldVerifyBarcodeView) {
                ((CustomFieldVerifyBarcodeView) requestingFieldView()).onBarcodeScanned(code);
            } else if (code != null && requestingFieldView() instanceof CustomFieldTextView) {
                ((CustomFieldTextView) requestingFieldView()).setValueAndSave(code);
            }
        } else {
            // Returns null for a request code that is not the scanner library's, so other results
            // are ignored here.
            IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
            // A scanned barcode fills the row that asked for it and is saved as if typed.
            if (result != null && result.getContents() != null && barcodeView != null) {
                ((EditText) barcodeView.findViewById(R.id.etCustomFieldValue)).setText(result.getContents());
                barcodeView.findViewById(R.id.llSaveDelete).performClick();
            }
        }
    }

    /**
     * The view of the field that requestingFieldPosition names, or null when no field asked.
     */
    private Object requestingFieldView() {
        // Null until a field names itself through onItemRemoved or onChildItemChanged.
        if (requestingFieldPosition == null) {
            return null;
        }
        CustomField field = task.getFields().getCustomFields().get(requestingFieldPosition[0]);
        // Three entries mean a field inside a child item: [2, 0, 1] is field 1 of child item 0 of
        // the task's field 2.
        if (requestingFieldPosition.length == 3) {
            field = field.getChildItems().get(requestingFieldPosition[1]).getCustomFields().get(requestingFieldPosition[2]);
        }
        // The view that each custom field holds as its listener.
        return field.getListenerView();
    }

    @Override
    public void onBackPressed() {
        // Back always goes through closeWithResult, so the list always gets the result bundle.
        closeWithResult(isTaskDeleted);
    }

    @Override
    public void onResult(int command, Bundle bundle) {
        // A push about this task reloads it.
        AppNotification notification = bundle == null ? null : bundle.getParcelable(AppNotification.class.getName());
        // The task's job number is parsed before it is compared: "1045" matches a notification for
        // job 1045.
        if (notification != null && task != null && notification.getJobId() == Utils.parseNumber(task.getJobNumber())) {
            fetchTask(task.getJobNumber());
        }
    }

    // CustomViewListener

    @Override
    public void onMessageShown(String message) {
        // Field views report their messages through this screen.
        Utils.showMessage(this, message);
    }

    @Override
    public void onErrorMessageShown(String message) {
        // Only a barcode text field asks this: its code is scanned or typed in the field.
        new OptionsDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(R.string.scan)
                .setNegativeButton(R.string.manually)
                .setListener(new OptionsDialog.Listener() {
                    @Override
                    public void performPositiveAction(int which, Bundle bundle) {
                        // The scan returns under FIELD_BARCODE_REQUEST and is written into the
                        // named text field as its value.
                        new IntentIntegrator(TaskDetailsActivity.this).setBeepEnabled(false)
                                .setCaptureActivity(CustomScannerActivity.class).setRequestCode(FIELD_BARCODE_REQUEST).initiateScan();
                    }

                    @Override
                    public void performNegativeAction(int which, Bundle bundle) {
                        ((CustomFieldTextView) requestingFieldView()).startEditing();
                    }
                }).build().show();
    }

    @Override
    public void requestBarcodeScan(int barcodeRequestCode) {
        // A field names itself next (onItemRemoved or onChildItemChanged); the scans of the
        // barcode rows go to the row that setBarcodeView names.
    }

    @Override
    public void requestImage(String image, int requestCode) {
        // With image editing on, an image field's picture is captioned before it is uploaded.
        Bundle bundle = new Bundle();
        // The caption is required when the task asks for image captions. The result returns under
        // the field's own request code, and the EDIT_IMAGE_REQUEST branch handles it.
        bundle.putString("image", image);
        bundle.putBoolean("required", task.hasImagesCaption());
        Transition.openForResult(this, EditImageActivity.class, requestCode, bundle);
    }

    @Override
    public void onItemSelected(int position) {
    }

    @Override
    public void onItemExpanded(int position) {
    }

    @Override
    public void onItemRemoved(int position) {
        // A top-level field names itself with one position before asking for a picture, document
        // or scan.
        requestingFieldPosition = new int[] {position};
    }

    @Override
    public void onViewRefreshed() {
    }

    @Override
    public void onChildItemClicked(int parentPosition, int childPosition, int itemPosition, int position) {
    }

    @Override
    public void onChildItemLongClicked(int parentPosition, int childPosition, int itemPosition, int position) {
    }

    @Override
    public void onChildItemChanged(int parentPosition, int childPosition, int itemPosition) {
        // A field inside a child item names itself with three positions, as requestingFieldView
        // reads them.
        requestingFieldPosition = new int[] {parentPosition, childPosition, itemPosition};
    }
}
