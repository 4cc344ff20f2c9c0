package obvalin.activities;

import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import obvalin.adapter.CalendarAdapter;
import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Constants;
import obvalin.database.RealmOperations;
import obvalin.dialog.TaskNotificationDialog;
import obvalin.listener.CalenderListener;
import obvalin.model.CustomField;
import obvalin.model.DateInfo;
import obvalin.model.Filters;
import obvalin.model.Task;
import obvalin.plugin.MyGridView;
import obvalin.structure.BaseActivity;
import obvalin.utility.Utils;

/**
 * Homepage activity
 */
public class HomeActivity extends BaseActivity
        implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener, View.OnClickListener,
        TaskNotificationDialog.Listener, CompoundButton.OnCheckedChangeListener, CalenderListener {
    private final String logTag = HomeActivity.class.getName();

    private final int clearSortingId = R.id.rlClearSorting;
    private TextView dateLabel;
    ImageView avatarImage;
    private TextView filterCountText;
    private View authOverlay;
    private TextView statusText;
    private TextView distanceCoveredLabel;
    private TextView hoursLabel;
    private View filterPanel;
    private RelativeLayout mapPanel;
    private SwipeRefreshLayout mapSwipeRefresh;
    private TextView notesText;
    private TextView addressLabel;
    private TextView pickupText;
    private RelativeLayout bottomTutorialLayout;
    private RelativeLayout calendarLayout;
    private View progressPanel;
    private ImageView pickupDotImage;
    private TextView headerText;
    private TextView tutorialsNextText;
    private TextView allClearLabel;
    private TextView onlineStatusText;
    private TextView agentWalletText;
    private TextView emailText;
    private TextView dayLabel;
    private TextView dateText;
    private ImageView bounceIconOne;
    private ImageView bounceIconFive;
    private ImageView arrowIcon2;
    private ProgressBar listProgress;

    private TextView calendarTutorialText;
    private ImageView filterIcon;
    private ImageView arrowIcon;
    private ImageView bounceIconFour;
    private View dutyInfoView;
    private SwipeRefreshLayout mainSwipeRefresh;

    private View dimOverlayView;
    private TextView nameText;
    private TextView durationText;
    private LinearLayout availableLayout;
    private SwitchCompat breakSwitch;
    private View bottomPanel;
    private ImageView filterIcon2;
    private ImageView backIcon;
    private ScrollView scrollView;
    private RelativeLayout clearKeywordLayout;
    private TextView captionText;
    private LinearLayout contentLayout2;
    private EditText searchEditText;
    private Button travelSummaryButton;
    private Button newOrderButton;
    private TextView etaText2;
    private SwitchCompat autoAssignSwitch;
    private ImageView hintIconD;
    private Button applyButton;
    private Button actionButton;
    private ProgressBar pathProgress;
    private TextView distanceLabel2;
    private RelativeLayout clearSortingLayout;
    private RelativeLayout clearTemplateLayout;
    private RelativeLayout dialogLayout;
    private TextView emptyText;
    private FloatingActionButton addFab;
    private FloatingActionButton currentLocationFab;
    private RelativeLayout bottomHintLayout;
    private TextView badgeLabel;
    private ImageView calendarIcon;
    private View calendarView;

    private FrameLayout bottomFrame;
    private TextView balanceText;
    private TextView dateTitleText;
    private TextView earningsText;
    private CalendarAdapter calendarAdapter;
    private MyGridView calendarGridView;
    private int calendarYear;
    private int calendarMonth;
    private TextView etaText;
    private FrameLayout bottomSheetFrame;
    private View backButton;
    private TextView caption2Text;
    private ShimmerFrameLayout shimmerLayout;
    private View detailsPanel;
    private View dividerView;
    private RelativeLayout dropdownPanel;
    private LinearLayout actionLayout;
    private LinearLayout contentLayout;
    private ImageView acceptedIcon;
    private TextView acceptedLabel;
    private TextView acceptedCount;
    private ImageView startedIcon;
    private TextView startedCount;
    private ImageView arrivedIcon;
    private TextView arrivedLabel;
    private TextView arrivedCount;
    private ImageView successfulIcon;
    private TextView successfulCount;
    private ImageView failedIcon;
    private TextView failedLabel;
    private TextView failedCount;
    private ImageView assignIcon;
    private TextView assignLabel;
    private TextView assignCount;
    private ImageView canceledFilterIcon;
    private TextView addressText;
    private TextView canceledCount;
    private View filterContainer;
    private RelativeLayout filterArrowLayout;
    private ImageView distanceIcon;
    private TextView distanceLabel;
    private TextView timeLabel;
    private TextView codeText;
    private SwitchCompat availabilitySwitch;
    private LinearLayout backLayout;
    private ImageView backImage;
    private ImageView emptyStateIcon;
    private ImageView mapIcon;
    private ImageView nextIcon;
    private ImageView combinedShapeImage;
    private LinearLayout bottomContainer1;
    private ArrayList<DateInfo> dateInfoList;

    private RelativeLayout drawerLayout;
    private AppManager appManager;
    /**
     * Kept non-null because it is unboxed in updateBottomNavigation; a null here would throw
     * there.
     */
    private Boolean openedFromSideMenu = false;
    private ImageView photoImage;

    /**
     * Highlights exactly one of the three bottom tabs. Each branch sets the icon and text colour
     * of all three, so no highlight is left over from an earlier state.
     */
    private void updateBottomNavigation() {
        // Get references to bottom navigation views
        LinearLayout bottomNavigationLL = findViewById(R.id.nv_homeLL);
        ImageView bottomNavigationIV = findViewById(R.id.nv_homeIV);
        TextView bottomNavigationTV = findViewById(R.id.nv_homeTV);

        LinearLayout bottomNavigationHistoryLL = findViewById(R.id.nv_historyLL);
        ImageView bottomNavigationHistoryIV = findViewById(R.id.nv_historyIV);
        TextView bottomNavigationHistoryTV = findViewById(R.id.nv_historyTV);

        LinearLayout bottomNavigationNotificationLL = findViewById(R.id.nv_notificationLL);
        ImageView bottomNavigationNotificationIV = findViewById(R.id.nv_notificationIV);
        TextView bottomNavigationNotificationTV = findViewById(R.id.nv_notificationTV);


        // When opened from the side menu, the history tab is the highlighted one and home is
        // greyed; otherwise home is highlighted.
        if (openedFromSideMenu) {
            bottomNavigationIV.setImageResource(R.drawable.ic_home_gray);
            bottomNavigationTV.setTextColor(ContextCompat.getColor(this, R.color.reset_button_normal_color));

            bottomNavigationHistoryIV.setImageResource(R.drawable.ic_home_theme_color);
            bottomNavigationHistoryTV.setTextColor(ContextCompat.getColor(this, R.color.accent));

            bottomNavigationNotificationIV.setImageResource(R.drawable.ic_notification_gray);
            bottomNavigationNotificationTV.setTextColor(ContextCompat.getColor(this, R.color.reset_button_normal_color));

        } else {
            bottomNavigationIV.setImageResource(R.drawable.ic_home_theme_color);
            bottomNavigationTV.setTextColor(ContextCompat.getColor(this, R.color.accent));

            bottomNavigationHistoryIV.setImageResource(R.drawable.ic_home_gray);
            bottomNavigationHistoryTV.setTextColor(ContextCompat.getColor(this, R.color.reset_button_normal_color));

            bottomNavigationNotificationIV.setImageResource(R.drawable.ic_notification_gray);
            bottomNavigationNotificationTV.setTextColor(ContextCompat.getColor(this, R.color.reset_button_normal_color));
        }


        // Set click listeners using lambda expressions
        Utils.setOnClickListeners(v -> updateNavTabs(bottomNavigationIV, bottomNavigationTV, bottomNavigationHistoryIV, bottomNavigationHistoryTV, bottomNavigationNotificationIV, bottomNavigationNotificationTV, v), bottomNavigationLL, bottomNavigationHistoryLL, bottomNavigationNotificationLL);
    }

    private ArrayList<Task> allTasks;
    private Filters filters;
    private GoogleMap googleMap;
    private RecyclerView taskRecyclerView;

    /**
     * Recounts every status from allTasks. It always rewrites all seven labels, so a null or empty
     * list shows zeros instead of leaving old counts on screen.
     */
    private void updateTaskCounts() {
        int acceptedCount = 0;
        int arrivedCount = 0;
        int assignedCount = 0;
        int startedCount = 0;
        int completedCount = 0;
        int failedCount = 0;
        int canceledCount = 0;

        // Check if allTasks list is not empty
        if (allTasks != null && allTasks.size() > 0) {
            for (Task task : allTasks) {
                // Statuses not listed here add to no counter, so the seven counts can sum to less
                // than allTasks.size().
                switch (task.getTaskStatus()) {
                    case ASSIGNED:
                        assignedCount++;
                        break;
                    case STARTED:
                        startedCount++;
                        break;
                    case SUCCESSFUL:
                        completedCount++;
                        break;
                    case FAILED:
                        failedCount++;
                        break;
                    case ARRIVED:
                        arrivedCount++;
                        break;
                    // ACCEPTED and ACKNOWLEDGED share one counter and one label.
                    case ACCEPTED:
                    case ACKNOWLEDGED:
                        acceptedCount++;
                        break;
                    case CANCELED:
                        canceledCount++;
                        break;
                }
            }
        }

        // Update the TextViews with the counter values
        this.acceptedCount.setText(String.format(Locale.getDefault(), "%d", acceptedCount));
        this.arrivedCount.setText(String.format(Locale.getDefault(), "%d", arrivedCount));
        this.assignCount.setText(String.format(Locale.getDefault(), "%d", assignedCount));
        this.startedCount.setText(String.format(Locale.getDefault(), "%d", startedCount));
        this.successfulCount.setText(String.format(Locale.getDefault(), "%d", completedCount));
        this.failedCount.setText(String.format(Locale.getDefault(), "%d", failedCount));
        this.canceledCount.setText(String.format(Locale.getDefault(), "%d", canceledCount));
    }

    /**
     * Must run after the layout is set and before any method here touches these fields; until then
     * they are all null.
     */
    private void bindViews() {
        dateLabel = findViewById(R.id.tvDate);
        filterCountText = findViewById(R.id.tvHistoryHeader);
        authOverlay = findViewById(R.id.layout_travel_summary);
        statusText = findViewById(R.id.tvTasks);
        distanceCoveredLabel = findViewById(R.id.tvDistanceCovered);
        hoursLabel = findViewById(R.id.tvHours);
        filterPanel = findViewById(R.id.vTopColor);
        mapSwipeRefresh = findViewById(R.id.swipeRefreshNoTask);
        notesText = findViewById(R.id.tvTimeAndType);
        addressLabel = findViewById(R.id.tvAddress);
        pickupText = findViewById(R.id.tvTaskStatus);
        travelSummaryButton = findViewById(R.id.btnTravelSummary);
        progressPanel = findViewById(R.id.vSeparator);
        pickupDotImage = findViewById(R.id.imgDotPickup);
        headerText = findViewById(R.id.tvTutorialNewTask);
        emailText = findViewById(R.id.tvTutorialSwipe);
        dayLabel = findViewById(R.id.tvTutorialMenu);
        dateText = findViewById(R.id.tvTutorialTaskDetail);
        bottomTutorialLayout = findViewById(R.id.rlBottomTutorial);
        avatarImage = findViewById(R.id.imgTutorialNewTaskArrow);
        actionButton = findViewById(R.id.btnTutorialNewOrder);
        pathProgress = findViewById(R.id.pbtravelSummary);
        agentWalletText = findViewById(R.id.tvAgentWallet);
        bottomContainer1 = findViewById(R.id.llTutorialSlide);
        mapPanel = findViewById(R.id.rlTask);
        calendarLayout = findViewById(R.id.rlTutorialsParent);
        filterIcon = findViewById(R.id.imgTutorialMenu);
        filterIcon2 = findViewById(R.id.imgTutorialFilter);
        contentLayout2 = findViewById(R.id.llIndicators);
        bounceIconOne = findViewById(R.id.imgTutorialMenuArrow);
        bounceIconFour = findViewById(R.id.imgTutorialTaskArrow);
        bounceIconFive = findViewById(R.id.imgTutorialFilterArrow);
        arrowIcon2 = findViewById(R.id.imgTutorialCalendarArrow);
        backIcon = findViewById(R.id.imgTutorialSlideArrow);
        calendarTutorialText = findViewById(R.id.tvTutorialCalender);
        nameText = findViewById(R.id.tvTutorialFilter);
        dutyInfoView = findViewById(R.id.layout_fleet_status);
        backImage = findViewById(R.id.ivBack);
        mainSwipeRefresh = findViewById(R.id.swipeRefreshLayout);
        dimOverlayView = findViewById(R.id.layout_fleet_status_no_task);
        availableLayout = findViewById(R.id.llAvailable);
        caption2Text = findViewById(R.id.tvAvailable);
        arrowIcon = findViewById(R.id.imgBurgerButton);
        // The burger button and the new-order button start hidden as soon as they are bound.
        arrowIcon.setVisibility(View.GONE);
        bottomPanel = findViewById(R.id.layout_side_menu);
        onlineStatusText = findViewById(R.id.tvOnlineStatus);
        etaText = findViewById(R.id.tvNotificationsCount);
        emptyText = findViewById(R.id.tvSchedules);
        tutorialsNextText = findViewById(R.id.tvTutorialsNext);
        detailsPanel = findViewById(R.id.layout_map_view);
        bottomFrame = findViewById(R.id.frameNoTask);
        nextIcon = findViewById(R.id.imgSunFace);
        allClearLabel = findViewById(R.id.tvAllClear);
        durationText = findViewById(R.id.tvNoTaskMessage);
        listProgress = findViewById(R.id.progressBar);
        codeText = findViewById(R.id.tvFuguChatCount);
        availabilitySwitch = findViewById(R.id.vFleetStatus);
        breakSwitch = findViewById(R.id.switchFleetStatus);
        autoAssignSwitch = findViewById(R.id.switchFleetStatusNoTask);
        scrollView = findViewById(R.id.svFilter);
        searchEditText = findViewById(R.id.etSearch);
        clearKeywordLayout = findViewById(R.id.rlClearKeyword);
        applyButton = findViewById(R.id.btnApplyFilter);
        // Sorting and clear views are looked up here; updateSortingUi toggles clearSortingLayout.
        clearSortingLayout = findViewById(clearSortingId);
        filterContainer = findViewById(R.id.vSorting);
        filterArrowLayout = findViewById(R.id.rlSortingArrow);
        startedIcon = findViewById(R.id.imgTickStarted);
        etaText2 = findViewById(R.id.tvFilterStarted);
        startedCount = findViewById(R.id.tvStartedCount);
        arrivedIcon = findViewById(R.id.imgTickArrived);
        arrivedLabel = findViewById(R.id.tvFilterArrived);
        arrivedCount = findViewById(R.id.tvArrivedCount);
        successfulIcon = findViewById(R.id.imgTickSuccessful);
        captionText = findViewById(R.id.tvFilterSuccessful);
        successfulCount = findViewById(R.id.tvSuccessfulCount);
        acceptedIcon = findViewById(R.id.imgTickAccepted);
        acceptedLabel = findViewById(R.id.tvFilterAccepted);
        acceptedCount = findViewById(R.id.tvAcceptedCount);
        assignIcon = findViewById(R.id.imgTickAssign);
        assignLabel = findViewById(R.id.tvFilterAssigned);
        assignCount = findViewById(R.id.tvAssignedCount);
        distanceIcon = findViewById(R.id.imgTickDistance);
        distanceLabel = findViewById(R.id.tvSortingDistance);
        hintIconD = findViewById(R.id.imgSortingTime);
        timeLabel = findViewById(R.id.tvSortingTime);
        drawerLayout = findViewById(R.id.llFilter);
        dividerView = findViewById(R.id.vStatus);
        dropdownPanel = findViewById(R.id.rlStatusArrow);
        actionLayout = findViewById(R.id.llTemplateHeader);
        dialogLayout = findViewById(R.id.rlTemplateArrow);
        bottomHintLayout = findViewById(R.id.rlClearStatus);
        contentLayout = findViewById(R.id.llTemplateParent);
        clearTemplateLayout = findViewById(R.id.rlClearTemplate);
        failedIcon = findViewById(R.id.imgTickFailed);
        failedLabel = findViewById(R.id.tvFilterFailed);
        failedCount = findViewById(R.id.tvFailedCount);
        canceledFilterIcon = findViewById(R.id.imgTickCancelled);
        addressText = findViewById(R.id.tvFilterCancelled);
        canceledCount = findViewById(R.id.tvCancelledCount);
        emptyStateIcon = findViewById(R.id.imgNextTask);
        mapIcon = findViewById(R.id.imgPreviousTask);
        bottomSheetFrame = findViewById(R.id.frameBottomSheet);
        backButton = findViewById(R.id.rlSlide);
        photoImage = findViewById(R.id.imgSlide);
        taskRecyclerView = findViewById(R.id.recyclerview);
        distanceLabel2 = findViewById(R.id.tvDistanceLabel);
        addFab = findViewById(R.id.fabNavigation);
        currentLocationFab = findViewById(R.id.fabCurrentLocation);
        newOrderButton = findViewById(R.id.btnNewOrder);
        newOrderButton.setVisibility(View.GONE);
        badgeLabel = findViewById(R.id.tvDateTutorials);
        calendarView = findViewById(R.id.layout_calendar_view);
        calendarIcon = findViewById(R.id.ivCalendarOverlay);
        balanceText = findViewById(R.id.tvTotalTasksValue);
        dateTitleText = findViewById(R.id.tvPendingTasksValue);
        earningsText = findViewById(R.id.tvMonthYear);
        backLayout = findViewById(R.id.llBack);
        shimmerLayout = findViewById(R.id.shimmer_view_container);
    }


    /* update sorting options */
    private void updateSortingOption(boolean enabled, ImageView icon, TextView label, TextView countLabel) {
        icon.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
        label.setTextAppearance(this, enabled ? R.style.CustomTextAppearance_SemiBold : R.style.CustomTextAppearance_Light);
        if (countLabel != null) {
            countLabel.setTextAppearance(this, enabled ? R.style.CustomTextAppearance_SemiBold : R.style.CustomTextAppearance_Light);
        }
        applyButton.setVisibility(View.VISIBLE);
    }

    /* initialize calendar adapter for month grid */
    private void initCalendarAdapter() {
        calendarAdapter = new CalendarAdapter(this, dateInfoList);
        calendarGridView.setAdapter(calendarAdapter);
    }

    /* return true if task has any conditional custom field */
    private boolean hasEnabledCustomField(Task task) {
        if (task.hasFields()) {
            for (int i = 0; i < task.getFields().getCustomFieldList().size(); i++) {
                if (task.getFields().getCustomFieldList().get(i).isConditional())
                    return true;
            }
        }
        return false;
    }

    /* apply map style based on user preference */
    private void applyMapTheme() {
        if (googleMap != null) {
            // A stored style of 0 clears any custom style (setMapStyle(null) restores the default
            // look) and switches the overlay to dark icons and text. Any other value loads the raw
            // dark style and switches the overlay to white.
            if (appManager.getMapStyle(this) == 0) {
                googleMap.setMapStyle(null);
                filterPanel.setBackgroundResource(R.drawable.black_gradient);
                arrowIcon.setBackgroundResource(R.drawable.ic_dehaze_black_24dp);
                dateLabel.setTextColor(ContextCompat.getColor(this, R.color.black));
                combinedShapeImage.setImageResource(R.drawable.ic_combined_shape_black);
                dateLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_date_black, 0);
                filterCountText.setTextColor(ContextCompat.getColor(this, R.color.black));
                backImage.setBackgroundResource(R.drawable.ic_go_back_black);
            } else {
                googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.tkn_map_style_black));
                filterPanel.setBackgroundResource(R.drawable.white_gradient);
                combinedShapeImage.setImageResource(R.drawable.ic_combined_shape);
                dateLabel.setTextColor(ContextCompat.getColor(this, R.color.white));
                dateLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_date, 0);
                arrowIcon.setBackgroundResource(R.drawable.ic_dehaze_white_24dp);
                filterCountText.setTextColor(ContextCompat.getColor(this, R.color.white));
                backImage.setBackgroundResource(R.drawable.back);
            }
        }
    }

    /* update year/month header text */
    private void updateMonthYearLabel() {
        // calendarMonth is zero-based as GregorianCalendar expects: 0 gives January and 11 gives
        // December. The calendar is lenient, so month 12 of a year rolls over to January of the
        // next year.
        Date date = new GregorianCalendar(calendarYear, calendarMonth, 1).getTime();
        String formatted = new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(date);
        earningsText.setText(formatted);
    }

    /* search custom fields for matching text */
    private boolean matchesCustomFieldSearch(Task task, String query) {
        if (task.hasFields()) {
            for (CustomField field : task.getFields().getCustomFieldList()) {
                // getLabelText() is used without a null guard and without trim. The two data
                // strings go through nullToEmpty first and are also trimmed.
                if (field.getLabelText().toLowerCase().contains(query)
                        || Utils.nullToEmpty(field.getFleetDataString()).toLowerCase().trim().contains(query)
                        || Utils.nullToEmpty(field.getDataString()).toLowerCase().trim().contains(query))
                    return true;
            }
        }
        return false;
    }

    /* update sorting UI based on current filter */
    private void updateSortingUi() {
        if (filters != null) {

            // The sort code is read from filters.getLimit().
            Constants.TaskSortingFilter taskSortingFilter = Constants.TaskSortingFilter.getTaskFilterByCode(filters.getLimit());
            switch (taskSortingFilter) {
                case DEFAULT:
                    updateSortingOption(false, distanceIcon, distanceLabel, null);
                    updateSortingOption(false, hintIconD, timeLabel, null);
                    clearSortingLayout.setVisibility(View.GONE);
                    break;
                case TIME:
                    updateSortingOption(false, distanceIcon, distanceLabel, null);
                    updateSortingOption(true, hintIconD, timeLabel, null);
                    clearSortingLayout.setVisibility(View.VISIBLE);
                    break;
                case DISTANCE:
                    updateSortingOption(true, distanceIcon, distanceLabel, null);
                    updateSortingOption(false, hintIconD, timeLabel, null);
                    clearSortingLayout.setVisibility(View.VISIBLE);
                    break;
            }
        } else {
            updateSortingOption(false, distanceIcon, distanceLabel, null);
            updateSortingOption(false, hintIconD, timeLabel, null);
            clearSortingLayout.setVisibility(View.GONE);
        }
    }

    /* store offline update and pending action when offline */
    private boolean changeTaskStatus(int newStatus, Task task) {
        // A return of true means the change was recorded offline. false means nothing was stored,
        // so the caller must apply the status change another way.
        if (getAppManager().isOfflineMode(this)) {
            RealmOperations.updateTask(this, task);
            RealmOperations.insertPendingAction(this, task.getJobNumber(), newStatus, "");
            return true;
        }
        return false;
    }

}
