package obvalin.activities;

import android.animation.Animator;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import obvalin.adapter.CalendarAdapter;
import obvalin.adapter.TasksAsListAdapter;
import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Constants;
import obvalin.appdata.Dependencies;
import obvalin.appdata.Restring;
import obvalin.dialog.OptionsDialog;
import obvalin.dialog.TaskNotificationDialog;
import obvalin.listener.CalenderListener;
import obvalin.model.CustomField;
import obvalin.model.DateInfo;
import obvalin.model.DateTasks;
import obvalin.model.Filters;
import obvalin.model.FleetInfo;
import obvalin.model.FullDayTaskData;
import obvalin.model.NewTaskData;
import obvalin.model.PathHistory;
import obvalin.model.PathHistoryData;
import obvalin.model.Task;
import obvalin.model.Template;
import obvalin.metering.utils.MapUtils;
import obvalin.retrofit2.APIError;
import obvalin.retrofit2.CommonParams;
import obvalin.retrofit2.CommonResponse;
import obvalin.retrofit2.ResponseResolver;
import obvalin.retrofit2.RestClient;
import obvalin.structure.BaseActivity;
import obvalin.utility.ImageUtils;
import obvalin.utility.Log;
import obvalin.utility.Toaster;
import obvalin.utility.Utils;
import obvalin.utility.ViewUtils;

public class HomeActivity extends BaseActivity implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener,
        View.OnClickListener, TaskNotificationDialog.Listener, CompoundButton.OnCheckedChangeListener, CalenderListener {

    private final String logTag = HomeActivity.class.getName();
    private ArrayList<Marker> markerList;
    private GoogleMap googleMap;
    private ArrayList<Task> allTasks;
    private TasksAsListAdapter tasksAdapter;
    private FloatingActionButton currentLocationFab;
    private TextView balanceText;
    private TextView dateTitleText;
    private TextView labelDeclined;
    private TextView labelUnassigned;
    private TextView countDeclined;
    private TextView countUnassigned;
    private View detailsPanel;
    private Button actionButton;
    private FullDayTaskData fullDayTaskData;
    private SwipeRefreshLayout mainSwipeRefresh;
    private SwipeRefreshLayout mapSwipeRefresh;
    private FrameLayout bottomFrame;
    private ProgressBar calendarProgress;
    private TextView acceptedCount;
    private TextView acceptedLabel;
    private TextView distanceCoveredLabel;
    private TextView distanceLabel;
    private String channelId;
    private ArrayList<String> polylineList;
    private ImageUtils imageUtils;
    private FleetInfo fleetInfo;
    private Filters filters;
    private Boolean openedFromSideMenu = false;
    private Snackbar locationSnackbar;
    private String currentDate2;
    private int calendarMonth;
    private int calendarYear;
    private ArrayList<Template> templates;

    private CalendarAdapter calendarAdapter;
    private ArrayList<DateInfo> dateInfoList;
    private TextView statusText;
    private View bottomPanel;
    private RelativeLayout calendarLayout;
    private RelativeLayout clearTemplateLayout;
    private FloatingActionButton addFab;
    private int mapStyle;
    private BottomSheetBehavior bottomSheetBehavior;
    private FrameLayout bottomSheetFrame;
    private CoordinatorLayout.LayoutParams fabLayoutParams2;
    private AppManager appManager;
    private TextView hoursLabel;

    private void buildTaskList() {
        List<List<Task>> taskListList = new ArrayList<>();
        allTasks = new ArrayList<>();
        // Null or empty groups are skipped; regular groups come before extra groups before linking
        // and sorting.
        if (fullDayTaskData.getTaskGroups() != null && !fullDayTaskData.getTaskGroups().isEmpty()) {
            taskListList.addAll(fullDayTaskData.getTaskGroups());
        }
        if (fullDayTaskData.getExtraTaskGroups() != null && !fullDayTaskData.getExtraTaskGroups().isEmpty()) {
            taskListList.addAll(fullDayTaskData.getExtraTaskGroups());
        }

        for (List<Task> taskList : taskListList) {
            allTasks.addAll(taskList);
        }
        allTasks = linkAndSortTasks(allTasks);
    }

    private void showDetails() {

        // The map is switched back to style 0 before the details panel appears.
        if (mapStyle == 1) {
            mapStyle = 0;
            applyMapTheme();
        }

        detailsPanel.setVisibility(View.VISIBLE);

        // When the bottom sheet is hidden or there are no tasks, bottomFrame is shown and slid in
        // as the bottom panel leaves. Otherwise only the panel slides out.
        if (bottomSheetFrame.getVisibility() == View.GONE || allTasks == null || allTasks.isEmpty()) {
            bottomFrame.setVisibility(View.VISIBLE);
            currentLocationFab.hide();
            addFab.hide();
            YoYo.with(ViewUtils.isRtl(this) ? Techniques.SlideOutRight : Techniques.SlideOutLeft).duration(400).withListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                    YoYo.with(Techniques.SlideInUp).duration(200).playOn(bottomFrame);
                    // The action button slides in when no day data is loaded yet or there are new
                    // tasks.
                    if (fullDayTaskData == null || fullDayTaskData.getNewTaskCount() > 0) {
                        YoYo.with(Techniques.SlideInUp).duration(200).playOn(actionButton);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The panel is hidden only at the end of the slide-out animation, so it stays
                    // visible while it moves.
                    bottomPanel.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            }).playOn(bottomPanel);

        } else {
            YoYo.with(Techniques.SlideOutLeft).duration(200).withListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    if (fullDayTaskData == null || fullDayTaskData.getNewTaskCount() > 0) {
                        YoYo.with(Techniques.SlideInUp).duration(200).playOn(actionButton);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    bottomPanel.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            }).playOn(bottomPanel);
        }


        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        // The button is made visible only with loaded day data, at least one new task, and when
        // not opened from the side menu.
        if (fullDayTaskData != null && fullDayTaskData.getNewTaskCount() > 0 && !openedFromSideMenu) {
            actionButton.setVisibility(View.VISIBLE);
        }
    }

    private void showHamburgerTutorial() {
        // The bottom sheet is configured before showDetails so the tutorial starts on the panel in
        // its final layout.
        bottomSheetBehavior.setPeekHeight(Utils.dpToPx(this, 30));
        showDetails();
        startTutorial();
        AppManager.getInstance().logAnalyticsEvent("hamburger_tutorial");
    }

    private void fetchNewTasks() {

        CommonParams.Builder commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this));
        // The channel id is sent only when it is not blank.
        if (Utils.isNotBlank(channelId)) {
            commonParams.add("android_channel_id", channelId);
            Toaster.show("Channel ID :: " + channelId);
        }
        RestClient.getApiInterface(this).getNewTasks(commonParams.build().getParams()).enqueue(new ResponseResolver<CommonResponse>(this, false, false) {
            @Override
            protected void onSuccess(CommonResponse response) {
                NewTaskData data = response.parseData(NewTaskData.class);

                if (Utils.isNotEmpty(data.getNewTasks())) {
                    String labelString;
                    // Exactly one new task uses the singular label. In the default language it is
                    // built from the configured task term; in other languages it uses a fixed
                    // translated string so the term is not mixed into foreign grammar.
                    if (data.getNewTasks().size() == 1) {
                        if (getAppManager().isDefaultLanguage(HomeActivity.this)) {
                            labelString = Restring.getTranslatedString(HomeActivity.this, R.string.one_new) + " " + getAppManager().getTaskTerm(HomeActivity.this);
                        } else {
                            labelString = Restring.getTranslatedString(HomeActivity.this, R.string.one_new_task_text);
                        }

                    } else {
                        String taskTerm;
                        if (getAppManager().isDefaultLanguage(HomeActivity.this)) {
                            taskTerm = Restring.getTranslatedString(HomeActivity.this, R.string.new_text) + " " + getAppManager().getTaskTerm(HomeActivity.this) +
                                    Restring.getTranslatedString(HomeActivity.this, R.string.s_word);
                        } else {
                            taskTerm = Restring.getTranslatedString(HomeActivity.this, R.string.new_tasks);
                        }

                        // The count is prefixed to the plural term, e.g. 3 new tasks gives "3 "
                        // followed by the plural task term.
                        labelString = data.getNewTasks().size() + " " + taskTerm;
                    }
                    actionButton.setText(labelString);
                    actionButton.setVisibility(View.VISIBLE);
                    actionButton.setEnabled(true);
                } else {
                    actionButton.setVisibility(View.GONE);
                    actionButton.setEnabled(false);
                }

                // Both refresh indicators are stopped whether the call succeeds or fails, so
                // neither spinner is left running.
                mainSwipeRefresh.setRefreshing(false);
                mapSwipeRefresh.setRefreshing(false);
            }

            @Override
            protected void onError(APIError error) {
                mainSwipeRefresh.setRefreshing(false);
                mapSwipeRefresh.setRefreshing(false);
                // On error the new-task button is hidden and disabled, as if there were none.
                actionButton.setVisibility(View.GONE);
                actionButton.setEnabled(false);
            }
        });
    }

    private void uploadSelectedImage() {
        String imageUrl = imageUtils.processTempImage();
        // A null path means the picked image could not be read.
        if (imageUrl == null) {
            Utils.showSnackbarOn(this, Restring.getTranslatedString(this, R.string.could_not_read_from_source_text),
                    findViewById(R.id.rlParent), com.google.android.material.snackbar.Snackbar.LENGTH_LONG);
        } else {
            // The face image is uploaded only while the fleet is off duty; on duty only a message
            // is shown.
            if (!AppManager.getInstance().isFleetOnline(this)) {
                uploadFaceImage(imageUrl);
            } else {
                Utils.showSnackbarOn(HomeActivity.this, Restring.getTranslatedString(HomeActivity.this, R.string.you_are_already_on_duty), findViewById(R.id.rlParent), com.google.android.material.snackbar.Snackbar.LENGTH_LONG);
            }
        }
    }

    private void searchTasks(String newText) {
        updateEmptyState(false);
        // An empty query redraws the list through the filters only when filters exist; with no
        // filters the currently shown list is left as it is.
        if (Utils.isEmptyOrNull(newText)) {
            if (filters != null)
                applyFilters(allTasks);
        } else {
            Log.logInfo(logTag, "keys:" + newText);
            updateEmptyState(true);
            boolean isContainKey = false;
            ArrayList<Task> searchedTasks = new ArrayList<>();
            ArrayList<Task> tempList = new ArrayList<>();
            if (allTasks != null) {
                tempList.addAll(allTasks);
            }
            for (Task job : tempList) {

                // Task fields are lower-cased before matching but newText is not, so letters only
                // match when the caller passes the query already in lower case. Any field match,
                // or a custom field match, keeps the task.
                if (job.getTitle().trim().toLowerCase().contains(newText) ||
                        (job.getCustomerName().trim().toLowerCase().contains(newText)) ||
                        (job.getJobNumber().trim().toLowerCase().contains(newText)) ||
                        (job.getDeliveryDateText(this).trim().toLowerCase().contains(newText)) ||
                        (job.getDescription().trim().toLowerCase().contains(newText)) ||
                        (job.getAddressText().trim().toLowerCase().contains(newText)) ||
                        (job.getFormattedWhen(this).trim().toLowerCase().contains(newText)) ||
                        (job.getTaskCode().trim().toLowerCase().contains(newText)) ||
                        matchesCustomFieldSearch(job, newText)) {
                    isContainKey = true;
                } else {
                    isContainKey = false;
                }
                android.util.Log.i(logTag, "isContainKey:" + isContainKey);
                if (isContainKey) {
                    searchedTasks.add(job);
                }
            }
            // No match shows an empty list directly, without running the filters.
            if (searchedTasks.isEmpty()) {
                showTaskList(null);
            } else {
                // applyFilters does its own sorting and display, so the method returns here to
                // avoid showing the list a second time unfiltered.
                if (filters != null) {
                    applyFilters(searchedTasks);
                    return;
                }
                showTaskList(searchedTasks);

            }
        }
    }

    private void checkAutoStart() {
        // Auto-start only runs for trial fleets that have tasks in the adapter and are online.
        if (getFleetInfo() == null || !getFleetInfo().isTrial() || tasksAdapter == null
                || Utils.isEmptyList(tasksAdapter.getTasks())) {
            return;
        }
        ArrayList<Task> localJobs = tasksAdapter.getTasks();
        Log.logDebug(logTag, "On Runnable Called");
        if (!AppManager.getInstance().isFleetOnline(this)) {
            return;
        }
        boolean isAnyJobStarted = false;
        if (!Utils.isEmptyList(localJobs) && !Utils.isEmptyList(allTasks)) {
            // Any task already STARTED or ARRIVED in the full list blocks auto-start, even if it
            // is not shown in the adapter.
            for (Task job : allTasks) {
                if (job.getTaskStatus() == Constants.TaskStatus.STARTED || job.getTaskStatus() == Constants.TaskStatus.ARRIVED) {
                    isAnyJobStarted = true;
                    break;
                }
            }
            Task jobToBeStarted = null;
            int index = -1;
            if (!isAnyJobStarted) {
                // The first qualifying task in adapter order is started, and its index is its
                // position in the adapter list.
                for (Task mJob : localJobs) {
                    if (mJob.isStarted() && !mJob.isTaxi() && fleetInfo.getPricingFlag() != Constants.TaskStatus.STARTED
                            .value && !hasEnabledCustomField(mJob)) {
                        jobToBeStarted = mJob;
                        index = localJobs.indexOf(jobToBeStarted);
                        break;
                    }
                }
                if (jobToBeStarted != null) {
                    startJob(jobToBeStarted, index, localJobs);
                }
            }
        }
    }

    private void dismissLocationSnackbar() {
        if (locationSnackbar != null)
            locationSnackbar.dismiss();
    }

    private void addTaskMarkers(ArrayList<Task> tasks) {
        if (googleMap == null || tasks == null) {
            return;
        }
        markerList = new ArrayList<>();
        for (Task task : tasks) {
            if (task.getLatLng() != null) {
                MarkerOptions markerOptions = new MarkerOptions()
                        .position(task.getLatLng())
                        .title(task.getJobNumber())
                        .snippet(task.getTitle()).icon(BitmapDescriptorFactory.fromResource(task.getMarkerResourceId()));
                Marker marker = googleMap.addMarker(markerOptions);
                markerList.add(marker);
            } else {
                // A null placeholder keeps markerList index-aligned with the tasks list, so marker
                // i always belongs to task i even when a task has no location.
                markerList.add(null);
            }
        }
    }

    private void drawPathHistory(PathHistoryData data) {
        if (googleMap != null) {
            // Clearing first removes earlier markers and polylines, so only this path history is
            // shown.
            googleMap.clear();
            // The counters animate from zero to the new totals on every redraw.
            animateCounter(0, data.getDistanceCovered(), distanceCoveredLabel);
            animateTextValue(0, data.getHours(), hoursLabel);
            animateCounter(0, data.getTaskCount(), statusText);
            List<PathHistory> locations = data.getLocations();
            if (locations.size() > 0) {
                PolylineOptions polylineOptions = new PolylineOptions().width(10).color(ContextCompat.getColor(this, R.color.light_blue)).geodesic(true);
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                for (int i = 0; i < locations.size(); i++) {
                    // Points at exactly 0,0 are skipped, so they neither stretch the camera bounds
                    // nor draw a line to that spot.
                    if (!(locations.get(i).getLatitude() == 0.0 && locations.get(i).getLongitude() == 0.0)) {//Skip points at 0,0
                        LatLng location = new LatLng(locations.get(i).getLatitude(), locations.get(i).getLongitude());
                        builder.include(location);
                        polylineOptions.add(location);
                    }
                }
                // The bounds builder is only built when at least one point was added, because
                // LatLngBounds.Builder.build() throws on an empty builder. If every point was 0,0
                // the map stays cleared with no camera move.
                if (polylineOptions.getPoints().size() > 0) {
                    //Zoom to bounds
                    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), Utils.dpToPx(this, 40));
                    googleMap.animateCamera(cameraUpdate);
                    //Draw polyline
                    googleMap.addPolyline(polylineOptions);
                }
            }
        }
    }

    private void fadeOutView(final View view, final int listener) {
        YoYo.with(Techniques.FadeOut).withListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // The view is hidden as soon as the animation starts; calendarLayout becomes
                // visible only when listener is 1, after the 5 ms animation ends.
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (listener == 1)
                    calendarLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        }).duration(5).playOn(view);
    }

    private void drawPolylines() {
        if (googleMap == null) {
            return;
        }
        if (polylineList != null && !polylineList.isEmpty()) {
            for (String encodedPolyline : polylineList) {
                // Null entries and strings that decode to no points are skipped; each remaining
                // encoded string becomes its own polyline.
                if (encodedPolyline == null) {
                    continue;
                }
                List<LatLng> waypointList = MapUtils.decodePolyline(encodedPolyline);
                if (waypointList != null && waypointList.size() > 0) {
                    PolylineOptions polylineOptions = new PolylineOptions().width(8).color(ContextCompat.getColor(this, R.color.accent)).geodesic(true);
                    for (int a = 0; a < waypointList.size(); a++) {
                        polylineOptions.add(waypointList.get(a));
                    }
                    googleMap.addPolyline(polylineOptions);
                }
            }
        }
    }

    private void saveTemplateSelection(String[] selectedTemplates) {
        JSONArray jsonTemplates = new JSONArray();
        // Lookups use the templates from the filters when filters exist, otherwise whatever
        // templates were held before; the list is then replaced by one built only from the
        // selected names.
        if (filters != null) {
            templates = filters.getTemplates();
        }
        try {
            for (int i = 0; i < selectedTemplates.length; i++) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("templateName", selectedTemplates[i]);
                // A selected name with no matching template gets no isSelected key, so Gson leaves
                // that field at its default value for that entry.
                if (templates != null) {
                    for (Template template : templates) {
                        if (template.getTemplateName().equalsIgnoreCase(selectedTemplates[i])) {
                            jsonObject.put("isSelected", template.getIsSelected());
                            break;
                        }
                    }
                }
                jsonTemplates.put(jsonObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.logInfo("templateArray", "=-=" + jsonTemplates);
        Gson gson = new Gson();
        templates = gson.fromJson(jsonTemplates.toString(), new TypeToken<ArrayList<Template>>() {
        }.getType());
        renderTemplates();
    }

    private void fetchMonthTaskCounts() {
        final int month = calendarMonth;
        final int year = calendarYear;

        calendarProgress.setVisibility(View.VISIBLE);

        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("month", month + 1)
                .add("year", year)
                .add("version", "v2")
                .build();

        RestClient.getApiInterface(this).viewTasksForMonth(commonParams.getParams()).enqueue(new ResponseResolver<CommonResponse>(this, false, true) {
            @Override
            public void onSuccess(CommonResponse successResponse) {

                // Month and year were captured when the request was sent; a response that arrives
                // after the user has moved to another month is ignored, so it cannot fill the
                // wrong grid.
                if (calendarMonth == month && calendarYear == year) {

                    // Entries are consumed in order, one per cell that belongs to the current
                    // month; cells from neighbouring months are skipped. The array needs at least
                    // as many entries as there are in-month cells, or indexing throws.
                    DateTasks[] tasks = successResponse.parseData(DateTasks[].class);
                    int index = 0;
                    for (DateInfo dateInfo : dateInfoList) {
                        if (!dateInfo.isOtherMonth()) {
                            dateInfo.setDateTasks(tasks[index]);
                            index++;
                        }
                    }
                    calendarProgress.setVisibility(View.GONE);
                    calendarAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(APIError error) {
                Log.logDebug(logTag, "viewTasksForMonth -> error: " + error.getMessage());
                calendarProgress.setVisibility(View.GONE);
                // On error the calendar is toggled with true, the same call refreshTasks makes
                // before loading a date.
                toggleCalendar(true);
            }
        });

    }

    private void showProfileImageError() {
        new OptionsDialog.Builder(this).message(Restring.getTranslatedString(this, R.string.profile_image_error_1) + "\n"
                + Restring.getTranslatedString(this, R.string.profile_image_error_2))
                .positiveButton(Restring.getTranslatedString(this, R.string.proceed))
                .negativeButton(Restring.getTranslatedString(this, R.string.cancel))
                .listener(new OptionsDialog.Listener() {
                    @Override
                    public void performNegativeAction(int which, Bundle passBack) {

                    }

                    @Override
                    public void performPositiveAction(int which, Bundle passBack) {
                        openProfile();
                    }
                }).build().show();
    }

    private void refreshTasks() {
        // The calendar is toggled before the tasks for currentDate2 are fetched again.
        toggleCalendar(true);
        fetchTasksForDate(currentDate2, false, false);
    }

    private void applySortFilter(ArrayList<Task> tempTasks) {
        // filters must be non-null here; callers only reach this through applyFilters.
        Constants.TaskSortingFilter taskSortingFilter =
                Constants.TaskSortingFilter.getTaskFilterByCode(filters.getLimit());

        switch (taskSortingFilter) {
            case DEFAULT:
                showTaskList(linkAndSortTasks(tempTasks));
                break;
            case TIME:
                // TIME and DISTANCE sort only when there are at least two tasks; zero or one task,
                // or null, is shown as is.
                if (tempTasks != null && tempTasks.size() > 1) {
                    sortTasksByTime(tempTasks);
                } else
                    showTaskList(tempTasks);
                updateEmptyState(true);
                break;
            case DISTANCE:
                if (tempTasks != null && tempTasks.size() > 1) {
                    sortTasksByDistance(tempTasks);
                } else {
                    showTaskList(tempTasks);
                }
                updateEmptyState(true);
                break;
            // An unmatched sorting code shows nothing and leaves the list unchanged.
            default:
                break;
        }
    }

    private void resetCounters() {
        updateMonthYearLabel();
        dateTitleText.setText("0");
        balanceText.setText("0");
        // The grid is rebuilt before the fetch because the response fills dateInfoList in place.
        buildCalendarGrid();
        fetchMonthTaskCounts();
    }

    private void applyFilters(ArrayList<Task> localTasks) {
        Log.logInfo(logTag, "filters:" + filters.toString());

        ArrayList<Task> tempTasks = new ArrayList<>();
        if (localTasks != null)
            tempTasks.addAll(localTasks);

        ArrayList<Task> allSelectedTasks = new ArrayList<>();

        boolean isTaskStatusFiltered = false;
        boolean isTemplateFiltered = false;
        ArrayList<String> taskStatus = new ArrayList<>();
        // From the side menu the list keeps tasks whose status is in the includes, counting only
        // SUCCESSFUL, FAILED and CANCELED. Otherwise it keeps tasks whose status is listed in the
        // excludes, counting only ASSIGNED, STARTED, ARRIVED, ACCEPTED and ACKNOWLEDGED. Any other
        // listed value is ignored, and if none is counted no status filtering happens.
        if (openedFromSideMenu) {
            for (String includesTaskStatus : filters.getIncludes()) {
                switch (Constants.TaskStatus.getTaskStatusByValue(Utils.parseIntOrMinusOne(includesTaskStatus))) {

                    case SUCCESSFUL:
                    case FAILED:
                    case CANCELED:
                        if (!isTaskStatusFiltered) {
                            isTaskStatusFiltered = true;
                        }
                        taskStatus.add(includesTaskStatus);
                        break;
                }
            }
        } else {
            for (String excludesTaskStatus : filters.getExcludes()) {
                switch (Constants.TaskStatus.getTaskStatusByValue(Utils.parseIntOrMinusOne(excludesTaskStatus))) {
                    case ASSIGNED:
                    case STARTED:
                    case ARRIVED:
                    case ACCEPTED:
                    case ACKNOWLEDGED:
                        if (!isTaskStatusFiltered)
                            isTaskStatusFiltered = true;
                        taskStatus.add(excludesTaskStatus);
                        break;
                }
            }

        }

        if (filters.getTemplates() != null) {
            for (Template templates : filters.getTemplates()) {
                if (templates.getIsSelected() == 1) {
                    isTemplateFiltered = true;
                    break;
                }
            }
        }

        if (isTaskStatusFiltered || isTemplateFiltered) {
            updateEmptyState(true);
            Log.logInfo("isTemplateSelected", "==" + isTemplateFiltered);

            if (isTemplateFiltered) {
                ArrayList<Task> templateSelectedTasks = new ArrayList<>();
                for (Task task : tempTasks) {
                    if (task.hasFields()) {
                        // The template a task belongs to is read from the hint value of its first
                        // custom field. While a template filter is active, tasks without fields
                        // never match and are dropped.
                        String templateName = ((CustomField) task.getFields().getCustomFields().get(0)).getHintValue();
                        for (Template templates : filters.getTemplates()) {
                            if (templates.getIsSelected() == 1 &&
                                    templates.getTemplateName().equalsIgnoreCase(templateName)) {
                                templateSelectedTasks.add(task);
                                break;
                            }
                        }
                    }
                }
                tempTasks.clear();
                tempTasks.addAll(templateSelectedTasks);
                allSelectedTasks.addAll(templateSelectedTasks);
            }

            if (isTaskStatusFiltered) {
                // The status filter rebuilds the result from tempTasks, which already holds only
                // the template matches, so the two filters combine as an AND rather than a union.
                allSelectedTasks.clear();
                for (Task task : tempTasks) {
                    int currentTaskStatusId = task.getTaskStatus().value;
                    for (String filterTaskStatus : taskStatus) {
                        if (currentTaskStatusId == Utils.parseIntOrMinusOne(filterTaskStatus)) {
                            allSelectedTasks.add(task);
                            break;
                        }
                    }
                }
            }
        } else {
            // With no status and no template filter, every task passes through unchanged.
            allSelectedTasks.addAll(tempTasks);
        }

        applySortFilter(allSelectedTasks);

    }

}
