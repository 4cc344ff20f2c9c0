package obvalin.activities;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.facebook.shimmer.Shimmer;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import java.util.ArrayList;
import java.util.Locale;
import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Config;
import obvalin.appdata.Constants;
import obvalin.appdata.Dependencies;
import obvalin.appdata.Restring;
import obvalin.customview.DynamicSideMenuView;
import obvalin.dialog.TaskNotificationDialog;
import obvalin.listener.CalenderListener;
import obvalin.model.DynamicMenuOptions;
import obvalin.model.Filters;
import obvalin.model.FleetInfo;
import obvalin.model.NewTaskData;
import obvalin.model.Task;
import obvalin.plugin.LinearLayoutManagerWithSmoothScroller;
import obvalin.structure.BaseActivity;
import obvalin.utility.DateUtils;
import obvalin.utility.ImageUtils;
import obvalin.utility.Prefs;
import obvalin.utility.Utils;
import obvalin.utility.ViewUtils;

/**
 * Home screen with a map, a bottom-sheet task list, status filters, sorting and a side menu. The
 * activity itself handles map marker taps, clicks, switch changes and calendar picks.
 */
public class HomeActivity extends BaseActivity
        implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener, View.OnClickListener,
        TaskNotificationDialog.Listener, CompoundButton.OnCheckedChangeListener, CalenderListener {

    private TextView tvFilterFailed;
    private TextView tvFilterFailedCount;
    private View overlayView;
    private View llCalender;
    private FleetInfo fleetInfo;
    private TextView tvNoTaskMessage;
    private TextView tvFilterStarted;
    private View dimView;
    private NewTaskData newTaskData;
    private View shadowView;
    private SwitchCompat swDuty;
    private TextView amountText;
    private View llSorting;
    private SwitchCompat swBreak;
    private TextView tvFilterHeader;
    private View bottomSheetHeader;
    private SwitchCompat swAutoAssign;
    private TextView nameText;
    private RelativeLayout bottomTutorialLayout;
    private SwipeRefreshLayout mainSwipeRefresh;
    private RelativeLayout rlClearTemplates;
    private TextView emailText;
    private RelativeLayout rlCalenderLayout;
    private TextView dateText;
    private RelativeLayout rlClearSearch;
    private TextView captionText;
    private RelativeLayout rlTutorialFilter;
    private RelativeLayout rlTutorialSwipe;
    private RelativeLayout rlTutorialDetails;
    private ShimmerFrameLayout shimmerLayout;
    private RelativeLayout rlClearSorting;
    private Filters filters;
    private RelativeLayout barSlideUp;
    private EditText etSearchField;
    private ImageUtils imageUtils;
    private TextView tvTaskCount;
    private LinearLayout actionLayout;
    private TextView tvDate;
    private SwipeRefreshLayout mapSwipeRefresh;
    private TextView tvSheetDate;
    private LinearLayout llBack;
    private Button actionButton;
    private Button btnTravelSummery;
    private TextView easExitText;
    private Button btnApply;
    private Button btnAddTask;
    private ImageView imgFilterAssign;
    private Button actionButton2;
    private TextView tvSubDate;
    private ImageView imgFilterAccepted;
    private TextView captionText1;
    private ImageView imgFilterStarted;
    private ProgressBar llProgress;
    private ImageView imgFilterArrived;
    private ImageView imgFilterSuccessful;
    private String currentDate;
    private ImageView imgFilterCancelled;
    private String lastDate;
    private ImageView imgFilterFailed;
    private ImageView imgFilterIcon;
    private Button btnCreateTask;
    private int mapStyle;
    private LinearLayout llCreateTaskOption;
    private ImageView imgCalender;
    private ImageView imgProfile;
    private CoordinatorLayout.LayoutParams fabLayoutParams;
    private TextView tvProfileName;
    private CoordinatorLayout.LayoutParams fabLayoutParams2;
    private TextView tvProfileDetail;
    private ImageView bounceIconOne;
    private TextView tvProfileStatus;
    private TextView tvNotifications;
    private FloatingActionButton fabBottomEnd;
    private TextView tvFilterAssign;
    private FloatingActionButton fabCallCurrentLocation;
    private TextView tvFilterAssignCount;
    private ImageView bounceIconFive;
    private TextView tvFilterAccepted;
    ImageView imgStatusIndicator;
    private TextView tvFilterAcceptedCount;
    private AppManager appManager;
    private boolean isLoginInProgress;
    private TextView tvFilterEta;
    private ImageView imgSlideUpDown;
    private FloatingActionButton createTaskFAB;
    private TextView tvFilterArrived;
    private BottomSheetBehavior bottomSheetBehavior;
    private LinearLayout llCreateTask;
    private TextView tvFilterArrivedCount;
    private TextView tvFilterSuccessful;
    private ImageView imgNewTask;
    private ArrayList<Task> taskList;
    private TextView tvFilterSuccessfulCount;
    private ImageView imgMapType;
    private RecyclerView recyclerViewTasks;
    private TextView tvFilterCanelledCount;
    private ImageView imgMenu;
    private TextView tvFilterCancelled;
    private View tutorialOverlayView;
    // Tag String for Logging
    private final String TAG = HomeActivity.class.getName();
    private final int clearSortingViewId = R.id.rlClearSorting;
    /**
     * This stays FALSE until extras mark the screen as opened from the side menu.
     */
    private Boolean openedFromSideMenu = Boolean.FALSE;

    /**
     * Setup all ui widgets, prepare fields, set listeners etc
     */
    private void setupScreen() {

        // Many fields used below, such as captionText, actionButton2 and etSearchField, are
        // dereferenced without being looked up here, so they must already be bound before this
        // runs.
        appManager = getAppManager();
        mapStyle = 0;
        // Prepare ImageUtils
        imageUtils = new ImageUtils(this);
        // Get fleet info from previous screen, if passed
        try {
            fleetInfo = getIntent().getExtras().getParcelable(FleetInfo.class.getName());
            appManager.setFleetInfo(fleetInfo);
        }
        catch (Exception e) {
            // This fallback runs only when reading or storing the extras throws, for example when
            // there are no extras at all. If the parcel was read before setFleetInfo threw, that
            // read value is kept.
            if (fleetInfo == null) {
                fleetInfo = appManager.getFleetInfo();
            }
        }

        TextView tvTasks = findViewById(R.id.tvTasksLabel);
        LinearLayout llDynamicOptions = findViewById(R.id.llDynamicMenuOptions);
        TextView tvTasksCompleted = findViewById(R.id.tvTasksCompleted);
        // In the default language, captions are built around the configurable task term plus the
        // plural suffix word. Other languages use a whole translated string instead.
        String captionCompletedTasks = appManager.isDefaultLanguage(this) ? (getAppManager().getTaskTerm(this) + Restring.getTranslatedString(this, R.string.s_word) + " " +
                Restring.getTranslatedString(this, R.string.completed)) : Restring.getTranslatedString(this, R.string.task_completed);
        tvTasksCompleted.setText(captionCompletedTasks);
        String captionYourTasks = appManager.isDefaultLanguage(this) ? getAppManager().getTaskTerm(this) + Restring.getTranslatedString(this, R.string.s_word) : Restring.getTranslatedString(this, R.string.tasks);
        tvTasks.setText(captionYourTasks);
        TextView tvFuguChat = findViewById(R.id.tvFuguChat);
        String captionNewTaskMessage = getAppManager().isDefaultLanguage(this) ?
                Restring.getTranslatedString(this, R.string.you_can_get_your) + "\n" + Restring.getTranslatedString(this, R.string.new_text) + " " +
                        getAppManager().getTaskTerm(this).toLowerCase(new Locale(appManager.getLanguage(this))) + " " + Restring.getTranslatedString(this, R.string.from_here) :
                Restring.getTranslatedString(this, R.string.tutorial_new_task);
        captionText.setText(captionNewTaskMessage);
        String captionNewTask = getAppManager().isDefaultLanguage(this) ?
                Restring.getTranslatedString(this, R.string.one_new) + " " + getAppManager().getTaskTerm(this) :
                Restring.getTranslatedString(this, R.string.one_new_task_text);
        actionButton2.setText(captionNewTask);
        // In RTL layouts the tutorial arrows are swapped to point the mirrored way.
        if (ViewUtils.isRtl(this)) {
            bounceIconFive.setImageResource(R.mipmap.ic_tkn_left_arrow_tutorial);
            bounceIconOne.setImageResource(R.mipmap.ic_tkn_right_arrow);
        }
        String captionYouCanFilter = getAppManager().isDefaultLanguage(this) ?
                Restring.getTranslatedString(this, R.string.you_can_filter_your)
                        + " " + getAppManager().getTaskTerm(this).toLowerCase(new Locale(AppManager.getInstance().getLanguage(this)))
                        + Restring.getTranslatedString(this, R.string.s_word) + " " + Restring.getTranslatedString(this, R.string.from_here) :
                Restring.getTranslatedString(this, R.string.tutorial_message_filter);
        nameText.setText(captionYouCanFilter);
        String captionYouCanSwipeDown = getAppManager().isDefaultLanguage(this) ?
                Restring.getTranslatedString(this, R.string.you_can_swipe_down_the)
                        + " " + getAppManager().getTaskTerm(this).toLowerCase(new Locale(AppManager.getInstance().getLanguage(this)))
                        + Restring.getTranslatedString(this, R.string.s_word) + " " + Restring.getTranslatedString(this,
                                R.string.lists_from_here_to_see_a_bigger_map) :
                Restring.getTranslatedString(this, R.string.tutorial_message_swipe_down);
        emailText.setText(captionYouCanSwipeDown);
        String captionSeeDetails = getAppManager().isDefaultLanguage(this) ?
                Restring.getTranslatedString(this, R.string.to_see_the_details_of_a)
                        + " " + getAppManager().getTaskTerm(this).toLowerCase(new Locale(AppManager.getInstance().getLanguage(this)))
                        + ",\n" + Restring.getTranslatedString(this, R.string.simply_tap_on_it) :
                Restring.getTranslatedString(this, R.string.tutorial_Task_details);
        dateText.setText(captionSeeDetails);

        llCreateTask = findViewById(R.id.createTaskLL);
        createTaskFAB = findViewById(R.id.createTaskFAB);
        createTaskFAB.setContentDescription(captionSeeDetails);
        LinearLayout llHistory = findViewById(R.id.llHistory);

        // Null fleet info hides history. The same applies to the wallet, scan, earnings,
        // create-task and payment-details options below.
        llHistory.setVisibility(fleetInfo != null && fleetInfo.isHistoryEnabled() ? View.VISIBLE : View.GONE);

        String captionNoTask = getAppManager().isDefaultLanguage(this) ?
                Restring.getTranslatedString(this, R.string.looks_like_you_have_no)
                        + " " + getAppManager().getTaskTerm(this).toLowerCase()
                        + Restring.getTranslatedString(this, R.string.s_word).toLowerCase() + " " +
                        Restring.getTranslatedString(this, R.string.for_this_day) :
                Restring.getTranslatedString(this, R.string.no_task_message);
        tvNoTaskMessage.setText(captionNoTask);

        View llAgentWallet = findViewById(R.id.llAgentWallet);
        llAgentWallet.setVisibility(fleetInfo != null && fleetInfo.isAgentWalletEnabled() ? View.VISIBLE : View.GONE);
        // With fleet info present, the wallet caption uses the configured label. Otherwise it
        // falls back to the generic agent wallet text.
        if (fleetInfo != null) {
            captionText1.setText(fleetInfo.getWalletLabel(this) + " " + Restring.getTranslatedString(this, R.string.wallet));
        }
        else {
            captionText1.setText(Restring.getTranslatedString(this, R.string.agent_wallet));
        }

        TextView tvFilterTaskBy = findViewById(R.id.tvFilterTaskBy);
        String captionFilterMessage = getAppManager().isDefaultLanguage(this) ?
                Restring.getTranslatedString(this, R.string.filter_text) + " " +
                        getAppManager().getTaskTerm(this).toUpperCase() + " " + Restring.getTranslatedString(this, R.string.by_text) :
                Restring.getTranslatedString(this, R.string.filter_task_by);
        tvFilterTaskBy.setText(captionFilterMessage);
        updateNotificationBadge();
        TextView tvSettings = findViewById(R.id.tvSettings);
        // Debug builds show the app name as text in place of the logo.
        if (Config.debugEnabled) {
            ((ImageView) findViewById(R.id.imgInAppLogo)).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.tvAppName)).setVisibility(View.VISIBLE);
        }
        TextView tvTutorial = findViewById(R.id.tvTutorialSideMenu);
        TextView tvSupport = findViewById(R.id.tvSupport);
        LinearLayout llEarnings = findViewById(R.id.llEarnings);
        RelativeLayout llFuguChat = findViewById(R.id.llFuguChat);
        btnCreateTask = findViewById(R.id.btnCreateTaskSideMenu);
        String captionCreateTas = getAppManager().isDefaultLanguage(this) ? (Restring.getTranslatedString(this, R.string.create_task) + " " +
                getAppManager().getTaskTerm(this).toLowerCase(new Locale(AppManager.getInstance().getLanguage(this)))) :
                Restring.getTranslatedString(this, R.string.create_task_text);
        btnCreateTask.setText(captionCreateTas);
        Button btnScanTasks = findViewById(R.id.btnScanTasks);
        updateAccessVisibility();
        // These options are only ever made visible here, never hidden, so their hidden state comes
        // from the layout.
        if (fleetInfo != null && fleetInfo.isScanTasksEnabled()) {
            btnScanTasks.setVisibility(View.VISIBLE);
        }
        if (fleetInfo != null && fleetInfo.isEarningsEnabled()) {
            llEarnings.setVisibility(View.VISIBLE);
        }
        // Create-task needs both the company setting and the agent's permission. When either is
        // off, the option keeps its layout visibility.
        if (fleetInfo != null && fleetInfo.isTaskCreationEnabled() && fleetInfo.hasCreateTaskPermission()) {
            llCreateTaskOption.setVisibility(View.VISIBLE);
        }
        // Chat and the exit text are always hidden on this screen, whatever the fleet info says.
        llFuguChat.setVisibility(View.GONE);
        easExitText.setVisibility(View.GONE);

        // The break and auto-assign listeners are attached after the switch states are set, so
        // setting those states cannot reach onCheckedChanged.
        updateSwitchStates();
        swBreak.setOnCheckedChangeListener(this);
        swAutoAssign.setOnCheckedChangeListener(this);
        llProgress.setVisibility(View.INVISIBLE);
        LinearLayout llFilterIcon = findViewById(R.id.llFilterIcon);
        imgFilterIcon = findViewById(R.id.imgFilterIcon);
        LinearLayout llCloseFilters = findViewById(R.id.llCloseFilters);
        etSearchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace-only input counts as empty, so spaces alone never show the clear or
                // apply buttons.
                if (s.toString().trim().length() > 0) {
                    rlClearSearch.setVisibility(View.VISIBLE);
                    btnApply.setVisibility(View.VISIBLE);
                }
                else {
                    rlClearSearch.setVisibility(View.GONE);
                    // Only the clear icon is hidden here. btnApply is not hidden directly.
                    hideClearButtonIfPanelsHidden();
                }
            }
        });
        LinearLayout llStatusBar = findViewById(R.id.llStatusBar);
        LinearLayout llSortingBar = findViewById(R.id.llSortingBar);
        LinearLayout rlSortingTime = findViewById(R.id.rlSortingTime);
        LinearLayout rlSortingDistance = findViewById(R.id.rlSortingDistance);
        RelativeLayout rlFilterAssign = findViewById(R.id.rlFilterAssign);
        updateSortingOption(false, imgFilterAssign, tvFilterAssign, tvFilterAssignCount);
        RelativeLayout rlFilterAccepted = findViewById(R.id.rlFilterAccepted);
        updateSortingOption(false, imgFilterAccepted, tvFilterAccepted, tvFilterAcceptedCount);
        RelativeLayout rlFilterStarted = findViewById(R.id.rlFilterStarted);
        updateSortingOption(false, imgFilterStarted, tvFilterEta, tvFilterStarted);
        RelativeLayout rlFilterArrived = findViewById(R.id.rlFilterArrived);
        updateSortingOption(false, imgFilterArrived, tvFilterArrived, tvFilterArrivedCount);
        RelativeLayout rlFilterSuccessful = findViewById(R.id.rlFilterSuccessful);
        updateSortingOption(false, imgFilterSuccessful, tvFilterSuccessful, tvFilterSuccessfulCount);
        RelativeLayout rlFilterFailed = findViewById(R.id.rlFilterFailed);
        updateSortingOption(false, imgFilterFailed, tvFilterFailed, tvFilterFailedCount);
        RelativeLayout rlFilterCancelled = findViewById(R.id.rlFilterCancelled);
        updateSortingOption(false, imgFilterCancelled, tvFilterCancelled, tvFilterCanelledCount);

        // Setup recycler view
        recyclerViewTasks.setLayoutManager(new LinearLayoutManagerWithSmoothScroller(this));
        // The header must sit exactly two levels below a FrameLayout that carries the bottom sheet
        // behavior. BottomSheetBehavior.from throws if that view has no such behavior.
        bottomSheetBehavior = BottomSheetBehavior.from((FrameLayout) bottomSheetHeader.getParent().getParent());
        // "dd" always gives two digits, e.g. "05" on the fifth day of the month.
        String strDay = DateUtils.getInstance().formatPattern("dd", Dependencies.getLocale(this));
        ((TextView) findViewById(R.id.tvTodayDate)).setText(strDay);
        LinearLayout llToday = findViewById(R.id.llToday);
        int height = getResources().getDisplayMetrics().heightPixels;
        if (bottomSheetBehavior != null) {
            bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(@NonNull View bottomSheet, int newState) {
                    // React to state change
                    adjustLayoutForSheetState(newState);
                    updateFabForSheetState(newState);

                }

                @Override
                public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                    // React to dragging events
                    imgSlideUpDown.setRotationX(-slideOffset * 180);
                }
            });
        }
        mainSwipeRefresh.setOnRefreshListener(() -> refreshTasksIfDue());
        mapSwipeRefresh.setOnRefreshListener(() -> refreshTasksOnSwipe());
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        // 180 shows the same flipped arrow that onSlide gives at a full slide (-1 × 180 = -180),
        // so the arrow matches the expanded sheet before any drag happens.
        imgSlideUpDown.setRotationX(180);

        fabLayoutParams = new CoordinatorLayout.LayoutParams(
                CoordinatorLayout.LayoutParams.WRAP_CONTENT,
                CoordinatorLayout.LayoutParams.WRAP_CONTENT
        );
        // setMargins sets left and right only. The end margin is set again so the 28dp gap stays
        // on the end side in RTL layouts. The 82dp bottom margin lifts the button above the bottom
        // edge.
        fabLayoutParams.setMargins(Utils.dpToPx(this, 28), 0, Utils.dpToPx(this, 28), Utils.dpToPx(this, 82));
        fabLayoutParams.setMarginEnd(Utils.dpToPx(this, 28));
        // Set gravity to BOTTOM | END
        fabLayoutParams.gravity = Gravity.BOTTOM | Gravity.END;
        // Apply the LayoutParams to the FAB
        fabBottomEnd.setLayoutParams(fabLayoutParams);

        fabLayoutParams2 = new CoordinatorLayout.LayoutParams(
                CoordinatorLayout.LayoutParams.WRAP_CONTENT,
                CoordinatorLayout.LayoutParams.WRAP_CONTENT
        );
        // The start margin is set again for the same RTL reason. This button sits higher, with a
        // 120dp bottom margin.
        fabLayoutParams2.setMargins(Utils.dpToPx(this, 28), 0, 0, Utils.dpToPx(this, 120));
        fabLayoutParams2.setMarginStart(Utils.dpToPx(this, 28));
        // Set gravity to BOTTOM | START
        fabLayoutParams2.gravity = Gravity.BOTTOM | Gravity.START;
        // Apply the LayoutParams to the FAB
        fabCallCurrentLocation.setLayoutParams(fabLayoutParams2);
        fabCallCurrentLocation.hide();
        fabBottomEnd.hide();
        llCalender.setVisibility(View.GONE);
        imgCalender.setVisibility(View.GONE);

        // The shimmer does not start by itself. Once started, it loops every 1000 ms with no pause
        // and restarts from the beginning each cycle until it is stopped.
        shimmerLayout.setShimmer(new Shimmer.AlphaHighlightBuilder().setAutoStart(false)
                .setDuration(1000)
                .setRepeatCount(ValueAnimator.INFINITE)
                .setRepeatDelay(0)
                .setRepeatMode(ValueAnimator.RESTART)
        // With a base alpha of 0.1, the content behind the shimmer stays only faintly visible.
                .setBaseAlpha(0.1f).build());
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The field takes the extra's value here. A missing key reads as false, so the else
            // branch below runs.
            if ((openedFromSideMenu = bundle.getBoolean("opened_from_home_side_menu"))) {
                findViewById(R.id.llBurgerButton).setVisibility(View.GONE);
                llBack.setVisibility(View.GONE);
                // currentDate is assigned only on this path. It is null when the extra is missing.
                currentDate = bundle.getString("selected_date");
                Utils.setVisibilityAll(View.GONE, rlFilterAssign, rlFilterAccepted,
                        rlFilterStarted, rlFilterArrived);
                Utils.setVisibilityAll(View.VISIBLE, rlFilterCancelled, rlFilterCancelled, rlFilterSuccessful);
                createTaskFAB.hide();
            }
            else {
                // The normal home view shows only the pending-state filters: assigned, accepted,
                // started and arrived.
                Utils.setVisibilityAll(View.GONE, rlFilterCancelled, rlFilterFailed, rlFilterSuccessful);
                Utils.setVisibilityAll(View.VISIBLE, rlFilterAssign, rlFilterAccepted, rlFilterStarted, rlFilterArrived);
                tvDate.setTextSize(18);
                ViewUtils.setPaddingDp(tvDate, 16, 16, 16, 16);
                tvSubDate.setVisibility(View.GONE);
                findViewById(R.id.llBurgerButton).setVisibility(View.GONE);
            }
        }
        else {
            // With no extras, the field keeps the value it already holds. On a fresh instance that
            // is FALSE.
            if (openedFromSideMenu) {
                findViewById(R.id.llBurgerButton).setVisibility(View.GONE);
                llBack.setVisibility(View.GONE);
                // In history mode the date uses a smaller, unpadded text with a "history" subtitle
                // below it. The pending-state filters are hidden and the finished-state filters
                // are shown.
                tvDate.setTextSize(14);
                ViewUtils.setPaddingDp(tvDate, 0, 0, 0, 0);
                Utils.setVisibilityAll(View.GONE, rlFilterAssign, rlFilterAccepted,
                        rlFilterStarted, rlFilterArrived);
                Utils.setVisibilityAll(View.VISIBLE, rlFilterCancelled, rlFilterCancelled, rlFilterSuccessful);
                tvSubDate.setVisibility(View.VISIBLE);
                tvSubDate.setText(getString(R.string.history));
                createTaskFAB.hide();
            }
            else {
                tvDate.setTextSize(18);
                // Padding is applied only when none is present, so padding set earlier is kept
                // rather than added again.
                if (tvDate.getPaddingTop() == 0) {
                    ViewUtils.setPaddingDp(tvDate, 16, 16, 16, 16);
                }
                tvSubDate.setVisibility(View.GONE);
                findViewById(R.id.llBurgerButton).setVisibility(View.GONE);
            }
        }
        // The duty switch gets its listener only after its initial state is set, so setting that
        // state cannot reach onCheckedChanged.
        setDutyStatus(AppManager.getInstance().isFleetOnline(this));
        swDuty.setOnCheckedChangeListener(this);
        btnAddTask = findViewById(R.id.btnViewTasks);
        if (fleetInfo != null && fleetInfo.isPaymentDetailsEnabled()) {
            TextView tvPaymentDetails = findViewById(R.id.tvPaymentDetails);
            Utils.setVisibilityAll(View.VISIBLE, tvPaymentDetails, findViewById(R.id.vPaymentDetails));
            tvPaymentDetails.setOnClickListener(this);
        }
        TextView tvTutorialSkip = findViewById(R.id.tvTutorialSkip);
        String captionViewTasks = getAppManager().isDefaultLanguage(this) ?
                (Restring.getTranslatedString(this, R.string.view_text) + " " +
                        getAppManager().getTaskTerm(this)
                        + Restring.getTranslatedString(this, R.string.s_word)) : Restring.getTranslatedString(this,
                        R.string.view_tasks);
        btnAddTask.setText(captionViewTasks);

        // Taps on every view listed here are handled by this activity's onClick.
        Utils.setOnClickListeners(this, imgNewTask,
                imgMapType, fabBottomEnd, actionButton, llFilterIcon,
                llCloseFilters, llStatusBar,
                llSortingBar, actionLayout, bottomSheetHeader, findViewById(R.id.llBurgerButton), findViewById(R.id.llCloseMenu),
                findViewById(R.id.llProfile), findViewById(R.id.rlNotifications),
                tvNotifications, tvSettings, tvTutorial, llEarnings, llFuguChat, tvSupport,
                btnCreateTask, btnScanTasks, findViewById(R.id.llCloseCalender),
                btnAddTask, llToday, imgCalender, rlFilterAssign,
                rlFilterAccepted, rlFilterArrived, rlFilterStarted, rlFilterSuccessful,
                rlFilterCancelled, rlFilterFailed, rlSortingDistance,
                rlSortingTime, btnApply, bottomTutorialLayout, rlClearSorting,
                rlClearTemplates, rlCalenderLayout, amountText, fabCallCurrentLocation,
                rlClearSearch, barSlideUp, tvTutorialSkip, btnTravelSummery, llHistory, llBack,
                findViewById(R.id.llDate), captionText1, llCreateTaskOption,
                createTaskFAB);

        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.google_map)).getMapAsync(this);
        // filters is read here and may be reset to default sorting before the status and sorting
        // UI below is built from the same saved state.
        filters = Dependencies.getHomeFilters(this);


        // When sorting is disabled, the stored sort code is forced back to DEFAULT and the sorting
        // controls are hidden. The filters are saved only when the code actually changed.
        if (getFleetInfo() != null && getFleetInfo().isSortingDisabled()) {
            if (filters != null) {
                // The sort choice is kept in the limit field of Filters.
                int currentSorting = filters.getLimit();
                int enableTaskListFilterCode = Constants.TaskSortingFilter.DEFAULT.code;
                if (currentSorting != enableTaskListFilterCode) {
                    filters.setLimit(enableTaskListFilterCode);
                    Dependencies.saveHomeFilters(this, filters);
                }
            }
            Utils.setVisibilityAll(View.GONE, llSorting, llSortingBar, findViewById(R.id.vSortingDivider));
        }

        loadTemplates();
        applyStatusFilters();
        updateSortingUi();
        initViews();
        newTaskData = new NewTaskData();
        // currentDate is whatever the field holds at this point, which is the side-menu extra or,
        // on a fresh instance otherwise, null.
        fetchTasksForDate(currentDate, false, true);
        enableSwipeNavigation();
        // A missing key reads as true, so the flag is written false once and later runs skip the
        // write.
        if (Prefs.getInstance(this).getBoolean("FIRST_LOGIN", true)) {
            Prefs.getInstance(this).putBoolean("FIRST_LOGIN", false);
        }
        if (fleetInfo != null && fleetInfo.hasDynamicMenuOptions()) {
            // One side-menu view is added per option, in list order, after the fixed menu entries
            // already in the layout.
            for (DynamicMenuOptions mData : fleetInfo.getDynamicMenuOptions()) {
                View dynamicMenu = new DynamicSideMenuView(this).bind(mData);
                llDynamicOptions.addView(dynamicMenu);
            }
        }

        // Force mode is on only with fleet info present and flagged. Null fleet info turns it off.
        Config.forceMode = fleetInfo == null || !fleetInfo.isForceMode() ? false : true;

        // The pending setup starts only when setup is required and not yet completed.
        if (fleetInfo != null && fleetInfo.isSetupRequired() && !fleetInfo.isSetupCompleted()) {
            startPendingSetup();
        }
        setLocalizedTexts();
        isLoginInProgress = false;
        onResume();
    }

    private void updateDateTexts(String date) {
        // The date is given without a time part, and midnight is appended so it parses together
        // with a time. The output is month name plus two-digit day, e.g. "March 05" in an English
        // locale.
        String formatDateString = DateUtils.getInstance().parseAndFormat(date + " 00:00:00", "MMMM dd", Dependencies.getLocale(this), this);
        tvDate.setText(formatDateString);
        tvSheetDate.setText(formatDateString);
    }

}
