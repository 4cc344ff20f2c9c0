/*
 * Shows today's newly assigned task groups in a list split into priority and other sections, and
 * closes itself once none remain. Task data comes either from the NewTaskData cached in AppManager
 * or from a getNewTasks request. prepareTaskLists drops groups whose timer has run out, tags each
 * task with its place in its group, sorts the tasks into the two sections and passes them to
 * renderTasks, which builds the adapter list with header rows. Changed data is written back to
 * AppManager, and isApiHitRunning blocks overlapping refreshes until renderTasks clears it.
 */
package obvalin.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import obvalin.adapter.NewTasksAdapter;
import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Constants;
import obvalin.appdata.Dependencies;
import obvalin.appdata.Restring;
import obvalin.dialog.ProgressDialog;
import obvalin.dialog.TaskNotificationDialog;
import obvalin.model.FullDayTaskData;
import obvalin.model.NewTask;
import obvalin.model.NewTaskData;
import obvalin.model.Task;
import obvalin.plugin.LinearLayoutManagerWithSmoothScroller;
import obvalin.retrofit2.APIError;
import obvalin.retrofit2.CommonParams;
import obvalin.retrofit2.CommonResponse;
import obvalin.retrofit2.ResponseResolver;
import obvalin.retrofit2.RestClient;
import obvalin.structure.BaseActivity;
import obvalin.utility.DateUtils;
import obvalin.utility.Log;
import obvalin.utility.Utils;

public final class NewTaskActivity extends BaseActivity implements View.OnClickListener,
        TaskNotificationDialog.Listener {

    private final String TAG = NewTaskActivity.class.getName();

    /*----------------------------------------Local Variables---------------------------------------*/

    private RecyclerView rvTaskList;
    /**
     * Tasks whose type value is not 1. prepareTaskLists rebuilds this list and removeTask filters
     * it.
     */
    private ArrayList<NewTask> otherTasks;
    /**
     * Tasks whose type value is 1, shown under the priority header.
     */
    private ArrayList<NewTask> priorityTasks;
    /**
     * Flat list handed to the adapter: optional header entries, each followed by the tasks of its
     * section.
     */
    private ArrayList<NewTask> list;
    private TextView tvTaskCount, tvLabel;
    private AppManager appManager;
    /**
     * Each method that removes groups from this object passes it back to AppManager with
     * setNewTaskData, so the cache follows the screen.
     */
    private NewTaskData taskData;
    /**
     * Set while a fetch or a removal render is under way. refreshTasks ignores calls while it is
     * set, and renderTasks clears it at its end.
     */
    private boolean isApiHitRunning;
    /**
     * Counts task groups (entries of getTaskLists), not single tasks. A value of zero or less
     * makes renderTasks close the screen.
     */
    private int taskCount;
    private NewTasksAdapter adapter;
    /**
     * Key that finishActivity puts in the result intent, only while isToRefreshHome is true.
     */
    private String homeRefresh;
    private boolean isToRefreshHome;


    /*-----------------------------------Variable ends-----------------------------------*/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tkn_new_task);
        setupViews();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.logDebug(TAG, "on New Intent");
        // The activity can be reused with a new intent, so views and data are set up again. The
        // existing adapter field is kept, so the next render updates that adapter instead of
        // creating a new one.
        setupViews();
    }

    /**
     * Initializing view.
     */
    private void setupViews() {
        appManager = getAppManager();
        rvTaskList = (RecyclerView) findViewById(R.id.rvNewTasks);
        final RecyclerView.LayoutManager layoutManager = new LinearLayoutManagerWithSmoothScroller(this);
        layoutManager.setAutoMeasureEnabled(true);
        rvTaskList.setLayoutManager(layoutManager);
        tvTaskCount = (TextView) findViewById(R.id.tvNewTasks);
        tvLabel = (TextView) findViewById(R.id.tvNewTaskLabel);
        // In the default language the label joins the "new" string and the configurable task term;
        // other languages use one translated string.
        String newText = getAppManager().isDefaultLanguage(this) ? Restring.getTranslatedString(this, R.string.new_text) + " " + getAppManager().getTaskTerm(this)
                : Restring.getTranslatedString(this, R.string.new_tasks);
        tvLabel.setText(newText);
        final LinearLayout llClose = (LinearLayout) findViewById(R.id.llClose);
        llClose.setOnClickListener(this);
        // Cached data with at least one group is shown at once without a request. A missing cache
        // or an empty group list starts a fetch with a progress indicator.
        if (appManager.getNewTaskData() != null) {
            taskData = appManager.getNewTaskData();
            if (Utils.isEmptyList(taskData.getTaskLists()))
                fetchNewTasks(true);
            else {
                taskCount = taskData.getTaskLists().size();
                prepareTaskLists();
            }
        } else {
            fetchNewTasks(true);
        }
    }

    /**
     * To fetch new tasks.
     */
    private void fetchNewTasks(final boolean isProgressToBeShown) {
        // Keeps only the text before the first space of the date-time string and sends it as the
        // date parameter.
        final String date = DateUtils.getInstance().getDateTimeString().split(" ")[0];
        final CommonParams params = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("date", date).build();
        RestClient.getApiInterface(this).getNewTasks(params.getParams())
                .enqueue(new ResponseResolver<CommonResponse>(this, isProgressToBeShown, false) {
                    @Override
                    public void onSuccess(CommonResponse commonResponse) {
                        try {
                            // If parsing fails, the catch renders an empty list, which closes the
                            // screen after 100 ms, and shows a snackbar.
                            taskData = (NewTaskData) commonResponse.parseData(NewTaskData.class);
                            if (taskData.getTaskLists() != null) {
                                for (List<NewTask> tasks : taskData.getTaskLists()) {
                                    for (NewTask task : tasks) {
                                        task.setTimeLeft(task.getTimeLeft());
                                    }
                                }
                            }
                            // Stores the parsed data in the cache before rendering. If appManager
                            // has not been assigned yet, it is looked up again first.
                            if (appManager != null)
                                appManager.setNewTaskData(taskData);
                            else {
                                appManager = getAppManager();
                                getAppManager().setNewTaskData(taskData);
                            }
                            // A null group list means there is nothing to show: taskCount 0 makes
                            // renderTasks close the screen. This path and prepareTaskLists both
                            // end in renderTasks, which resets isApiHitRunning.
                            if (taskData.getTaskLists() == null) {
                                taskCount = 0;
                                renderTasks(null, null, 100, false);
                            } else {
                                taskCount = taskData.getTaskLists().size();
                                prepareTaskLists();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            renderTasks(null, null, 100, false);
                            Utils.showSnackbarOn(NewTaskActivity.this, Restring.getTranslatedString(NewTaskActivity.this, R.string.failed_to_parse_response), getWindow().getDecorView().findViewById(android.R.id.content),
                                    0);
                        }
                    }

                    @Override
                    public void onError(APIError error) {
                        // A failed request is handled like an empty result: the screen closes
                        // after 100 ms and the refresh guard is released.
                        renderTasks(null, null, 100, false);
                    }
                });
    }

    /**
     * Fetches the tasks of the day and hands a single matching task back to the caller.
     */
    private void checkSingleTask() {
        final CommonParams.Builder builder = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("date", DateUtils.getInstance().getDateTimeString().split(" ")[0])
                .add("version", "v2");
        // This request also sends version v2, and the response is parsed as FullDayTaskData, not
        // as NewTaskData.
        RestClient.getApiInterface(this).viewTaskForDate(builder.build().getParams())
                .enqueue(new ResponseResolver<CommonResponse>(this, false, false) {
                    @Override
                    public void onError(APIError error) {
                        // On failure the guard is released, the cached new-task data is dropped
                        // and the screen closes through finishActivity.
                        isApiHitRunning = false;
                        AppManager.getInstance().setNewTaskData(null);
                        finishActivity();
                    }

                    @Override
                    public void onSuccess(CommonResponse commonResponse) {
                        ProgressDialog.dismiss();
                        try {
                            FullDayTaskData data = (FullDayTaskData) commonResponse.parseData(FullDayTaskData.class);
                            // Merges the regular and the other task groups into one flat list, so
                            // a single count decides the outcome.
                            List<List<Task>> taskLists = new ArrayList<>();
                            ArrayList<Task> tasks = new ArrayList<>();
                            if (data.getTaskLists() != null && !data.getTaskLists().isEmpty()) {
                                taskLists.addAll(data.getTaskLists());
                            }
                            if (data.getOtherTaskLists() != null && !data.getOtherTaskLists().isEmpty()) {
                                taskLists.addAll(data.getOtherTaskLists());
                            }
                            for (List<Task> taskList : taskLists) {
                                tasks.addAll(taskList);
                            }
                            // The task goes back to the caller only when the day has exactly one
                            // task and that task is accepted and can be started. It travels as a
                            // Parcelable extra keyed by the Task class name. With two tasks, or
                            // one task not yet accepted, the screen simply closes.
                            if (tasks.size() == 1 && tasks.get(0).isAccepted() && tasks.get(0).canBeStarted()) {
                                Bundle bundle = new Bundle();
                                bundle.putParcelable(Task.class.getName(), (Parcelable) tasks.get(0));
                                Intent intent = new Intent();
                                intent.putExtras(bundle);
                                setResult(RESULT_OK, intent);
                                // Plain finish: no home-refresh extra, no cancelling of adapter
                                // timers and no slide-out animation, unlike finishActivity.
                                finish();
                            } else {
                                finishActivity();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            finishActivity();
                        }
                    }
                });
    }

    /**
     * To rearrange the list.
     */
    private void prepareTaskLists() {
        try {
            otherTasks = new ArrayList<>();
            priorityTasks = new ArrayList<>();
            otherTasks.clear();
            priorityTasks.clear();
            // First pass: a whole group is dropped as soon as any one of its tasks has an expired
            // timer. Groups are collected during the loop and removed afterwards, so the list is
            // not changed while it is being iterated.
            if (taskData != null
                    && !Utils.isEmptyList(taskData.getTaskLists())) {
                ArrayList<List<NewTask>> lists = new ArrayList<>();
                for (final List<NewTask> tasks : taskData.getTaskLists()) {
                    boolean toBeRemoved = false;
                    for (final NewTask task : tasks) {
                        // updateTimer both returns the seconds to show and may mark the task
                        // expired, so it has to run before isTimerExpired is read.
                        task.setTimerValue(updateTimer(task));
                        Log.logDebug(TAG, "After Calculation :: " + task.getJobId() + "  " + task.isTimerExpired());
                        if (task.isTimerExpired()) {
                            // The flag is only ever set to true here. Once one task in the group
                            // has expired, later tasks that have not expired do not clear it.
                            toBeRemoved = task.isTimerExpired();
                        }
                    }
                    if (toBeRemoved) {
                        lists.add(tasks);
                    }
                }
                // The count and the cache are both updated from the pruned group list.
                taskData.getTaskLists().removeAll(lists);
                taskCount = taskData.getTaskLists().size();
                appManager.setNewTaskData(taskData);
            } else {
                taskCount = 0;
            }

            if (taskData != null
                    && !Utils.isEmptyList(taskData.getTaskLists())) {
                // Second pass over the groups that remain. A lone task gets ONLY_TASK, index 0
                // gets FIRST_TASK and the last index gets LAST_TASK; middle entries keep the
                // status they already had. For a group of three the result is FIRST, unchanged,
                // LAST.
                for (int k = 0; k < taskData.getTaskLists().size(); k++) {
                    List<NewTask> taskList = taskData.getTaskLists().get(k);
                    for (int i = 0; i < taskList.size(); i++) {
                        NewTask task = taskList.get(i);
                        if (taskList.size() == 1) {
                            task.setLinkingStatus(Constants.TASK_LINKING_STATUS.ONLY_TASK.status);
                        } else if (i == 0) {
                            task.setLinkingStatus(Constants.TASK_LINKING_STATUS.FIRST_TASK.status);
                        } else if (i == taskList.size() - 1) {
                            task.setLinkingStatus(Constants.TASK_LINKING_STATUS.LAST_TASK.status);
                        }
                        // Every task in a group gets its group's first job id as parent index,
                        // parsed with Utils.parseIntOrMinusOne.
                        task.setParentIndex(Utils.parseIntOrMinusOne(taskList.get(0).getJobId()));
                        // Type value 1 goes to the priority section and every other value to the
                        // other section.
                        if (task.getTaskType().value == 1)
                            priorityTasks.add(taskList.get(i));
                        else
                            otherTasks.add(taskList.get(i));
                    }
                    rvTaskList.setVisibility(View.VISIBLE);
                }
            }
            // Always renders with a 100 ms close delay and update set to false, so renderTasks
            // never starts the single-task check from this path.
            renderTasks(otherTasks, priorityTasks, 100, false);
        } catch (Exception e) {
            // Any failure renders an empty list, which closes the screen, and shows a snackbar
            // with the parse error text.
            e.printStackTrace();
            renderTasks(null, null, 100, false);
            Utils.showSnackbarOn(this, Restring.getTranslatedString(this, R.string.failed_to_parse_response), getWindow().getDecorView().findViewById(android.R.id.content),
                    0);
        }
    }

    /**
     * Returns the seconds left on a task's parent timer and marks the task expired once that time
     * has passed. Elapsed seconds are (now − pushTime) / 1000, measured against currentTimeMillis.
     * Example: parent timer 60, pushed 15 000 ms ago, gives elapsed 15 and returns 45. Pushed 70
     * 000 ms ago, the task is marked expired and 60 is returned. If the push time or the parent
     * timer is not positive, or elapsed is zero or less, the full parent timer comes back
     * unchanged.
     */
    private long updateTimer(NewTask task) {
        Log.logDebug(TAG, "Job ID :: " + task.getJobId() + " Parent Job Timer :: " + task.getParentTimer());
        Log.logDebug(TAG, "Time Left In Seconds :: " + task.getTimeLeft());
        Log.logDebug(TAG, "Push Time :: " + task.getPushTime());
        if (task.getPushTime() > 0 && task.getParentTimer() > 0) {
            long curTime = System.currentTimeMillis();
            long tempCurTime = (curTime - (task.getPushTime())) / 1000;
            Log.logDebug(TAG, "Current Time :: " + curTime);
            Log.logDebug(TAG, "Difference :: " + tempCurTime);
            if (task.getParentTimer() == 0) {
                task.setTimerExpired(true);
                Log.logDebug(TAG, "Timer Expired");
            } else if (tempCurTime > 0) {
                if (tempCurTime < task.getParentTimer()) {
                    // Rendering timer
                    Log.logDebug(TAG, "Timer Less");
                    return task.getParentTimer() - tempCurTime;
                } else if (tempCurTime >= task.getParentTimer()) {
                    // Stopping timer
                    Log.logDebug(TAG, "Timer Greater");
                    task.setTimerExpired(true);
                }
            }
        }
        return task.getParentTimer();
    }


    /**
     * Renders the tasks in the list.
     */
    private synchronized void renderTasks(final ArrayList<NewTask> tasks, final ArrayList<NewTask> priorities,
                                          final int delay, final boolean update) {
        try {
            Log.logDebug(TAG, "render");
            // Empty state: clears the cached group list, sets RESULT_OK and hides the list. If
            // update is true and the activity was started with is_from_home, it checks for a
            // single startable task. Otherwise it finishes after delay ms. Execution then carries
            // on below, so the labels are still updated.
            if ((taskCount <= 0)
                    || (Utils.isEmptyList(tasks) && Utils.isEmptyList(priorities))) {
                if (getAppManager().getNewTaskData() != null)
                    getAppManager().getNewTaskData().setTaskLists(null);
                setResult(RESULT_OK);
                rvTaskList.setVisibility(View.GONE);

                if (update && getIntent().getBooleanExtra("is_from_home", false)) {
                    checkSingleTask();
                } else {
                    new Handler().postDelayed(this::finishActivity, delay);
                }
            }
            tvTaskCount.setText(String.valueOf(taskCount));
            // More than one group uses the plural label; zero or one group uses the singular
            // label.
            if (taskCount > 1) {
                String newText = getAppManager().isDefaultLanguage(this) ? Restring.getTranslatedString(this, R.string.new_text) + " " + getAppManager().getTaskTerm(this) + Restring.getTranslatedString(this, R.string.s_word)
                        : Restring.getTranslatedString(this, R.string.new_tasks);
                tvLabel.setText(newText);
            } else {
                String text = getAppManager().isDefaultLanguage(this) ? Restring.getTranslatedString(this, R.string.new_text) + " " + getAppManager().getTaskTerm(this)
                        : Restring.getTranslatedString(this, R.string.new_task);
                tvLabel.setText(text);
            }

            list = new ArrayList<>();

            // Priority header (type 1) and the priority tasks come first, then the other tasks.
            // The other header (type 0) is added only when a priority section comes before it, so
            // a list with only other tasks has no header.
            if (priorities != null && !priorities.isEmpty()) {
                //setting priority tasks
                NewTask dummyPriorityHeader = new NewTask();
                dummyPriorityHeader.setHeader(true);
                dummyPriorityHeader.setHeaderType(1);
                list.add(dummyPriorityHeader);
                list.addAll(priorities);
            }

            if (tasks != null && !tasks.isEmpty()) {
                //setting other tasks
                if (priorities != null && !priorities.isEmpty()) {
                    //to avoid unwanted add of header
                    NewTask dummyOtherTaskHeader = new NewTask();
                    dummyOtherTaskHeader.setHeader(true);
                    dummyOtherTaskHeader.setHeaderType(0);
                    list.add(dummyOtherTaskHeader);
                }
                list.addAll(tasks);
            }

            if (!list.isEmpty()) {
                rvTaskList.setVisibility(View.VISIBLE);
                // The first render creates the adapter; later renders pass the new list and data
                // to updateTasks on that same adapter.
                if (adapter == null) {
                    adapter = new NewTasksAdapter(this, list, taskData);
                    rvTaskList.setAdapter(adapter);
                } else {
                    adapter.updateTasks(rvTaskList, list, taskData);
                }
            } else {
                rvTaskList.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            rvTaskList.setVisibility(View.GONE);
            // An error while rendering closes the screen after the same delay.
            new Handler().postDelayed(this::finishActivity, delay);
        }
        // Releases the refresh guard on both the normal path and the error path.
        isApiHitRunning = false;
    }

    public void finishActivity() {
        // The result intent with the home_refresh key is set only when setHomeRefresh has armed
        // it. The flags are then reset, so a later call does not set it again.
        if (isToRefreshHome) {
            Intent intent = new Intent(this, HomeActivity.class);
            intent.putExtra("home_refresh", homeRefresh);
            setResult(RESULT_OK, intent);
            isToRefreshHome = false;
            homeRefresh = null;
        }
        finish();
        if (adapter != null) {
            // Cancels the adapter's timers while the screen finishes.
            adapter.cancelTimers();
        }
        overridePendingTransition(R.anim.tkn_stay, R.anim.tkn_slide_out_down);
    }

    /**
     * Starts a fetch only when none is running. The flag is cleared by renderTasks, which every
     * callback of fetchNewTasks reaches.
     */
    public void refreshTasks(final boolean isProgressToBeShown) {
        if (!isApiHitRunning) {
            isApiHitRunning = true;
            fetchNewTasks(isProgressToBeShown);
        }
    }

    /**
     * Removes the task from the lists and renders them again.
     */
    public void removeTask(int taskId, int taskType, int delay, boolean update) {
        try {
            Log.logDebug(TAG, "Refresh Tasklist");
            // Type 1 filters the priority section and any other type filters the other section.
            // Every entry whose task id equals taskId is dropped.
            if (taskType == 1) {
                ArrayList<NewTask> tempTasks = new ArrayList<>();
                for (final NewTask task : priorityTasks) {
                    if (task.getTaskId() != taskId) {
                        tempTasks.add(task);
                    }
                }
                priorityTasks.clear();
                if (tempTasks.size() > 0)
                    priorityTasks.addAll(tempTasks);
            } else {
                ArrayList<NewTask> tempTasks = new ArrayList<>();
                for (final NewTask task : otherTasks) {
                    if (task.getTaskId() != taskId) {
                        tempTasks.add(task);
                    }
                }
                otherTasks.clear();
                if (tempTasks.size() > 0)
                    otherTasks.addAll(tempTasks);
            }
            // This decrement holds only when taskData has no groups. Otherwise the count is
            // replaced below by the number of groups left.
            taskCount = taskCount - 1;

            if (taskData != null
                    && !Utils.isEmptyList(taskData.getTaskLists())) {
                List<NewTask> tempTaskList = null;
                // Looks for the group holding a task whose job id matches taskId as text, ignoring
                // case. The break leaves only the inner loop, so if several groups match, the last
                // one is removed. The whole group is removed, not just the matching task.
                for (List<NewTask> taskList : taskData.getTaskLists()) {
                    for (int i = 0; i < taskList.size(); i++) {
                        if (taskList.get(i).getJobId().equalsIgnoreCase(String.valueOf(taskId))) {
                            tempTaskList = taskList;
                            break;
                        }
                    }
                }
                if (tempTaskList != null) {
                    taskData.getTaskLists().remove(tempTaskList);
                    appManager.setNewTaskData(taskData);
                }
                taskCount = taskData.getTaskLists().size();
            }
            /*------------------------------------Disabling api hit--------------------------------*/
            isApiHitRunning = true;

            tvTaskCount.setText(String.valueOf(taskCount));
            renderTasks(otherTasks, priorityTasks, delay, update);
        } catch (Exception e) {
            e.printStackTrace();
            /*------------------------------------Disabling api hit--------------------------------*/
            isApiHitRunning = true;
            renderTasks(otherTasks, priorityTasks, delay, update);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Callback method for various task actions.
     */
    @Override
    public void onResult(final int which, final Bundle bundle) {
        // Results 1 and 2 re-prepare from the cached data when it exists. Otherwise, and for any
        // other result, the tasks are fetched again without a progress indicator.
        if (which == 1 ||
                which == 2) {
            Log.logDebug(TAG, "onTaskStatusChanged");
            /*-----------------Calling prepare tasklist in case of new task data object does not have null entry in it--------------------*/
            if (appManager.getNewTaskData() != null) {
                taskData = appManager.getNewTaskData();
                if (taskData != null && taskData.getTaskLists() != null) {
                    taskCount = taskData.getTaskLists().size();
                } else {
                    taskCount = 0;
                }
                prepareTaskLists();
            } else {
                refreshTasks(false);
            }
        } else
            refreshTasks(false);
    }

    /**
     * Arms finishActivity to return the given key. The back and close handlers call it just before
     * finishing.
     */
    public void setHomeRefresh(String key, boolean isToRefreshHome) {
        this.homeRefresh = key;
        this.isToRefreshHome = isToRefreshHome;
    }

    @Override
    public void onBackPressed() {
        setHomeRefresh("home_refresh_new_task_on_back_pressed", true);
        // A back press also logs an analytics event; the close button path does not.
        getAppManager().logAnalyticsEvent("action_settings_android_back");
        finishActivity();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.llClose) {
            setHomeRefresh("home_refresh_new_task_on_cross_clicked", true);
            finishActivity();
        }
    }
}
