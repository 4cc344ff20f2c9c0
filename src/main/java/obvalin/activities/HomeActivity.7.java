package obvalin.activities;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import java.util.ArrayList;
import obvalin.adapter.TasksAsListAdapter;
import obvalin.agent.sdk.R;
import obvalin.appdata.Constants;
import obvalin.appdata.Restring;
import obvalin.database.RealmOperations;
import obvalin.dialog.TaskNotificationDialog;
import obvalin.listener.CalenderListener;
import obvalin.model.Filters;
import obvalin.model.Task;
import obvalin.model.Template;
import obvalin.structure.BaseActivity;
import obvalin.utility.NetworkUtils;
import obvalin.utility.Utils;

public class HomeActivity extends BaseActivity
        implements OnMapReadyCallback,

        GoogleMap.OnMarkerClickListener,

        View.OnClickListener,

        TaskNotificationDialog.Listener, CompoundButton.OnCheckedChangeListener,

        CalenderListener {

    private boolean busy;
    /**
     * Time of the last started fetch in epoch milliseconds, compared against pollInterval.
     */
    private long lastFetchTime;
    private String channelId;
    private String currentDate2;

    private ArrayList<Task> allTasks;
    private ArrayList<Template> templates;

    /**
     * TRUE means the list is in history mode, which changes the filter rules, the refresh throttle
     * and the tab highlighting.
     */
    private Boolean openedFromSideMenu = Boolean.FALSE;
    private boolean fetchInProgress;

    // Minimum time between two swipe refreshes, in milliseconds
    private int pollInterval = 6000;

    private Filters filters;
    private TasksAsListAdapter tasksAdapter;

    private TextView titleText;

    private TextView emailText, pickupText;

    private TextView notesText, timeLabel, distanceLabel,
            amountText, distanceLabel2,
            availableCountLabel;

    private Button applyButton, travelSummaryButton;

    private RelativeLayout bottomHintLayout;

    private TextView calendarTutorialText;

    private LinearLayout contentLayout, actionLayout;
    private View progressPanel;

    private TextView dayLabel;

    private EditText searchEditText;

    private TextView assignLabel, assignCount;
    private TextView acceptedLabel, acceptedCount;
    private TextView etaText2, startedCount;
    private TextView arrivedLabel, arrivedCount;
    private TextView successfulLabel, successfulCount;
    private TextView failedLabel, failedCount;
    private TextView canceledLabel, canceledCount;
    private TextView addressLabel;

    private ImageView assignIcon, acceptedIcon, startedIcon, arrivedIcon,
            successfulIcon, canceledFilterIcon, failedIcon;

    private ImageView bouncing_iv_one, bouncing_backBtn, iv_tutorial_arrow_2,
            bouncing_iv_four, bounceIconFive;
    ImageView avatarImageView;

    private ImageView pickupDotImage;

    private void applyStatusFilters() {
        if (filters != null) {
            searchEditText.setText(filters.getNormalizedQuery());
            // Setting text moves the cursor to the start, so it is put back at the end for further
            // typing.
            searchEditText.setSelection(searchEditText.getText().length());
            // History mode keys on included statuses and marks only SUCCESSFUL, FAILED and
            // CANCELED. Home mode keys on excluded statuses and marks only ASSIGNED, STARTED,
            // ARRIVED and ACCEPTED.
            if (openedFromSideMenu) {
                // An empty list clears every status option and hides the hint, so no stale
                // highlight stays on screen.
                if (filters.getIncludes().isEmpty()) {
                    updateSortingOption(false, assignIcon, assignLabel, assignCount);
                    updateSortingOption(false, startedIcon, etaText2, startedCount);
                    updateSortingOption(false, successfulIcon, successfulLabel, successfulCount);
                    updateSortingOption(false, failedIcon, failedLabel, failedCount);
                    updateSortingOption(false, arrivedIcon, arrivedLabel, arrivedCount);
                    updateSortingOption(false, acceptedIcon, acceptedLabel, acceptedCount);
                    updateSortingOption(false, canceledFilterIcon, canceledLabel, canceledCount);
                    bottomHintLayout.setVisibility(View.GONE);
                } else {
                    // Matching options are switched on and the hint is shown. Options not listed
                    // keep whatever state they already had, because nothing here turns them off.
                    for (String includeStatus : filters.getIncludes()) {
                        switch (Constants.TaskStatus.getTaskStatusByValue(Utils.parseIntOrMinusOne(includeStatus))) {
                            case SUCCESSFUL:
                                bottomHintLayout.setVisibility(View.VISIBLE);
                                updateSortingOption(true, successfulIcon, successfulLabel, successfulCount);
                                break;
                            case FAILED:
                                bottomHintLayout.setVisibility(View.VISIBLE);
                                updateSortingOption(true, failedIcon, failedLabel, failedCount);
                                break;
                            case CANCELED:
                                bottomHintLayout.setVisibility(View.VISIBLE);
                                updateSortingOption(true, canceledFilterIcon, canceledLabel, canceledCount);
                                break;
                            default:
                                break;
                        }
                    }
                }
            } else {
                if (filters.getExcludes().isEmpty()) {
                    updateSortingOption(false, assignIcon, assignLabel, assignCount);
                    updateSortingOption(false, startedIcon, etaText2, startedCount);
                    updateSortingOption(false, successfulIcon, successfulLabel, successfulCount);
                    updateSortingOption(false, failedIcon, failedLabel, failedCount);
                    updateSortingOption(false, arrivedIcon, arrivedLabel, arrivedCount);
                    updateSortingOption(false, acceptedIcon, acceptedLabel, acceptedCount);
                    updateSortingOption(false, canceledFilterIcon, canceledLabel, canceledCount);
                    bottomHintLayout.setVisibility(View.GONE);
                } else {
                    for (String excludeStatus : filters.getExcludes()) {
                        switch (Constants.TaskStatus.getTaskStatusByValue(Utils.parseIntOrMinusOne(excludeStatus))) {
                            case ASSIGNED:
                                bottomHintLayout.setVisibility(View.VISIBLE);
                                updateSortingOption(true, assignIcon, assignLabel, assignCount);
                                break;
                            case STARTED:
                                bottomHintLayout.setVisibility(View.VISIBLE);
                                updateSortingOption(true, startedIcon, etaText2, startedCount);
                                break;
                            case ARRIVED:
                                bottomHintLayout.setVisibility(View.VISIBLE);
                                updateSortingOption(true, arrivedIcon, arrivedLabel, arrivedCount);
                                break;
                            case ACCEPTED:
                                bottomHintLayout.setVisibility(View.VISIBLE);
                                updateSortingOption(true, acceptedIcon, acceptedLabel, acceptedCount);
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }
    }

    private void refreshTasksIfDue() {
        // While busy, nothing runs at all, not even finishRefresh.
        if (!busy) {
            // The channel is set even when the fetch is throttled.
            channelId = "home_refresh_swipe";
            // Strict greater-than, so a swipe exactly 6000 ms after the last fetch is still
            // throttled. Example: last fetch at 10000, swipe at 15000 gives 5000, which is not
            // over 6000, so only finishRefresh runs. A swipe at 16001 fetches. History mode always
            // fetches, whatever the interval.
            if (System.currentTimeMillis() - lastFetchTime > pollInterval || openedFromSideMenu) {
                // The timestamp is taken before the fetch starts, so the throttle window counts
                // from the request, not from its completion.
                lastFetchTime = System.currentTimeMillis();
                // Marked before the call, so the flag is already set while the fetch runs.
                fetchInProgress = true;
                fetchTasksForDate(currentDate2, true, false);
            } else {
                finishRefresh();
            }
        }
    }

    private void setLocalizedTexts() {
        dayLabel.setText(Restring.getString(this, R.string.tutorial_message_menu));
        calendarTutorialText.setText(Restring.getString(this, R.string.tutorial_message_calendar));
        emailText.setText(Restring.getString(this, R.string.tutorial_message_swipe_down));

        pickupText.setText(Restring.getString(this, R.string.tutorial_task_status));

        assignLabel.setText(Restring.getString(this, R.string.assigned_text));
        acceptedLabel.setText(Restring.getString(this, R.string.accepted_acknowledged_text));
        etaText2.setText(Restring.getString(this, R.string.started_text));
        arrivedLabel.setText(Restring.getString(this, R.string.arrived_text));

        successfulLabel.setText(Restring.getString(this, R.string.successful_text));
        canceledLabel.setText(Restring.getString(this, R.string.canceled_text));
        failedLabel.setText(Restring.getString(this, R.string.failed_text));

        timeLabel.setText(Restring.getString(this, R.string.time_text));
        distanceLabel.setText(Restring.getString(this, R.string.distance_text));
        amountText.setText(Restring.getString(this, R.string.next_text));

        applyButton.setText(Restring.getString(this, R.string.apply));
        distanceLabel2.setText(Restring.getString(this, R.string.miles_covered_text));
        travelSummaryButton.setText(Restring.getString(this, R.string.travel_summary));

        ((TextView) findViewById(R.id.tvClear)).setText(Restring.getString(this, R.string.clear_text));

        ((TextView) findViewById(R.id.tvSorting)).setText(Restring.getString(this, R.string.sorting));
        ((TextView) findViewById(R.id.tvClearSorting)).setText(Restring.getString(this, R.string.clear_text));


        ((TextView) findViewById(R.id.tvTemplate)).setText(Restring.getString(this, R.string.template));

        ((TextView) findViewById(R.id.tvTodayDateLabel)).setText(Restring.getString(this, R.string.today));
        ((TextView) findViewById(R.id.tvCalendar)).setText(Restring.getString(this, R.string.calendar));

        ((TextView) findViewById(R.id.tvSunday)).setText(Restring.getString(this, R.string.s));
        ((TextView) findViewById(R.id.tvMonday)).setText(Restring.getString(this, R.string.m));
        ((TextView) findViewById(R.id.tvTuesday)).setText(Restring.getString(this, R.string.t));
        ((TextView) findViewById(R.id.tvWednesday)).setText(Restring.getString(this, R.string.w));
        ((TextView) findViewById(R.id.tvThursday)).setText(Restring.getString(this, R.string.t));
        ((TextView) findViewById(R.id.tvFriday)).setText(Restring.getString(this, R.string.f));
        ((TextView) findViewById(R.id.tvSaturday)).setText(Restring.getString(this, R.string.s));


        ((TextView) findViewById(R.id.tvPendingLabel)).setText(Restring.getString(this, R.string.pending_tasks));
        ((TextView) findViewById(R.id.tvCompleteLabel)).setText(Restring.getString(this, R.string.complete));


        ((TextView) findViewById(R.id.tvTutorialSkip)).setText(Restring.getString(this, R.string.skip_text));
        ((TextView) findViewById(R.id.tvTutorialsNext)).setText(Restring.getString(this, R.string.next_text));

        ((EditText) findViewById(R.id.etSearch)).setHint(Restring.getString(this, R.string.filter_search));

        ((TextView) findViewById(R.id.tvStatusLabel)).setText(Restring.getString(this, R.string.status));

        ((TextView) findViewById(R.id.tvNotifications)).setText(Restring.getString(this, R.string.notifications_text));
        ((TextView) findViewById(R.id.tvHistory)).setText(Restring.getString(this, R.string.history));
        ((TextView) findViewById(R.id.tvSchedules)).setText(Restring.getString(this, R.string.schedule_text));
        ((TextView) findViewById(R.id.tvEarning)).setText(Restring.getString(this, R.string.earnings));
        ((TextView) findViewById(R.id.tvSettings)).setText(Restring.getString(this, R.string.settings));
        ((TextView) findViewById(R.id.tvTutorialSideMenu)).setText(Restring.getString(this, R.string.tutorial));
        ((TextView) findViewById(R.id.tvSupport)).setText(Restring.getString(this, R.string.support));
        ((Button) findViewById(R.id.btnScanTasks)).setText(Restring.getString(this, R.string.scan_to_assign));

        ((TextView) findViewById(R.id.tvHoursLabel)).setText(Restring.getString(this, R.string.hours_text));

        ((TextView) findViewById(R.id.tvAllClear)).setText(Restring.getString(this, R.string.all_clear));

        ((TextView) findViewById(R.id.tvClearTemplate)).setText(Restring.getString(this, R.string.clear_text));

        ((TextView) findViewById(R.id.tvSwitchOnDutyNoTaskLabel)).setText(Restring.getString(this, R.string.switch_on_your_duty));
        ((TextView) findViewById(R.id.tvSwitchOnDutyLabel)).setText(Restring.getString(this, R.string.switch_on_your_duty));

        // When a custom task label is enabled, it is shown title-cased after the word for
        // available. Otherwise the standard available-tasks text is used.
        availableCountLabel.setText(getAppSettings().isCustomTaskLabelEnabled(this) ? Restring.getString(this, R.string.available) + " " + Utils.toTitleCase(getAppSettings().getCustomTaskLabel(this)) : Restring.getString(this, R.string.available_tasks));
    }

    private void refreshTasksOnSwipe() {
        if (!busy) {
            channelId = "home_refresh_swipe";
            // Same throttle as refreshTasksIfDue. The 6000 ms interval is bypassed only in history
            // mode.
            if (System.currentTimeMillis() - lastFetchTime > pollInterval || openedFromSideMenu) {
                lastFetchTime = System.currentTimeMillis();
                fetchInProgress = true;
                fetchTasksForDate(currentDate2, true, false);
            } else {
                finishRefresh();
            }
        }
    }

    private void updateNavTabs(ImageView imgHome, TextView tvHome, ImageView imgHistory, TextView tvHistory, ImageView imgNotification, TextView tvNotification, View view) {
        if (view.getId() == R.id.nv_homeLL) {
            // Taps are ignored while busy or when Utils.isClickAllowed refuses them. This keeps
            // repeated taps from starting overlapping reloads.
            if (busy || !Utils.isClickAllowed())
                return;
            // Home is a no-op unless the list is in history mode. Leaving history mode flips the
            // flag before the list is rebuilt, so the refresh loads home tasks.
            if (!openedFromSideMenu) {
                return;
            } else {
                openedFromSideMenu = Boolean.FALSE;
            }

            // The old tasks are cleared and the adapter is dropped, so refreshTaskList starts
            // without the previous mode's rows.
            if (tasksAdapter != null && tasksAdapter.getTasks() != null) {
                tasksAdapter.getTasks().clear();
            }
            tasksAdapter = null;
            refreshTaskList();

            imgHome.setImageResource(R.drawable.ic_home_theme_color);
            tvHome.setTextColor(ContextCompat.getColor(this, R.color.accent));
            imgHistory.setImageResource(R.drawable.ic_home_gray);
            tvHistory.setTextColor(ContextCompat.getColor(this, R.color.reset_button_normal_color));
            imgNotification.setImageResource(R.drawable.ic_notification_gray);
            tvNotification.setTextColor(ContextCompat.getColor(this, R.color.reset_button_normal_color));

        } else if (view.getId() == R.id.nv_historyLL) {
            if (busy || !Utils.isClickAllowed())
                return;
            // History is reloaded on every tap, even when it is already showing.
            openedFromSideMenu = Boolean.TRUE;

            if (tasksAdapter != null && tasksAdapter.getTasks() != null) {
                tasksAdapter.getTasks().clear();
            }
            tasksAdapter = null;
            refreshTaskList();

            imgHome.setImageResource(R.drawable.ic_home_gray);
            tvHome.setTextColor(ContextCompat.getColor(this, R.color.reset_button_normal_color));
            imgHistory.setImageResource(R.drawable.ic_home_theme_color);
            tvHistory.setTextColor(ContextCompat.getColor(this, R.color.accent));
            imgNotification.setImageResource(R.drawable.ic_notification_gray);
            tvNotification.setTextColor(ContextCompat.getColor(this, R.color.reset_button_normal_color));

        } else if (view.getId() == R.id.nv_notificationLL) {
            // Notifications leave openedFromSideMenu unchanged, so the list mode survives the
            // visit.
            if (busy || !Utils.isClickAllowed())
                return;
            openNotifications();

            imgHome.setImageResource(R.drawable.ic_home_gray);
            tvHome.setTextColor(ContextCompat.getColor(this, R.color.reset_button_normal_color));
            imgHistory.setImageResource(R.drawable.ic_home_gray);
            tvHistory.setTextColor(ContextCompat.getColor(this, R.color.reset_button_normal_color));
            imgNotification.setImageResource(R.drawable.ic_notifications_theme_dark);
            tvNotification.setTextColor(ContextCompat.getColor(this, R.color.accent));
        }
    }

    private void startBounceAnimation() {
        // Moves 10 px straight down over 500 ms, then reverses forever, so one full bounce takes
        // 1000 ms.
        Animation mAnimation = new TranslateAnimation(0, 0, 0, 10);
        mAnimation.setDuration(500);
        mAnimation.setRepeatCount(Animation.INFINITE);
        mAnimation.setRepeatMode(Animation.REVERSE);
        mAnimation.setInterpolator(new LinearInterpolator());
        // One Animation instance is shared by all six views, so they bounce in step.
        bouncing_iv_one.setAnimation(mAnimation);
        iv_tutorial_arrow_2.setAnimation(mAnimation);
        bounceIconFive.setAnimation(mAnimation);
        bouncing_backBtn.setAnimation(mAnimation);
        bouncing_iv_four.setAnimation(mAnimation);
        avatarImageView.setAnimation(mAnimation);
    }

    private void updateTaskCard() {

        if (allTasks != null && !allTasks.isEmpty()) {

            // Only the first task is shown on the card. An empty or null list leaves the card as
            // it was.
            Task task = allTasks.get(0);

            Constants.TaskType type = task.getTaskType();
            // Delivery and pickup tasks show their type next to the time. Any other type shows
            // only the lowercased time.
            if (type != Constants.TaskType.DELIVERY && type != Constants.TaskType.PICK_UP) {
                notesText.setText(task.getDisplayTime(this).toLowerCase());
            } else {
                notesText.setText(task.getDisplayTime(this) + " - " + task.getTypeLabel(this));
            }

            // An empty customer name shows the title alone, without a leading comma.
            if (task.getCustomerName().isEmpty()) {
                // Line breaks are stripped from the title so the address stays on one line.
                addressLabel.setText(task.getTitle().replaceAll("\\n", ""));
            } else {
                addressLabel.setText(task.getCustomerName() + ", " + task.getTitle().replaceAll("\\n", ""));
            }

            pickupText.setText(Restring.getString(this, task.getPassiveResourceId()));

            pickupText.setTextColor(ContextCompat.getColor(this, task.getTaskStatus().colorResourceId));

            // The dotted background is set on every update, and only its visibility varies by
            // linking status.
            progressPanel.setBackgroundResource(R.drawable.vertical_dotted_line);

            // ONLY_TASK and LAST_TASK hide the dotted connector because nothing follows them.
            // FIRST_TASK and any other linking status show it. The filled black dot marks
            // ONLY_TASK and FIRST_TASK. The white stroked dot marks LAST_TASK and the default
            // case.
            switch (Constants.TASK_LINKING_STATUS.getLinkingStatusByValue(task.getAccessLevel())) {

                case ONLY_TASK:
                    progressPanel.setVisibility(View.GONE);
                    pickupDotImage.setBackgroundResource(R.drawable.black_color_oval);
                    break;

                case FIRST_TASK:
                    progressPanel.setVisibility(View.VISIBLE);
                    pickupDotImage.setBackgroundResource(R.drawable.black_color_oval);
                    break;

                case LAST_TASK:
                    progressPanel.setVisibility(View.GONE);
                    pickupDotImage.setBackgroundResource(R.drawable.white_oval_stroke);
                    break;

                default:
                    progressPanel.setVisibility(View.VISIBLE);
                    pickupDotImage.setBackgroundResource(R.drawable.white_oval_stroke);
                    break;

            }
        }

    }

    private void syncTasksWithNetwork(int requestCode, Bundle resultData) {

        // When offline, only a message is shown and no pending data is sent.
        if (!NetworkUtils.isNetworkAvailable(this)) {

            Utils.showMessage(this, getString(R.string.internet_connectivity_issue_text));

        } else {

            RealmOperations.syncPendingData(this, false, "");

        }
    }

    private void renderTemplates() {
        // Rows are removed first so that rendering again does not duplicate them.
        contentLayout.removeAllViews();
        if (templates != null && !templates.isEmpty()) {

            for (Template template : templates) {

                View view = getLayoutInflater().inflate(R.layout.tkn_template_item, null);
                TextView textView = (TextView) view.findViewById(R.id.tvTemplate);
                textView.setText(template.getName());
                ImageView imgTick = (ImageView) view.findViewById(R.id.imgTick);
                // 0 shows no tick and the light style. Any other value shows the tick and the
                // semibold style.
                imgTick.setVisibility(template.getSelected() == 0 ? View.INVISIBLE : View.VISIBLE);
                // The template name is the tag that the click handler uses to find this row's
                // template.
                view.setTag(template.getName());
                textView.setTextAppearance(this,
                        template.getSelected() == 0
                                ? R.style.CustomTextAppearance_Light
                                : R.style.CustomTextAppearance_SemiBold);

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        for (Template tempTpl : templates) {
                            // Names are compared ignoring case, and the loop stops at the first
                            // match. Templates whose names differ only in case all toggle the
                            // first of them.
                            if (tempTpl.getName().equalsIgnoreCase(view.getTag().toString())) {
                                ImageView imgTick = (ImageView) view.findViewById(R.id.imgTick);
                                // The tick's current visibility is what gets inverted. The row
                                // view, not the model, decides the new state.
                                boolean selected = imgTick.getVisibility() == View.VISIBLE;
                                // 0 means unselected, and any other value counts as selected.
                                tempTpl.setSelected(selected ? 0 : 1);
                                imgTick.setVisibility(tempTpl.getSelected() == 0 ? View.INVISIBLE : View.VISIBLE);
                                TextView textView = (TextView) view.findViewById(R.id.tvTemplate);
                                textView.setTextAppearance(HomeActivity.this,
                                        tempTpl.getSelected() == 0
                                                ? R.style.CustomTextAppearance_Light
                                                : R.style.CustomTextAppearance_SemiBold);
                                updateTemplatesVisibility();
                                // Any toggle reveals Apply, even when the change undoes an earlier
                                // one.
                                applyButton.setVisibility(View.VISIBLE);
                                break;
                            }
                        }
                    }
                });

                contentLayout.addView(view);
                // Visibility is updated again after each row is added, not once after the loop.
                updateTemplatesVisibility();
            }
        } else {
            // With no templates the action bar is hidden, and the null or empty list is passed on
            // to the filters.
            actionLayout.setVisibility(View.GONE);
            if (filters != null) {
                filters.setTemplates(templates);
            }
        }
    }

}
