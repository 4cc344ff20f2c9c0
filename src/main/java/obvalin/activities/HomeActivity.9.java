package obvalin.activities;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import java.util.ArrayList;
import obvalin.adapter.TasksAsListAdapter;
import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Constants;
import obvalin.appdata.Dependencies;
import obvalin.appdata.Restring;
import obvalin.dialog.TaskNotificationDialog;
import obvalin.listener.CalenderListener;
import obvalin.model.DateTasks;
import obvalin.model.Filters;
import obvalin.model.FleetInfo;
import obvalin.model.Task;
import obvalin.structure.BaseActivity;
import obvalin.utility.ImageUtils;
import obvalin.utility.Log;
import obvalin.utility.Transition;
import obvalin.utility.Utils;

public class HomeActivity extends BaseActivity implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener, View.OnClickListener, TaskNotificationDialog.Listener, CompoundButton.OnCheckedChangeListener, CalenderListener {

    private final String logTag = HomeActivity.class.getName();
    private ArrayList<Task> allTasks;
    private TextView emptyText;
    private Handler delayHandler = new Handler();
    private Runnable cameraRedirectRunnable;
    private FleetInfo fleetInfo;
    private ImageUtils imageUtils;
    private Boolean openedFromSideMenu = Boolean.FALSE;
    private boolean isMapReady = false;
    private TasksAsListAdapter tasksAdapter;
    private View calendarView;
    private Task selectedTask;
    private RelativeLayout drawerLayout;
    private Filters filters;
    private TextView assignCount;
    private TextView failedCount;
    private Button actionButton;
    private View dimOverlayView;
    private SwipeRefreshLayout mainSwipeRefresh;
    private SwipeRefreshLayout mapSwipeRefresh;
    private View authOverlay;
    private View dividerView;
    private RelativeLayout dialogLayout;
    private View bottomPanel;

    private SwitchCompat availabilitySwitch;
    private SwitchCompat breakSwitch;
    private SwitchCompat autoAssignSwitch;
    private View dutyInfoView;
    private TextView dutyStatusText;
    private TextView balanceText;
    private TextView dateTitleText;
    private String currentDate;

    private String currentDate2;

    private View backButton;
    private TextView titleText;
    private TextView subtitleText;
    private TextView infoText;
    private ImageView iconView;
    private int mapStyle;

    /**
     * Called when tasks are loaded for a date
     *
     * @param dateTasks tasks for selected date
     */
    @Override
    public void onTasksLoaded(DateTasks dateTasks) {
        // A null result leaves the header texts and currentDate2 unchanged.
        if (dateTasks == null) return;

        dateTitleText.setText(dateTasks.getCountString());
        balanceText.setText(dateTasks.getTotalString());
        // currentDate2 is the date that onActivityResult refetches and that a back press returns.
        currentDate2 = dateTasks.getTitle();
    }

    /**
     * Returns related tasks for specified task
     *
     * @param task task for which related tasks needed
     */
    public ArrayList<Task> getRelatedTasks(Task task) {
        ArrayList<Task> relatedTasks = new ArrayList<>();
        // Always returns a new list. The list is empty when no tasks have been loaded.
        if (allTasks == null || allTasks.isEmpty()) return relatedTasks;

        // A return task matches every unfinished return task, whatever its label. The list
        // includes the task itself if it is in allTasks and unfinished.
        if (task.isReturnTaskFlag()) {
            for (Task t : allTasks) {
                if (t.isReturnTaskFlag() && !t.isFinished()) {
                    relatedTasks.add(t);
                }
            }
        } else {
            for (Task t : allTasks) {
                // Labels are compared ignoring case. The given task's label must not be null,
                // though other tasks' labels may be.
                if (task.getLabel().equalsIgnoreCase(t.getLabel()) && !t.isFinished()) {
                    relatedTasks.add(t);
                }
            }
        }

        return relatedTasks;
    }

    /**
     * Sets the driver availability/duty status
     */
    public void setDutyStatus(boolean isOnDuty) {
        // All three switches always show the same state, with a green track when on duty and a
        // separator-coloured track when off.
        availabilitySwitch.setChecked(isOnDuty);
        breakSwitch.setChecked(isOnDuty);
        autoAssignSwitch.setChecked(isOnDuty);

        autoAssignSwitch.getTrackDrawable().setColorFilter(
                ContextCompat.getColor(HomeActivity.this, isOnDuty ? R.color.green : R.color.separator), PorterDuff.Mode.SRC_IN);
        breakSwitch.getTrackDrawable().setColorFilter(
                ContextCompat.getColor(HomeActivity.this, isOnDuty ? R.color.green : R.color.separator), PorterDuff.Mode.SRC_IN);

        availabilitySwitch.getTrackDrawable().setColorFilter(
                ContextCompat.getColor(HomeActivity.this, isOnDuty ? R.color.green : R.color.separator), PorterDuff.Mode.SRC_IN);

        dutyStatusText.setText(Restring.getTranslatedString(this, isOnDuty ? R.string.on_duty : R.string.off_duty));

        if (isOnDuty) {
            dutyInfoView.setVisibility(View.GONE);
            dimOverlayView.setVisibility(View.GONE);
        } else if (!openedFromSideMenu) {
            dutyInfoView.setVisibility(View.VISIBLE);
            dimOverlayView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Refreshes data if task status updated or a new task is added
     *
     * @param requestCode requestCode unique code for sub activity
     * @param resultCode  resultCode implying whether it is a success or cancelled
     * @param data        data Data from sub activity
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returning result stops both pull-to-refresh spinners.
        mainSwipeRefresh.setRefreshing(false);
        mapSwipeRefresh.setRefreshing(false);
        Utils.hideKeyboard(this);

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 519:
                    boolean isRefresh = data.getExtras().getBoolean("reload_tasks_list", false);
                    Log.logInfo(logTag, "isRefresh ==" + isRefresh);
                    dismissLoader();
                    if (isRefresh) {
                        fetchTasksForDate(currentDate2, false, false);
                    }
                    break;
                case 508:
                    Bundle profileExtras = data.getExtras();
                    fleetInfo = data.getParcelableExtra(FleetInfo.class.getName());
                    AppManager.getInstance().setFleetInfo(fleetInfo);
                    // The map style comes from the profile screen's extras.
                    mapStyle = profileExtras.getInt("map_style_changed");
                    dismissLoader();
                    break;
                case 507:
                    if (tasksAdapter != null && tasksAdapter.getTasks() != null) {
                        tasksAdapter.getTasks().clear();
                    }
                    // Dropping the adapter here means the next list display builds a new one.
                    tasksAdapter = null;
                    if (!openedFromSideMenu) {
                        Bundle taskExtras = data.getExtras();
                        if (taskExtras != null) {
                            boolean shouldFetchData = taskExtras.getBoolean("update_all_data", false);
                            String deleteTaskMessage = taskExtras.getString("delete_message");
                            selectedTask = taskExtras.getParcelable("current_task");
                            // A non-empty job_status_changed shows the delete message with type 1.
                            // Otherwise any non-empty delete message shows with type 0.
                            if (taskExtras.getString("job_status_changed") != null && !taskExtras.getString("job_status_changed").isEmpty()) {
                                Utils.showSnackbar(this, deleteTaskMessage, 1);
                            } else if (!Utils.isEmptyOrNull(deleteTaskMessage)) {
                                Utils.showSnackbar(this, deleteTaskMessage, 0);
                            }
                            int status = taskExtras.getInt("taskstatus");
                            // Task status picks an extra snackbar for successful, failed or
                            // cancelled tasks. Any other status shows none.
                            if (status == Constants.TaskStatus.SUCCESSFUL.value) {
                                Utils.showSnackbar(this, getString(R.string.task_submit), 1);
                            } else if (status == Constants.TaskStatus.FAILED.value) {
                                Utils.showSnackbar(this, getString(R.string.task_fail_error), 0);
                            } else if (status == Constants.TaskStatus.CANCELED.value) {
                                Utils.showSnackbar(this, getString(R.string.task_submit_error), 0);
                            }
                            if (shouldFetchData) {
                                fetchTasksForDate(currentDate2, false, false);
                                // The early return skips the profile image check at the end of
                                // this method.
                                return;
                            } else {
                                // Without a full fetch, tasks reload from local storage for
                                // currentDate2. reload_tasks_list also calls onResult first.
                                if (taskExtras.getBoolean("reload_tasks_list", false)) {
                                    onResult(0, null);
                                }
                                loadTasksFromRealm(currentDate2);
                            }
                        }
                        break;
                    } else {
                        Bundle taskListExtras = data.getExtras();
                        if (taskListExtras != null) {
                            String deleteTaskMessage = taskListExtras.getString("delete_message");
                            // isMapReady is overwritten with the should_api_hit flag here, and
                            // that value decides the refetch below.
                            isMapReady = taskListExtras.getBoolean("should_api_hit");
                            if (taskListExtras.getString("job_status_changed") != null && !taskListExtras.getString("job_status_changed").isEmpty()) {
                                Utils.showSnackbar(this, deleteTaskMessage, 1);
                            } else if (!Utils.isEmptyOrNull(deleteTaskMessage)) {
                                Utils.showSnackbar(this, deleteTaskMessage, 0);
                            }
                            if (isMapReady) {
                                fetchTasksForDate(currentDate2, false, false);
                            }
                        }
                        break;
                    }
                case 301: // camera capture
                    // The camera reopens only when Utils.isClickAllowed permits it.
                    if (!Utils.isClickAllowed()) break;
                    openCamera();
                    break;
                case 510:
                    Bundle navExtras = data.getExtras();
                    filters = Dependencies.getHomeFilters(this);
                    if (navExtras != null) {
                        // The chosen date goes into currentDate, not currentDate2.
                        currentDate = navExtras.getString("selected_date");
                        // Opening from the side menu highlights the history tab. Otherwise the
                        // home tab is highlighted.
                        if (navExtras.getBoolean("opened_from_home_side_menu")) {
                            openedFromSideMenu = Boolean.TRUE;
                            ((ImageView) findViewById(R.id.nv_homeIV)).setImageResource(R.drawable.ic_home_gray);
                            ((TextView) findViewById(R.id.nv_homeTV)).setTextColor(ContextCompat.getColor(this, R.color.reset_button_normal_color));
                            ((ImageView) findViewById(R.id.nv_historyIV)).setImageResource(R.drawable.ic_home_theme_color);
                            ((TextView) findViewById(R.id.nv_historyTV)).setTextColor(ContextCompat.getColor(this, R.color.accent));
                            ((ImageView) findViewById(R.id.nv_notificationIV)).setImageResource(R.drawable.ic_notification_gray);
                            ((TextView) findViewById(R.id.nv_notificationTV)).setTextColor(ContextCompat.getColor(this, R.color.reset_button_normal_color));
                            updateTaskViews();
                        } else {
                            openedFromSideMenu = Boolean.FALSE;
                            ((ImageView) findViewById(R.id.nv_homeIV)).setImageResource(R.drawable.ic_home_theme_color);
                            ((TextView) findViewById(R.id.nv_homeTV)).setTextColor(ContextCompat.getColor(this, R.color.accent));
                            ((ImageView) findViewById(R.id.nv_historyIV)).setImageResource(R.drawable.ic_home_gray);
                            ((TextView) findViewById(R.id.nv_historyTV)).setTextColor(ContextCompat.getColor(this, R.color.reset_button_normal_color));
                            ((ImageView) findViewById(R.id.nv_notificationIV)).setImageResource(R.drawable.ic_notification_gray);
                            ((TextView) findViewById(R.id.nv_notificationTV)).setTextColor(ContextCompat.getColor(this, R.color.reset_button_normal_color));
                            updateTaskViews();
                        }
                    }
                    break;
                case 534:
                    dismissLoader();
                    break;
                case 529:
                    dismissLoader();
                    break;
                case 548:
                    fleetInfo = getAppManager().getFleetInfo();
                    dismissLoader();
                    break;
                case 530: // OPEN_PROFILE_ACTIVITY
                    fleetInfo = data.getParcelableExtra(FleetInfo.class.getName());
                    Log.logInfo(logTag, "OPEN_PROFILE_ACTIVITY ==" + fleetInfo.isDocumentRequired());
                    AppManager.getInstance().setFleetInfo(fleetInfo);
                    break;
                case 552: // OPEN_TAXI_ACTIVITY
                    Bundle taxiExtras = data.getExtras();
                    if (taxiExtras != null) {
                        String deleteTaskMessage = taxiExtras.getString("delete_message");
                        isMapReady = taxiExtras.getBoolean("should_api_hit");
                        if (!Utils.isEmptyOrNull(taxiExtras.getString("job_status_changed"))) {
                            Utils.showSnackbar(this, deleteTaskMessage, 1);
                        } else if (!Utils.isEmptyOrNull(deleteTaskMessage)) {
                            Utils.showSnackbar(this, deleteTaskMessage, 0);
                        }
                        if (isMapReady) {
                            fetchTasksForDate(currentDate2, false, false);
                        }
                    }
                    break;
                case 547:
                    openedFromSideMenu = Boolean.FALSE;
                    ((ImageView) findViewById(R.id.nv_homeIV)).setImageResource(R.drawable.ic_home_theme_color);
                    ((TextView) findViewById(R.id.nv_homeTV)).setTextColor(ContextCompat.getColor(this, R.color.accent));
                    ((ImageView) findViewById(R.id.nv_historyIV)).setImageResource(R.drawable.ic_home_gray);
                    ((TextView) findViewById(R.id.nv_historyTV)).setTextColor(ContextCompat.getColor(this, R.color.reset_button_normal_color));
                    ((ImageView) findViewById(R.id.nv_notificationIV)).setImageResource(R.drawable.ic_notification_gray);
                    ((TextView) findViewById(R.id.nv_notificationTV)).setTextColor(ContextCompat.getColor(this, R.color.reset_button_normal_color));
                    dismissLoader();
                    Bundle menuExtras = data.getExtras();
                    filters = Dependencies.getHomeFilters(this);
                    if (menuExtras != null && menuExtras.getBoolean("should_api_hit")) {
                        fetchTasksForDate(currentDate, false, false);
                    } else if (menuExtras != null && !currentDate2.equals(menuExtras.getString("selected_date"))) {
                        currentDate = menuExtras.getString("selected_date");
                        fetchTasksForDate(currentDate, false, false);
                    } else if (filters != null) {
                        applySearchQuery(filters.getNormalizedQuery());
                    } else {
                        showTaskList(allTasks);
                    }
                    loadTemplates();
                    break;
                case 539:
                    dismissLoader();
                    break;
                case 553:
                    dismissLoader();
                    fetchTasksForDate(currentDate2, false, false);
                    break;
                case 540:
                    if (data != null && Utils.isNotBlank(data.getStringExtra("home_refresh"))) {
                        AppManager.getInstance().sendRefreshBroadcast(this, data.getStringExtra("home_refresh"));
                    }

                    if (getAppManager().getNewTaskData() != null) {
                        // The new-task action button shows only while the pending new-task data
                        // holds at least one task.
                        actionButton.setVisibility(
                                Utils.isEmptyList(getAppManager().getNewTaskData().getTasks()) ? View.GONE : View.VISIBLE);
                    } else {
                        actionButton.setVisibility(View.GONE);
                    }

                    Bundle mapExtras = data != null ? data.getExtras() : null;
                    if (mapExtras != null) {
                        Task task = mapExtras.getParcelable(Task.class.getName());
                        mapExtras.putBoolean("should_api_hit", true);
                        if (task != null) {
                            Log.logDebug(logTag, "Request Code :: OPEN NEW TASK");
                            // The forwarded extras carry should_api_hit set to true.
                            // TaxiActivity's result comes back under request code 552.
                            Transition.startActivityForResult(this, TaxiActivity.class, 552, mapExtras);
                        }
                    }

                    break;
                default:
                    // Any request code not listed above is tried as a ZXing scan.
                    // parseActivityResult returns null when the code is not the integrator's own,
                    // so other results are ignored here. A scan with no contents only dismisses
                    // the loader.
                    final IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
                    if (result != null) {
                        dismissLoader();
                        if (result.getContents() != null) {
                            scanBarcode(result.getContents());
                        }
                    }
                    break;
            }
            // Runs after every OK result except the 507 path that refetches and returns early. The
            // profile image error shows whenever the check flag is set and no document is
            // required.
            if (fleetInfo != null && fleetInfo.isCheckFlagSet() && !fleetInfo.isDocumentRequired()) {
                Log.logInfo(logTag, "profileImageError(); ==" + fleetInfo.isDocumentRequired());
                handleProfileImageError();
            }
            Log.logInfo(logTag, "after if profileImageError(); ==" + fleetInfo.isDocumentRequired());
        } else if (requestCode == 519) {
            fetchTasksForDate(currentDate2, false, false);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the topmost layer first, in this order: bottom panel, calendar, filter
        // drawer, then the auth overlay through its back button.
        if (bottomPanel.getVisibility() == View.VISIBLE) {
            dismissLoader();
        } else if (calendarView.getVisibility() == View.VISIBLE) {
            toggleCalendar(true);
        } else if (drawerLayout.getVisibility() == View.VISIBLE) {
            toggleFilter(false);
        } else if (authOverlay.getVisibility() == View.VISIBLE) {
            backButton.performClick();
        } else if (findViewById(R.id.llBack).getVisibility() == View.VISIBLE) {
            Bundle extras = new Bundle();
            extras.putString("selected_date", currentDate2);
            extras.putBoolean("should_api_hit", true);
            setResult(RESULT_OK, new Intent().putExtras(extras));
            Transition.exit(this);
        } else {
            super.onBackPressed();
        }

    }

    /**
     * Handles toggling of the driver availability/duty status switches
     *
     * @param buttonView compound button whose state changed
     * @param isChecked  Checked/unchecked status of switch button
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Every toggle cancels any camera redirect still pending from an earlier toggle.
        if (delayHandler != null && cameraRedirectRunnable != null) {
            delayHandler.removeCallbacks(cameraRedirectRunnable);
        }
        if (fleetInfo == null) {
            fleetInfo = getFleetInfo();
        }
        if (fleetInfo != null && fleetInfo.isCheckFlagSet()) {
            // Nothing happens when the requested state already matches the stored online state. If
            // this activity is the switches' listener, the setChecked calls below re-enter here,
            // and this check ends those calls early.
            if (AppManager.getInstance().isFleetOnline(this) == isChecked) return;
            // The switches stay disabled while the on-duty or off-duty path runs. Every path below
            // turns them back on.
            availabilitySwitch.setEnabled(false);
            breakSwitch.setEnabled(false);
            autoAssignSwitch.setEnabled(false);

            if (isChecked) { // Going on duty
                // Going on duty when no document is required shows the profile image error and
                // turns all three switches off again instead of opening the camera.
                if (!fleetInfo.isDocumentRequired()) {
                    handleProfileImageError();
                    availabilitySwitch.setChecked(false);
                    availabilitySwitch.setEnabled(true);
                    breakSwitch.setChecked(false);
                    breakSwitch.setEnabled(true);
                    autoAssignSwitch.setChecked(false);
                    autoAssignSwitch.setEnabled(true);
                    return;
                }
                Utils.showSnackbar(this, getString(R.string.redirecting_to_camera), 1);
                // Request code 301 sends the capture result to the 301 branch of onActivityResult.
                imageUtils.cameraRequestCode = 301;
                cameraRedirectRunnable = new Runnable() {
                    @Override
                    public void run() {
                        imageUtils.startCamera();
                    }
                };
                // The camera opens 1000 ms after the snackbar. The runnable is kept in a field so
                // the next toggle can cancel it.
                delayHandler.postDelayed(cameraRedirectRunnable, 1000L);
            } else { // Going off duty
                setOnDutyStatus(false);
            }
            availabilitySwitch.setEnabled(true);
            breakSwitch.setEnabled(true);
            autoAssignSwitch.setEnabled(true);
        } else {
            // Without the check flag, the duty status follows the switch directly and the camera
            // is never involved.
            setOnDutyStatus(isChecked);
        }
    }
}
