package obvalin.activities;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.realm.RealmResults;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Codes;
import obvalin.appdata.Dependencies;
import obvalin.appdata.Restring;
import obvalin.database.RealmOperations;
import obvalin.dialog.AlertDialog;
import obvalin.dialog.ProgressDialog;
import obvalin.dialog.TaskNotificationDialog;
import obvalin.listener.CalenderListener;
import obvalin.location.LocationUtils;
import obvalin.model.DateItem;
import obvalin.model.Filters;
import obvalin.model.FullDayTaskData;
import obvalin.model.NewTask;
import obvalin.model.NewTaskData;
import obvalin.model.Task;
import obvalin.model.offlinedatabase.RealmTask;
import obvalin.retrofit2.APIError;
import obvalin.retrofit2.CommonParams;
import obvalin.retrofit2.CommonResponse;
import obvalin.retrofit2.ResponseResolver;
import obvalin.retrofit2.RestClient;
import obvalin.structure.BaseActivity;
import obvalin.utility.DateUtils;
import obvalin.utility.Log;
import obvalin.utility.Toaster;
import obvalin.utility.Utils;

/**
 * Home screen showing the day's tasks on a map and in a bottom-sheet list, with calendar and
 * filter panels, a tutorial switcher and a new-task button.
 */
public class HomeActivity extends BaseActivity implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener, View.OnClickListener, TaskNotificationDialog.Listener, CompoundButton.OnCheckedChangeListener, CalenderListener {
    private View detailsPanel;
    private View calendarView;
    private TextView arrivedLabel;
    private FullDayTaskData fullDayTaskData;
    private NewTaskData newTaskData;
    private TextView assignLabel;
    private View authOverlay;
    private TextView amountText;
    private View filterContainer;
    private TextView dayLabel;
    private TextView nameText;
    private SwipeRefreshLayout mainSwipeRefresh;
    private TextView calendarTutorialText;
    private RelativeLayout arrivedTab;
    private TextView emailText;
    private RelativeLayout calendarLayout;
    private TextView dateText;
    private TextView headerText;
    private RelativeLayout mapPanel;
    private TextView acceptedCount;
    private RelativeLayout calendarTutorialTextBottom;
    private RelativeLayout filterArrowLayout;
    private ShimmerFrameLayout shimmerLayout;
    private Filters filters;
    private TextView assignCount;
    private RelativeLayout drawerLayout;
    private EditText searchEditText;
    private RelativeLayout dialogLayout;
    private RelativeLayout dropdownPanel;
    private TextView canceledCount;
    private LinearLayout contentLayout;
    private TextView distanceLabel;
    private LinearLayout switcherLayout;
    private SwipeRefreshLayout mapSwipeRefresh;
    private TextView badgeText;
    private LinearLayout bottomContainer;
    private Button actionButton;
    private Button actionButton2;
    private ProgressBar listProgress;
    private Snackbar locationSnackbar;
    private String currentDate;
    private String currentDate2;
    private ImageView filterIcon;
    private ImageView backImage;
    private ImageView calendarIcon;
    private AlertDialog errorDialog;
    private ImageView filterIcon2;
    private CoordinatorLayout.LayoutParams fabLayoutParams;
    private TextView timeLabel;
    private CoordinatorLayout.LayoutParams fabLayoutParams2;
    private ImageView bounceIconOne;
    private FrameLayout bottomSheetFrame;
    private ImageView backIcon;
    private FrameLayout bottomFrame;
    private TextView arrivedTimeLabel;
    private ImageView arrowIcon2;
    private FloatingActionButton addFab;
    private TextView assignTimeLabel;
    private ImageView bounceIconFour;
    private FloatingActionButton currentLocationFab;
    private TextView acceptedTimeLabel;
    private ImageView bounceIconFive;
    private boolean fetchInProgress;
    ImageView avatarImage;
    private boolean busy;
    private String channelId;
    private TextView canceledTimeLabel;
    private AppManager appManager;
    private TextView locationTitle;
    private ImageView photoImage;
    private FloatingActionButton calendarFab;
    private TextView taskTitle;
    private BottomSheetBehavior bottomSheetBehavior;
    private ImageView dateImage;
    private GoogleMap googleMap;
    private ArrayList<Task> allTasks;
    private RecyclerView taskRecyclerView;
    private TextView durationText;
    private ImageView distanceIcon;
    private ArrayList<String> taskIdList;
    private TextView distanceCoveredLabel;
    private View dividerView;
    private final String logTag = HomeActivity.class.getName();
    /**
     * Index of the currently selected switcher item.
     */
    private int tutorialStep = 0;
    /**
     * Unboxed in every check, so it must never be set to null.
     */
    private Boolean openedFromSideMenu = Boolean.FALSE;

    private void fetchTasksForDate(String date, boolean openTaskDetails, final boolean openAfterLoad) {
        // Only one task request runs at a time. busy is cleared in onSuccess, onError and the
        // offline branch; any new early return after this point must clear it too, or every later
        // fetch is dropped.
        if (busy) {
            Log.logDebug(logTag, "Hit in progress");
            return;
        }
        // A swipe gesture may already have started both refresh spinners, so they are stopped here
        // even though no request is sent.
        if (!throttleClick()) {
            Log.logDebug(logTag, "Not Clickable");
            mainSwipeRefresh.setRefreshing(false);
            mapSwipeRefresh.setRefreshing(false);
            return;
        }
        busy = true;
        // A null date means today, taken as the date part before the first space of the current
        // date-time string. The same string is later the Realm key and the parse input for
        // isDateSelectable, so callers must pass that date-only form.
        this.currentDate = date == null ? DateUtils.getInstance().getCurrentDateTime().split(" ")[0] : date;
        this.currentDate2 = this.currentDate;
        showSelectedDate(this.currentDate);
        // When handleOfflineState returns true, no request is sent, so the flag, the progress
        // dialog and both spinners are reset here.
        if (handleOfflineState()) {
            busy = false;
            ProgressDialog.dismiss();
            mainSwipeRefresh.setRefreshing(false);
            mapSwipeRefresh.setRefreshing(false);
            return;
        }
        // When task details are not being opened, the sheet is expanded and the new-task button
        // stays disabled until the new-task count arrives.
        if (!openTaskDetails) {
            bottomSheetFrame.setVisibility(View.VISIBLE);
            bottomFrame.setVisibility(View.GONE);
            actionButton.setEnabled(false);
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }

        // Existing tasks stay visible under a small progress bar. An empty list shows the shimmer
        // placeholder instead.
        if (allTasks != null && allTasks.size() > 0) {
            listProgress.setVisibility(View.VISIBLE);
            taskRecyclerView.setVisibility(View.VISIBLE);
        } else if (!openTaskDetails) {
            shimmerLayout.setVisibility(View.VISIBLE);
            shimmerLayout.startShimmer();
            taskRecyclerView.setVisibility(View.GONE);
        }
        if (fetchInProgress) {
            // INVISIBLE keeps the progress bar's layout space while hiding it.
            listProgress.setVisibility(View.INVISIBLE);
        }

        CommonParams.Builder builder = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("date", currentDate)
                .add("version", "v2");
        // History is requested only when the screen was opened from the side menu.
        if (openedFromSideMenu) {
            builder.add("show_history", 1);
        }
        if (Utils.isNotBlank(channelId)) {
            builder.add("android_channel_id", channelId);
            Toaster.show("Channel ID :: " + channelId);
        }
        Call<CommonResponse> call = RestClient.getApiInterface(this).viewTaskForDate(builder.build().getParams());
        call.enqueue(new ResponseResolver<CommonResponse>(this, false, false) {
            @Override
            public void onSuccess(final CommonResponse response) {
                // busy is cleared before parsing, so a later fetch is still allowed even if
                // parsing throws.
                busy = false;
                Dependencies.saveLastTimeMillis(HomeActivity.this, System.currentTimeMillis());
                try {
                    fullDayTaskData = (FullDayTaskData) response.parseData(FullDayTaskData.class);
                    newTaskData.setNewTasks(fullDayTaskData.getNewTasks());
                    if (newTaskData.getNewTasks() != null) {
                        // Each new task starts with previousStatus equal to its current status.
                        for (List<NewTask> tasks : newTaskData.getNewTasks()) {
                            for (NewTask task : tasks) {
                                task.setPreviousStatus(task.getStatus());
                            }
                        }
                    }
                    appManager.setNewTaskData(newTaskData);
                    taskIdList = fullDayTaskData.getNewTaskIds();
                    taskRecyclerView.setVisibility(View.VISIBLE);
                    onTaskIdsUpdated();
                    // The new-task button is updated only when the screen was not opened from the
                    // side menu.
                    if (!openedFromSideMenu) {
                        if (fullDayTaskData.getNewTaskCount() > 0) {
                            // The click is fired before the label text is set and the button is
                            // enabled.
                            if (openAfterLoad) {
                                actionButton.performClick();
                            }
                            String tempRes = "";
                            // One task gets the singular label. In the default language the label
                            // is built from the configurable task term; otherwise a fully
                            // translated string is used. For example, 3 new tasks in the default
                            // language gives "3 " + new_text + " " + term + s_word.
                            if (fullDayTaskData.getNewTaskCount() == 1) {
                                tempRes = getAppManager().isDefaultLanguage(HomeActivity.this) ? Restring.getString(HomeActivity.this, R.string.one_new) + " " + getAppManager().getTaskTerm(HomeActivity.this) : Restring.getString(HomeActivity.this, R.string.one_new_task_text);
                            } else {
                                tempRes = getAppManager().isDefaultLanguage(HomeActivity.this) ? Restring.getString(HomeActivity.this, R.string.new_text) + " " + getAppManager().getTaskTerm(HomeActivity.this) + Restring.getString(HomeActivity.this, R.string.s_word) : Restring.getString(HomeActivity.this, R.string.new_tasks);
                                tempRes = fullDayTaskData.getNewTaskCount() + " " + tempRes;
                            }
                            actionButton.setText(tempRes);
                            actionButton.setEnabled(true);
                            actionButton.setVisibility(View.VISIBLE);
                        } else {
                            actionButton.setVisibility(View.GONE);
                        }
                    }
                    RealmOperations.saveTasks(HomeActivity.this, allTasks, currentDate);
                    appManager.checkAutoArrival(LocationUtils.getLastLocation(HomeActivity.this));
                    if (filters != null) {
                        filterTasks(filters.getNormalizedQuery());
                    } else {
                        showTaskList(allTasks);
                    }
                    onTasksDisplayed();
                } catch (Exception e) {
                    e.printStackTrace();
                    showTaskList(null);
                    Utils.showSnackbarOn(HomeActivity.this, Restring.getString(HomeActivity.this, R.string.failed_to_parse_response), getWindow().getDecorView().findViewById(android.R.id.content), 0);
                }
                mainSwipeRefresh.setRefreshing(false);
                mapSwipeRefresh.setRefreshing(false);

            }

            @Override
            public void onError(APIError error) {
                busy = false;

                AppManager.getInstance().setNewTaskData(null);
                // On a network failure the cached Realm tasks for the same date are shown instead.
                // Any other error clears both the list and the day data.
                if (AppManager.getInstance().isNetworkErrorCode(HomeActivity.this, error.getStatusCode())) {
                    loadTasksFromRealm(currentDate);
                } else {
                    // No snackbar is shown here for codes that map to SHOW_ERROR_MESSAGE.
                    if (Codes.StatusCode.get(error.getStatusCode()) != Codes.StatusCode.SHOW_ERROR_MESSAGE) {
                        Utils.showSnackbar(HomeActivity.this, error.getMessage(), 0);
                    }

                    allTasks = null;
                    fullDayTaskData = null;
                    if (filters != null) {
                        filterTasks(filters.getNormalizedQuery());
                    } else {
                        showTaskList(null);
                    }
                }
                // The new-task button is hidden on every error path, including the cached
                // fallback.
                actionButton.setVisibility(View.GONE);
                mainSwipeRefresh.setRefreshing(false);
                mapSwipeRefresh.setRefreshing(false);

            }
        });
    }

    private void updateFabForSheetState(int newState) {
        switch (newState) {
            case BottomSheetBehavior.STATE_EXPANDED: {
                // The calendar FAB is hidden whenever any overlay panel is open or the screen was
                // opened from the side menu.
                if (drawerLayout.getVisibility() == View.VISIBLE || authOverlay.getVisibility() == View.VISIBLE || calendarView.getVisibility() == View.VISIBLE || calendarLayout.getVisibility() == View.VISIBLE || openedFromSideMenu) {
                    calendarFab.hide();
                } else {
                    calendarFab.show();
                }

                photoImage.setRotationX(180);
                detailsPanel.setVisibility(View.VISIBLE);
                if (actionButton.getVisibility() != View.VISIBLE && authOverlay.getVisibility() != View.VISIBLE) {
                    // Without the new-task button or the overlay, the FABs sit at 82dp and 120dp
                    // and the peek is 110dp. With either one showing, all three values rise by
                    // 50dp (132, 170, 160) to clear it.
                    fabLayoutParams.setMargins(0, 0, Utils.dpToPx(this, 28), Utils.dpToPx(this, 82));
                    addFab.setLayoutParams(fabLayoutParams);
                    fabLayoutParams2.setMargins(Utils.dpToPx(this, 28), 0, 0, Utils.dpToPx(this, 120));
                    currentLocationFab.setLayoutParams(fabLayoutParams2);
                    bottomSheetBehavior.setPeekHeight(Utils.dpToPx(this, 110));
                } else {
                    fabLayoutParams.setMargins(0, 0, Utils.dpToPx(this, 28), Utils.dpToPx(this, 132));
                    fabLayoutParams2.setMargins(Utils.dpToPx(this, 28), 0, 0, Utils.dpToPx(this, 170));
                    addFab.setLayoutParams(fabLayoutParams);
                    currentLocationFab.setLayoutParams(fabLayoutParams2);
                    bottomSheetBehavior.setPeekHeight(Utils.dpToPx(this, 160));
                }
                break;
            }
            // STATE_COLLAPSED resets the arrow and hides the calendar FAB. Every other sheet state
            // leaves the FABs as they are.
            case BottomSheetBehavior.STATE_COLLAPSED:
                photoImage.setRotationX(0);
                calendarFab.hide();
                break;
        }
    }

    private void toggleCalendar(boolean close) {
        if (!close) {
            // The calendar is prepared before the bounce animation starts, so it already has
            // content when it becomes visible.
            prepareCalendar();

            YoYo.with(Techniques.BounceInDown).duration(500).withListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    currentLocationFab.hide();
                    addFab.hide();
                    calendarView.setVisibility(View.VISIBLE);

                    calendarIcon.setVisibility(View.VISIBLE);
                    authOverlay.setVisibility(View.GONE);
                    calendarFab.hide();
                    YoYo.with(Techniques.FadeIn).duration(550).playOn(calendarIcon);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    AppManager.getInstance().logAnalyticsEvent("open_calendar");
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            }).playOn(calendarView);

        } else {
            YoYo.with(Techniques.SlideOutUp).duration(300).withListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    YoYo.with(Techniques.FadeOut).duration(350).playOn(calendarIcon);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The views are hidden only when the slide-out ends, so the exit animation
                    // stays visible.
                    calendarView.setVisibility(View.GONE);
                    calendarIcon.setVisibility(View.GONE);
                    AppManager.getInstance().logAnalyticsEvent("close_calendar");
                    // A collapsed sheet with a peek above 30dp brings back the add and location
                    // FABs. In that case the calendar FAB's visibility is not changed.
                    if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED && bottomSheetBehavior.getPeekHeight() > Utils.dpToPx(HomeActivity.this, 30)) {
                        addFab.show();
                        currentLocationFab.show();
                    } else if (authOverlay.getVisibility() == View.VISIBLE) {
                        calendarFab.hide();
                    } else if (!openedFromSideMenu) {
                        calendarFab.show();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            }).playOn(calendarView);
        }
    }

    private void toggleFilter(boolean open) {
        // When opening, the arrows are flipped and the FABs hidden before the animation, so they
        // don't show over the dropping panel.
        if (open) {
            dividerView.setVisibility(View.GONE);
            dropdownPanel.setRotation(180);
            filterContainer.setVisibility(View.GONE);
            filterArrowLayout.setRotation(180);
            contentLayout.setVisibility(View.GONE);
            dialogLayout.setRotation(180);
            currentLocationFab.hide();
            addFab.hide();
            calendarFab.hide();
        }
        YoYo.with(open ? Techniques.BounceInDown : Techniques.SlideOutUp).duration(600).withListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (open) {
                    drawerLayout.setVisibility(View.VISIBLE);

                    currentLocationFab.hide();
                }
                if (authOverlay.getVisibility() == View.VISIBLE) {
                    resetOverlay();
                    authOverlay.setVisibility(View.GONE);
                }
                // Focus and the keyboard are requested on close as well. On close, onAnimationEnd
                // clears focus and hides the keyboard again.
                searchEditText.requestFocus();
                Utils.showKeyboard(HomeActivity.this, searchEditText);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!open) {
                    AppManager.getInstance().logAnalyticsEvent("close_filter");
                    drawerLayout.setVisibility(View.GONE);
                    searchEditText.clearFocus();
                    Utils.hideKeyboardForViews(HomeActivity.this, searchEditText);
                    // The sheet frame is restored only if the bottom frame is not currently taking
                    // its place.
                    if (bottomFrame.getVisibility() != View.VISIBLE) {
                        bottomSheetFrame.setVisibility(View.VISIBLE);
                    }
                    if(!openedFromSideMenu) {
                        calendarFab.show();
                    }
                }
                // Opening expands the sheet and hides its frame only when the bottom frame is not
                // showing.
                if (open && bottomFrame.getVisibility() != View.VISIBLE) {
                    AppManager.getInstance().logAnalyticsEvent("open_filter");
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    bottomSheetFrame.setVisibility(View.GONE);
                }


            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).playOn(drawerLayout);
    }

    private void showLocationSnackbar() {
        // An indefinite snackbar stays until it is dismissed, so a second one is not stacked on
        // top while the first is showing.
        if (locationSnackbar != null && locationSnackbar.isShown()) {
            return;
        }
        locationSnackbar = Snackbar.make(getWindow().getDecorView().findViewById(android.R.id.content), R.string.waiting_for_locations_text, Snackbar.LENGTH_INDEFINITE);
        View layout = locationSnackbar.getView();
        TextView textView = (TextView) layout.findViewById(com.google.android.material.R.id.snackbar_text);
        textView.setMaxLines(3);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        textView.setTextAppearance(this, R.style.CustomTextAppearance_Light);
        textView.setTextColor(ContextCompat.getColor(this,R.color.white));
        layout.setBackgroundColor(ContextCompat.getColor(this,R.color.snackbar_bg_color_success));
        locationSnackbar.show();
    }

    /**
     * index must be below the switcher's child count. It also becomes the current tutorial step.
     */
    final void selectSwitcherItem(int index) {
        int childCount = switcherLayout.getChildCount();
        this.tutorialStep = index;
        for (int i = 0; i < childCount; i++) {
            switcherLayout.getChildAt(i).setBackgroundResource(R.drawable.switcher);
        }
        switcherLayout.getChildAt(index).setBackgroundResource(R.drawable.switcher_filled);
    }

    private void loadTasksFromRealm(String date) {
        // Rows are matched by the exact date string, the same form that fetchTasksForDate stores
        // under currentDate.
        RealmResults<RealmTask> realmTasks = RealmOperations.getRealm(this).where(RealmTask.class).equalTo("date", date).findAll();
        if (realmTasks != null && realmTasks.size() != 0) {
            try {
                JSONObject object = new JSONObject();
                JSONArray array = new JSONArray();
                // Each stored row holds one task as JSON. The rows are collected into an array and
                // parsed together by Gson into an ArrayList<Task>.
                for (RealmTask task : realmTasks) {
                    array.put(new JSONObject(task.getTaskJson()));
                    android.util.Log.i("realm task", "==" + task.getTaskJson());
                }
                object.put("data", array);
                allTasks = new Gson().fromJson(object.getJSONArray("data").toString(), new TypeToken<ArrayList<Task>>() {}.getType());
                allTasks = prepareTasks(allTasks);
                ArrayList<Task> list = allTasks;
                if (filters != null) {
                    filterTasks(filters.getNormalizedQuery());
                } else {
                    showTaskList(list);
                    refreshTaskViews(false);
                }
                onTasksDisplayed();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        // No cached rows for the date leaves an empty list.
        allTasks = null;
        showTaskList(null);
    }

    private void moveCameraToCurrentLocation() {
        // Does nothing until the map is ready. The camera targets the last coordinates held in
        // LocationUtils at zoom 13 with a 41.25 degree tilt.
        if (googleMap != null) {
            LatLng latLng = new LatLng(LocationUtils.latitude, LocationUtils.longitude);
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(latLng)
                    .zoom(13)
                    // tilt to 3d
                    .tilt(41.25f)
                    .build();
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
    }

    private void showSyncErrorDialog() {
        // The dialog is built once and reused. Retry passes the command and bundle on to
        // syncTasksWithNetwork.
        if (errorDialog == null) {
            errorDialog = new AlertDialog.Builder(HomeActivity.this)
                    .setMessage(Restring.getString(HomeActivity.this, R.string.sync_error))
                    .setButtonTextRes(R.string.retry_text)
                    .setListener((command, bundle) -> syncTasksWithNetwork(command, bundle))
                    .build();
        }

        // Shown only if it is not already visible, so repeated sync failures do not stack dialogs.
        if (!errorDialog.isShowing()) {
            errorDialog.show();
        }
    }

    private void resetViews() {
        if(!openedFromSideMenu){
            calendarFab.show();
        }
        clearAnimations();
        ((RelativeLayout.LayoutParams) calendarTutorialTextBottom.getLayoutParams()).setMargins(0, 0, 0, 0);
        setViewOffset(bounceIconFive, 0);
        setViewOffset(avatarImage, 0);
        // This also resets the tutorial step to 0.
        selectSwitcherItem(0);
        setViewOffset(filterIcon, 0);
        setViewOffset(bounceIconOne, 0);
        setViewOffset(dayLabel, 0);
        amountText.setText(Restring.getString(this, R.string.next_text));
        Utils.setVisibilityAll(View.GONE, backIcon
                , arrowIcon2
                , bounceIconFour
                , actionButton2
                , headerText
                , bounceIconFive
                , avatarImage
                , filterIcon2
                , mapPanel
                , bottomContainer
                , badgeText, nameText, emailText, calendarTutorialText, dateText, calendarLayout);
    }

    private void animateTextValue(float from, float to, TextView textView) {
        ValueAnimator animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(1500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Uses the default locale, so the separator follows the device; for example, 2.5
                // may show as "2,5". Animating from 0 to 12.5 over 1.5s shows values 0.0 through
                // 12.5.
                textView.setText(String.format(Locale.getDefault(), "%.1f", animation.getAnimatedValue()));
            }
        });
        animator.start();

    }

    private void resetFilters() {
        toggleFilter(false);
        // Replaces the in-memory filters with the saved home filters, after the filter panel is
        // closed.
        filters = Dependencies.getHomeFilters(this);
        updateSortingUi();
        Utils.hideKeyboardForViews(this, searchEditText);
    }

    /**
     * Only v2 is animated. After 100ms all six views are hidden and switcher item i is selected.
     */
    private void fadeOutViews(View v1, View v2, View v3, View v4, View v5, View v6, final int i) {
        YoYo.with(Techniques.FadeOut).withListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Utils.setVisibilityAll(View.GONE, v1, v2, v3, v5, v4, v6);
                selectSwitcherItem(i);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).duration(100).playOn(v2);


    }

    @Override
    public boolean isDateSelectable(DateItem dateItem) {
        // currentDate must be date-only, so that appending a midnight time gives the full
        // date-time that parseDate reads.
        Date date = DateUtils.getInstance().parseDate(currentDate + " 00:00:00", this);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
        int currentMonth = calendar.get(Calendar.MONTH);
        int currentYear = calendar.get(Calendar.YEAR);
        // Only the day equal to currentDate is selectable. Calendar.MONTH is zero-based (January
        // is 0), so dateItem months must use the same base.
        return dateItem.getDay() == currentDay && dateItem.getMonth() == currentMonth && dateItem.getYear() == currentYear;
    }

    @Override
    public void onResult(int command, Bundle bundle) {
        // Command 1 opens the new-task screen. Commands 2, 4, 6 and 8 reload the current date
        // without opening details. Any other command is ignored.
        if (command == 1) {
            appManager.openNewTaskScreen();
        } else if (command == 2 || command == 4 || command == 6 || command == 8) {
            fetchTasksForDate(currentDate, false, false);
        }
    }
}
