/*
 * Binds one flat list in which header entries and task entries are interleaved: the view type
 * comes from isHeader, and a task's group is found by walking back to the nearest header. Each
 * bound task card starts a countdown held in a map keyed by job id, which binding, a successful
 * status change and cancelTimers all update, so each job id has at most one live timer. Both a
 * finished countdown and a successful accept or decline end in NewTaskActivity.removeTask with
 * that group.
 */
package obvalin.adapter;

import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import obvalin.activities.NewTaskActivity;
import obvalin.agent.sdk.R;
import obvalin.appdata.Constants;
import obvalin.appdata.Dependencies;
import obvalin.appdata.Restring;
import obvalin.location.LocationUtils;
import obvalin.model.NewTask;
import obvalin.model.NewTaskData;
import obvalin.retrofit2.APIError;
import obvalin.retrofit2.CommonParams;
import obvalin.retrofit2.CommonResponse;
import obvalin.retrofit2.ResponseResolver;
import obvalin.retrofit2.RestClient;
import obvalin.utility.Utils;

/**
 * The new-task screen's list: a header row before the priority tasks and one before the others,
 * then a card per task with its type, name, address, schedule and the seconds left to answer.
 * Accept or decline sends the status; on success, or when the time runs out, the task is removed
 * through NewTaskActivity.removeTask.
 */
public class NewTasksAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View types chosen by getItemViewType and used by onCreateViewHolder to pick the layout.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_TASK = 1;
    private final NewTaskActivity activity;
    /**
     * Replaced as a whole by updateTasks; a null list counts as empty in getItemCount.
     */
    private ArrayList<NewTask> tasks;
    private NewTaskData taskData;
    /**
     * Live countdowns by job id; an entry leaves when its timer finishes, is replaced on rebind,
     * or its task's status is sent.
     */
    private final HashMap<String, CountDownTimer> timers = new HashMap<>();

    public NewTasksAdapter(NewTaskActivity activity, ArrayList<NewTask> tasks, NewTaskData taskData) {
        this.activity = activity;
        this.tasks = tasks;
        this.taskData = taskData;
    }

    /**
     * Running timers are left as they are; a job id bound again restarts its own countdown in
     * startTimer.
     */
    public void updateTasks(RecyclerView recyclerView, ArrayList<NewTask> tasks, NewTaskData taskData) {
        this.tasks = tasks;
        this.taskData = taskData;
        notifyDataSetChanged();
        recyclerView.smoothScrollToPosition(0);
    }

    /**
     * Stops every countdown and empties the map, so none of them calls removeTask afterwards.
     */
    public void cancelTimers() {
        for (CountDownTimer timer : timers.values()) {
            timer.cancel();
        }
        timers.clear();
    }

    @Override
    public int getItemViewType(int position) {
        return tasks.get(position).isHeader() ? TYPE_HEADER : TYPE_TASK;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        if (viewType == TYPE_HEADER) {
            return new HeaderHolder(inflater.inflate(R.layout.item_tkn_new_task_header, parent, false));
        }
        return new TaskHolder(inflater.inflate(R.layout.item_tkn_new_task, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final NewTask task = tasks.get(holder.getAdapterPosition());
        // Header rows only get a label: header type 1 shows the priority title, any other value
        // the other-tasks title; they get no timer or click handlers.
        if (holder instanceof HeaderHolder) {
            ((HeaderHolder) holder).headerText.setText(Restring.getTranslatedString(activity,
                    task.getHeaderType() == 1 ? R.string.priority_tasks : R.string.other_tasks));
            return;
        }
        final TaskHolder taskHolder = (TaskHolder) holder;
        // Computed once per bind and captured by both click handlers and the timer, so all of them
        // give removeTask the same group.
        final int taskType = getPriorityType(holder.getAdapterPosition());
        taskHolder.typeText.setText(task.getTypeLabel(activity));
        taskHolder.nameText.setText(task.getTaskName());
        taskHolder.addressText.setText(task.address);
        taskHolder.timeText.setText(task.getScheduleText(activity));
        taskHolder.acceptText.setText(Restring.getTranslatedString(activity, R.string.accept));
        taskHolder.declineText.setText(Restring.getTranslatedString(activity, R.string.decline));
        // Accept and decline send job_status 3 and 9, the values of TaskStatus ACCEPTED and
        // DECLINED.
        taskHolder.acceptLayout.setOnClickListener(v -> sendStatus(task, taskType, Constants.TaskStatus.ACCEPTED.value));
        taskHolder.declineLayout.setOnClickListener(v -> sendStatus(task, taskType, Constants.TaskStatus.DECLINED.value));
        startTimer(task, taskType, taskHolder.timerText);
    }

    /**
     * 1 when the task sits under the priority header, else 0, the type removeTask expects.
     */
    private int getPriorityType(int position) {
        // Walks upward from the task: in [header 1, A, B, header 0, C], C at index 4 stops at
        // index 3 and gets 0, while B at 2 stops at 0 and gets 1.
        for (int i = position; i >= 0; i--) {
            if (tasks.get(i).isHeader()) {
                return tasks.get(i).getHeaderType() == 1 ? 1 : 0;
            }
        }
        // A task with no header above it falls in the non-priority group.
        return 0;
    }

    private void startTimer(final NewTask task, final int taskType, final TextView timerText) {
        // A rebound or recycled card never runs two countdowns for one job.
        CountDownTimer old = timers.remove(task.getJobId());
        if (old != null) {
            old.cancel();
        }
        // When a recycled view is bound to another task the tag changes, so an older timer's
        // onTick stops writing into it.
        timerText.setTag(task);
        long secondsLeft = task.getTimerValue();
        // Zero or negative seconds hide the timer and start no countdown, so such a task is not
        // removed by timeout.
        if (secondsLeft <= 0) {
            timerText.setVisibility(View.GONE);
            return;
        }
        timerText.setVisibility(View.VISIBLE);
        CountDownTimer timer = new CountDownTimer(secondsLeft * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (timerText.getTag() != task) {
                    return;
                }
                long seconds = millisUntilFinished / 1000;
                // Minutes and seconds with two digits each: 125000 ms left is 125 s, shown as
                // 02:05.
                timerText.setText(String.format(Locale.ENGLISH, "%02d:%02d", seconds / 60, seconds % 60));
            }

            @Override
            public void onFinish() {
                // onFinish still runs when the tag has moved on, so the task is removed even if
                // its card now shows another task.
                timers.remove(task.getJobId());
                activity.removeTask(Utils.parseIntOrMinusOne(task.getJobId()), taskType, 100, true);
            }
        };
        timers.put(task.getJobId(), timer);
        timer.start();
    }

    private void sendStatus(final NewTask task, final int taskType, int status) {
        CommonParams params = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(activity))
                .add("job_status", status)
                .add("job_id", task.getJobId())
                .add("lat", LocationUtils.getLatitude(activity))
                .add("lng", LocationUtils.getLongitude(activity))
                .add("version", "v2")
                .build();
        RestClient.getApiInterface(activity).changeJobStatus(params.getParams())
                .enqueue(new ResponseResolver<CommonResponse>(activity, true, true) {
                    @Override
                    public void onSuccess(CommonResponse response) {
                        // Cancelling first keeps this job's countdown from calling removeTask a
                        // second time.
                        CountDownTimer timer = timers.remove(task.getJobId());
                        if (timer != null) {
                            timer.cancel();
                        }
                        activity.setHomeRefresh("home_refresh_new_task_status_changed", true);
                        activity.removeTask(Utils.parseIntOrMinusOne(task.getJobId()), taskType, 100, true);
                    }

                    @Override
                    public void onError(APIError error) {
                    }
                });
    }

    @Override
    public int getItemCount() {
        return tasks == null ? 0 : tasks.size();
    }

    static class HeaderHolder extends RecyclerView.ViewHolder {
        private final TextView headerText;

        HeaderHolder(View itemView) {
            super(itemView);
            headerText = itemView.findViewById(R.id.tvHeader);
        }
    }

    static class TaskHolder extends RecyclerView.ViewHolder {
        private final TextView typeText;
        private final TextView nameText;
        private final TextView addressText;
        private final TextView timeText;
        private final TextView timerText;
        private final TextView acceptText;
        private final TextView declineText;
        private final View acceptLayout;
        private final View declineLayout;

        TaskHolder(View itemView) {
            super(itemView);
            typeText = itemView.findViewById(R.id.tvTaskType);
            nameText = itemView.findViewById(R.id.tvName);
            addressText = itemView.findViewById(R.id.tvTaskAddress);
            timeText = itemView.findViewById(R.id.tvTime);
            timerText = itemView.findViewById(R.id.tvTimer);
            acceptText = itemView.findViewById(R.id.tvAccept);
            declineText = itemView.findViewById(R.id.tvDeclineLabel);
            acceptLayout = itemView.findViewById(R.id.llAccept);
            declineLayout = itemView.findViewById(R.id.llDecline);
        }
    }
}
