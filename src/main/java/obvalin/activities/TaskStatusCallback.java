/*
 * Handles the server reply to a task status change made from TaskDetailsActivity, reading and
 * writing that activity's fields directly. Both callbacks first clear owner.isUpdatingStatus. A
 * network error applies the change locally when offline updates are allowed, and a reply saying
 * the pickup is incomplete offers to open the pickup task. A deleted task is closed as canceled.
 * Any other success records the new status, updates related tasks, then applies the change or
 * shows a prompt.
 */
package obvalin.activities;

import android.app.Activity;
import android.os.Bundle;

import obvalin.agent.sdk.R;
import obvalin.appdata.Codes;
import obvalin.appdata.Constants;
import obvalin.appdata.Restring;
import obvalin.database.RealmOperations;
import obvalin.dialog.OptionsDialog;
import obvalin.model.JobEarningsReport;
import obvalin.model.Task;
import obvalin.model.UniversalPojo;
import obvalin.retrofit2.APIError;
import obvalin.retrofit2.CommonResponse;
import obvalin.retrofit2.ResponseResolver;
import obvalin.utility.Utils;

/**
 * Handles the response of a task status update request.
 */
class TaskStatusCallback extends ResponseResolver<CommonResponse> {
    /**
     * Requested status; it is compared with TaskStatus values and written to the tasks as a string
     * on success.
     */
    final int statusValue;
    /**
     * Passed unchanged to applyStatusChange.
     */
    final boolean forceRefresh;
    /**
     * Activity whose fields and methods this callback updates; the separate context argument is
     * only given to the base resolver.
     */
    final TaskDetailsActivity owner;

    TaskStatusCallback(TaskDetailsActivity activity, Activity context, int statusValue, boolean forceRefresh) {
        super(context);
        this.owner = activity;
        this.statusValue = statusValue;
        this.forceRefresh = forceRefresh;
    }

    @Override
    public void onError(final APIError error) {
        owner.isUpdatingStatus = false;
        final Activity activity = owner;
        // resetStatusViews is posted to the owner's UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                owner.resetStatusViews();
            }
        });

        // Only a network error can fall back to an offline status change; other errors, and an app
        // that cannot update offline, show the error message.
        if (Codes.StatusCode.get(error.getStatusCode()) == Codes.StatusCode.NETWORK_ERROR) {

            if (owner.getAppManager().canUpdateOffline(owner)) {
                owner.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        owner.applyStatusChange(statusValue, forceRefresh);
                    }
                });

            } else {
                Utils.showSnackbar(activity, error.getMessage(), 0);
            }

        } else {
            Utils.showSnackbar(activity, error.getMessage(), 0);
        }
    }

    @Override
    public void onSuccess(CommonResponse responseObject) {

        owner.isUpdatingStatus = false;

        // The pickup task id comes from the response data through getUserId; without it nothing
        // more happens. Cancel disables and refreshes the status actions, and the positive button
        // opens the pickup task.
        if (Codes.StatusCode.get(responseObject.getStatus()) == Codes.StatusCode.PICK_UP_INCOMPLETE) {
            UniversalPojo pojo = responseObject.parseData(UniversalPojo.class);
            final String jobId = pojo.getUserId();
            if (jobId == null) return;

            String message = Restring.getTranslatedString(owner, R.string.pickup_not_completed)
                    + " " + Restring.getTranslatedString(owner, R.string.first_text);
            new OptionsDialog.Builder(owner)
                    .setMessage(message)
                    .setPositiveButton(R.string.go_to_pickup_text)
                    .setNegativeButton(R.string.cancel_text)
                    .setListener(new OptionsDialog.Listener() {
                        @Override
                        public void onNegativeClick(int actionId, Bundle savedInstanceState) {
                            owner.setStatusActionEnabled(false);
                            owner.refreshStatusActions();
                        }

                        @Override
                        public void onPositiveClick(int actionId, Bundle savedInstanceState) {
                            owner.openPickupTask(jobId);
                        }
                    }).build().show();

        } else {

            // Every reply other than an incomplete pickup counts as a status change.
            owner.isStatusChanged = true;
            if (Codes.StatusCode.get(responseObject.getStatus()) == Codes.StatusCode.TASK_DELETED) {
                owner.isTaskDeleted = true;
                owner.task.setStatusValue(Constants.TaskStatus.CANCELED.value + "");
                owner.closeWithResult(true);

            } else {

                // The earnings report is parsed only for a SUCCESSFUL status.
                if (statusValue == Constants.TaskStatus.SUCCESSFUL.value) {
                    owner.jobEarningsReport = responseObject.parseData(JobEarningsReport.class);
                }

                // Accept and decline spread to every related task and its Realm record.
                if (statusValue == Constants.TaskStatus.ACCEPTED.value ||
                        statusValue == Constants.TaskStatus.DECLINED.value) {
                    for (Task task : owner.relatedTasks) {
                        task.setStatusValue(statusValue + "");
                        RealmOperations.updateTaskRecord(owner, task);
                    }
                }
                // Exactly two related tasks mark the task as linked.
                if (owner.relatedTasks.size() == 2) {
                    owner.hasLinkedTask = true;
                }

                owner.task.setStatusValue(statusValue + "");

                // The prompt is shown only when settings exist with prompts enabled, the task is
                // started and not a taxi task, has no pending action, and no prompt has been
                // shown; otherwise the change is applied at once.
                if (owner.getAppSettings() == null || !owner.getAppSettings().isPromptEnabled() || owner.task.isTaxi()
                        || owner.hasPendingAction(owner.task) || owner.isPromptShown || !owner.task.isStarted()) {
                    owner.applyStatusChange(statusValue, forceRefresh);
                } else {
                    owner.showPrompt(true, "", false);
                }
            }
        }
    }
}
