package obvalin.activities;

import android.Manifest;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.zxing.integration.android.IntentIntegrator;
import java.util.ArrayList;
import java.util.Locale;

import obvalin.adapter.CalendarAdapter;
import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Constants;
import obvalin.appdata.Keys;
import obvalin.appdata.Restring;
import obvalin.database.NotificationOperations;
import obvalin.dialog.TaskNotificationDialog;
import obvalin.listener.CalenderListener;
import obvalin.location.LocationUtils;
import obvalin.model.Filters;
import obvalin.model.FleetInfo;
import obvalin.model.Task;
import obvalin.model.Template;
import obvalin.structure.BaseActivity;
import obvalin.utility.Log;
import obvalin.utility.NetworkUtils;
import obvalin.utility.Transition;
import obvalin.utility.Utils;

/**
 * Home screen holding the task map, the task list in a bottom sheet, filter and sorting panels,
 * the calendar and the side menu. The value of openedFromSideMenu decides whether onCreate runs
 * initHomeMode or initSideMenuMode, and several clicks below behave differently in the two modes.
 */
public class HomeActivity extends BaseActivity implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener,
        View.OnClickListener, TaskNotificationDialog.Listener,
        CompoundButton.OnCheckedChangeListener, CalenderListener {

    private TextView failedLabel;
    private Marker selectedMarker;
    private TextView failedCount;
    private View bottomPanel;
    private Task selectedTask;
    private FleetInfo fleetInfo;
    private TextView startedCount;
    private TextView etaText;
    private View authOverlay;
    private RelativeLayout bottomHintLayout;
    private TextView infoText;
    private CalendarAdapter calendarAdapter;
    private RelativeLayout clearSortingLayout;
    private Filters filters;
    private EditText searchEditText;
    private ArrayList<Template> templates;
    private ScrollView scrollView;
    private TextView timeLabel;
    private LinearLayout contentLayout;
    private TextView distanceLabel;
    private ArrayList<Task> taskList;
    private Button applyButton;
    private ImageView assignIcon;
    private ImageView acceptedIcon;
    private ImageView startedIcon;
    private ImageView arrivedIcon;
    private ImageView successfulIcon;
    /**
     * Date whose tasks are currently shown. The View Tasks button copies currentDate2 into it, and
     * only this date is written in onSaveInstanceState.
     */
    private String currentDate;
    private ImageView canceledFilterIcon;
    /**
     * Date picked in the calendar but not necessarily applied yet. It becomes currentDate only
     * through the View Tasks button, and it is the date passed to FreeLancerTaskActivity.
     */
    private String currentDate2;
    private ImageView failedIcon;
    /**
     * Index into taskList of the selected task. Next and previous change it by one, and a marker
     * tap sets it to the matched task's index. It is not bounded in this class.
     */
    private int scrollOffset;
    private ImageView headerIcon;
    private FrameLayout bottomSheetFrame;
    private TextView assignLabel;
    /**
     * When set, the next onResume (outside login) clears the flag and posts a single delayed
     * refresh.
     */
    private boolean isReceiverPending;
    private TextView assignCount;
    private TextView acceptedLabel;
    private TextView acceptedCount;
    private AppManager appManager;
    private boolean isLoginInProgress;
    private TextView etaText2;
    private TextView arrivedLabel;
    private ImageView hintIconD;
    private BottomSheetBehavior bottomSheetBehavior;
    private TextView arrivedCount;
    private ImageView distanceIcon;
    private GoogleMap googleMap;
    private TextView captionText;
    private ArrayList<Task> allTasks;
    private TextView successfulCount;
    private TextView canceledCount;
    private TextView addressText;
    private final String logTag = HomeActivity.class.getName();
    private final int clearSortingId = R.id.rlClearSorting;
    private int tutorialStep = 0;
    private Boolean openedFromSideMenu = Boolean.FALSE;
    /**
     * Created on the thread that builds the activity, so posted runnables run on the UI thread.
     */
    private Handler handler = new Handler();
    /**
     * Milliseconds. onResume waits half of it, so 1000 gives a 500 ms delay before the refresh.
     */
    private int refreshDelay = 1000;
    // Reloads the tasks of the shown date, or of the selected date when none is shown
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            fetchTasksForDate(currentDate != null ? currentDate : currentDate2, false, false);
        }
    };

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.llAvailable) {
            Bundle bundle = new Bundle();
            bundle.putString("selected_date", currentDate2);
            // Request code 553. The picked calendar date is passed, not the shown one.
            Transition.transitForResult(this, FreeLancerTaskActivity.class, 553, bundle);
        } else if (id == R.id.llBack) {
            // In side-menu mode back goes through onBackPressed. Otherwise it uses
            // Transition.transitBack.
            if (openedFromSideMenu)
                onBackPressed();
            else
            Transition.transitBack(this);
        } else if (id == R.id.imgNextTask) {
            if (!Utils.isClickAllowed())
                return;
            scrollOffset++;
            selectTaskPosition(true);
        } else if (id == R.id.imgPreviousTask) {
            if (!Utils.isClickAllowed())
                return;
            scrollOffset--;
            selectTaskPosition(true);
        } else if (id == R.id.fabNavigation) {
            if (!Utils.isClickAllowed())
                return;
            if (selectedTask != null && selectedTask.getLatLng() != null) {
                Utils.navigateToLocation(this, selectedTask.getLatLng());
            } else {
                Utils.showSnackbar(this, Restring.getTranslatedString(this, R.string.no_location_found), Toast.LENGTH_SHORT);
            }
        } else if (id == R.id.btnNewOrder) {
            if (!Utils.isClickAllowed())
                return;
            // Clears any earlier new-task data so NewTaskActivity starts empty. Request code 540.
            appManager.setNewTaskData(null);
            Intent intent = new Intent(this, NewTaskActivity.class);
            intent.putExtra("is_from_home", true);
            intent.putExtra("on_button_click", true);
            startActivityForResult(intent, 540);
            overridePendingTransition(R.anim.tkn_slide_in_up, R.anim.tkn_stay);

        } else if (id == R.id.llFilterIcon) {
            // The panel is opened first, then its status, sorting and template views are synced
            // from the current filters. The apply button stays hidden at this point.
            toggleFilter(true);
            applyStatusFilters();
            updateSortingUi();
            renderTemplates();
            applyButton.setVisibility(View.GONE);
        } else if (id == R.id.llFilter || id == R.id.llCloseFilters) {
            resetFilters();
        } else if (id == R.id.llStatusBar) {
            toggleFilterPanel2();
        } else if (id == R.id.llSortingBar) {
            toggleFilterPanel();
        } else if (id == R.id.llTemplateHeader) {
            toggleTemplateFilter();
        } else if (id == R.id.rlSlide) {
            toggleBottomSheet();
        } else if (id == R.id.llBurgerButton) {
            hideBottomSheetPanel();
        } else if (id == R.id.llCloseMenu) {
            closeSideMenu();
        } else if (id == R.id.llProfile) {
            openProfile();
        } else if (id == R.id.tvSupport) {
            if (!Utils.isClickAllowed())
                return;
            requestSupportEmail();
        } else if (id == R.id.tvTutorialSideMenu) {
            startSideMenuTutorial();
        } else if (id == R.id.llEarnings) {
            openEarnings();
        } else if (id == R.id.llFuguChat) {
            if (!Utils.isClickAllowed())
                return;
            resetBottomSheetPeek();
        } else if (id == R.id.tvSettings) {
            if (!Utils.isClickAllowed())
                return;
            openSettings();
        } else if (id == R.id.tvSchedules) {
            if (!Utils.isClickAllowed())
                return;
            AppManager.getInstance().logAnalyticsEvent("hamburger_schedule");
            Bundle bundleSchedule = new Bundle();
            bundleSchedule.putParcelable(FleetInfo.class.getName(), fleetInfo);
            Transition.transitForResult(HomeActivity.this, ScheduleActivity.class, 529, null);
        } else if (id == R.id.btnCreateTaskSideMenu) {
            if (!Utils.isClickAllowed())
                return;
            openCreateTask();
        } else if (id == R.id.btnScanTasks) {
            if (!Utils.isClickAllowed())
                return;
            IntentIntegrator qrScan = new IntentIntegrator(this);
            qrScan.setBeepEnabled(false);
            qrScan.setCaptureActivity(CustomScannerActivity.class);
            qrScan.initiateScan();
        } else if (id == R.id.rlNotifications) {
            if (!Utils.isClickAllowed())
                return;

            // Notifications need a connection. Without one, a snackbar is shown and nothing opens.
            if (!NetworkUtils.isConnected(this)) {
                Utils.showSnackbar(this, Restring.getTranslatedString(this, R.string.not_connected_to_internet_text), Toast.LENGTH_SHORT);
                return;
            }
            openNotifications();
        } else if (id == R.id.llDate) {

            if (!NetworkUtils.isConnected(this)) {
                Utils.showSnackbar(this, Restring.getTranslatedString(this, R.string.not_connected_to_internet_text), Toast.LENGTH_SHORT);
                return;
            }
            toggleCalendar(false);
        } else if (id == R.id.ivCalendarOverlay || id == R.id.llCloseCalender) {
            // The calendar grid is redrawn only when a date was picked but differs from the shown
            // one.
            if (currentDate2 != null && !currentDate.equals(currentDate2)) {
                calendarAdapter.notifyDataSetChanged();
            }
            toggleCalendar(true);
        } else if (id == R.id.tvMonthYear) {
            checkCalendarMonthChanged();
        } else if (id == R.id.createTaskFAB) {
            if (!Utils.isClickAllowed())
                return;
            openCreateTask();
        } else if (id == R.id.btnPrevious) {
            previousMonth();
        } else if (id == R.id.btnNext) {
            nextMonth();
        } else if (id == R.id.btnViewTasks) {

            AppManager.getInstance().logAnalyticsEvent("calender_view_tasks");

            authOverlay.setVisibility(View.GONE);
            // The picked date must be copied before loading, because loading works on the shown
            // date.
            currentDate = currentDate2;
            loadTasksForSelectedDate();

        } else if (id == R.id.llToday) {
            toggleCalendar(true);
            fetchTasksForDate(null, false, false);
            calendarAdapter.notifyDataSetChanged();
        } else if (id == R.id.rlClearStatus) {
            bottomHintLayout.setVisibility(View.GONE);

            if (filters != null) {
                // Side-menu mode filters by included statuses and home mode by excluded ones, so
                // clearing resets the list that the current mode uses.
                if (openedFromSideMenu) {
                    filters.setIncludes(null);
                } else {
                    filters.setExcludes(null);
                }
                applyStatusFilters();
                applyFilters();
            }
            hideClearButtonIfPanelsHidden();
        } else if (id == clearSortingId) {
            clearSortingLayout.setVisibility(View.GONE);
            if (filters != null) {
                // Sorting goes back to the DEFAULT code.
                filters.setLimit(Constants.TaskSortingFilter.DEFAULT.code);
                updateSortingUi();
                applyFilters();
            }
            hideClearButtonIfPanelsHidden();
        } else if (id == R.id.rlClearTemplate) {
            // Every template is deselected and the list is stored back into the filters before the
            // list is re-filtered.
            if (templates != null && filters != null) {
                for (Template template : templates) {
                    template.setSelected(0);
                    filters.setTemplates(templates);
                }
                renderTemplates();
                applyFilters();
            }
            hideClearButtonIfPanelsHidden();
        } else if (id == R.id.rlClearKeyword) {
            searchEditText.setText("");
            if (filters != null) {
                filters.setQuery("");
                applyFilters();
            }
            hideClearButtonIfPanelsHidden();
        } else if (id == R.id.fabCurrentLocation) {
            moveCameraToCurrentLocation();
        } else if (id == R.id.rlFilterAssign) {
            AppManager.getInstance().logAnalyticsEvent("filter_status_assigned");
            // Passing the inverse of the icon's current visibility makes each tap flip that status
            // on or off.
            updateSortingOption(!isVisible(assignIcon), assignIcon, assignLabel, assignCount);
            updateIconVisibility();
        } else if (id == R.id.rlFilterAccepted) {
            AppManager.getInstance().logAnalyticsEvent("filter_status_accepted");
            updateSortingOption(!isVisible(acceptedIcon), acceptedIcon, acceptedLabel, acceptedCount);
            updateIconVisibility();
        } else if (id == R.id.rlFilterArrived) {
            AppManager.getInstance().logAnalyticsEvent("filter_status_arrived");
            updateSortingOption(!isVisible(arrivedIcon), arrivedIcon, arrivedLabel, arrivedCount);
            updateIconVisibility();
        } else if (id == R.id.rlFilterStarted) {
            AppManager.getInstance().logAnalyticsEvent("filter_status_started");
            updateSortingOption(!isVisible(startedIcon), startedIcon, etaText2, startedCount);
            updateIconVisibility();
        } else if (id == R.id.rlFilterSuccessful) {
            AppManager.getInstance().logAnalyticsEvent("filter_status_successful");
            updateSortingOption(!isVisible(successfulIcon), successfulIcon, captionText, successfulCount);
            updateIconVisibility();
        } else if (id == R.id.rlFilterFailed) {
            AppManager.getInstance().logAnalyticsEvent("filter_status_failed");
            updateSortingOption(!isVisible(failedIcon), failedIcon, failedLabel, failedCount);
            updateIconVisibility();
        } else if (id == R.id.rlFilterCancelled) {
            AppManager.getInstance().logAnalyticsEvent("filter_status_cancelled");
            updateSortingOption(!isVisible(canceledFilterIcon), canceledFilterIcon, addressText, canceledCount);
            updateIconVisibility();
        } else if (id == R.id.rlSortingDistance) {
            AppManager.getInstance().logAnalyticsEvent("filter_sorting_distance");
            // Distance and time sorting are exclusive. The time icon is hidden before the distance
            // option is toggled.
            hintIconD.setVisibility(View.INVISIBLE);
            updateSortingOption(!isVisible(distanceIcon), distanceIcon, distanceLabel, null);
            updateHintVisibility();
        } else if (id == R.id.rlSortingTime) {
            AppManager.getInstance().logAnalyticsEvent("filter_sorting_time");
            // The distance icon is hidden before the time option is toggled, keeping the two sort
            // options exclusive.
            distanceIcon.setVisibility(View.INVISIBLE);
            updateSortingOption(!isVisible(hintIconD), hintIconD, timeLabel, null);
            updateHintVisibility();
        } else if (id == R.id.btnApplyFilter) {
            applyFilters();
            toggleFilter(false);
            Utils.hideKeyboardForViews(this, searchEditText);

        }else if (id == R.id.tvTutorialsNext) {
            // Step 5 is the last step. Next at that step ends the tutorial the same way Skip does.
            if (tutorialStep == 5) resetViews();
            else hideTutorialStep();
        } else if (id == R.id.tvTutorialSkip) {
            resetViews();
        }
        else if(id==R.id.btnTravelSummary){
            openTravelSummary();
        } else if (id == R.id.llHistory) {
            if (NetworkUtils.isConnected(this)) {
                bottomSheetBehavior.setPeekHeight((Utils.dpToPx(this, 30.0F)));
                openHistory();
            } else {
                Utils.showMessage(this,
                        Restring.getTranslatedString(this,
                                R.string.not_connected_to_internet_text));
            }
        }else if (id==R.id.tvAgentWallet){
            openAgentWallet();
        }
        else if (id == R.id.tvPaymentDetails) {
            if (NetworkUtils.isConnected(this)) {
                Bundle bundle = new Bundle();

                bundle.putParcelable(FleetInfo.class.getName(), fleetInfo);
                bundle.putBoolean("is_from_side_menu", true);
                // fleetInfo must be non-null here. Stripe history opens only when surveys are off
                // and the Stripe status is 1. Otherwise StripeActivity opens with button_type 1.
                // Both use request code 548.
                if (!fleetInfo.isSurveyEnabled() && fleetInfo.getStripeDetails().getStatus() == 1)
                    Transition.transitForResult(HomeActivity.this, StripeHistoryActivity.class, 548, bundle);
                else {
                    bundle.putInt("button_type", 1);
                    Transition.transitForResult(HomeActivity.this, StripeActivity.class, 548, bundle);
                }
            } else {
                Utils.showMessage(this,
                        Restring.getTranslatedString(this,
                                R.string.not_connected_to_internet_text));
            }
        }
    }

    private void openAgentWallet() {
        Transition.transit(this, AgentWalletActivity.class);
    }

    private boolean isVisible(ImageView view) {
        return view.getVisibility() == View.VISIBLE;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_obvalin_home);

        bindViews();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // getBoolean yields false when the extra is absent, so the default is home mode and
            // openedFromSideMenu is never null.
            openedFromSideMenu = bundle.getBoolean("opened_from_home_side_menu");
        }
        updateBottomNavigation();
        int screenheight =getResources().getDisplayMetrics().heightPixels;
        bottomSheetFrame = (FrameLayout) findViewById(R.id.frameBottomSheet);

        if (!openedFromSideMenu) {
            initHomeMode();


        } else {
            initSideMenuMode();
        }
    }

    private void noOp() {
    }

    @Override
    protected void onDestroy() {
        // Removes the local refresh receiver registered in onStart so broadcasts no longer reach a
        // destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {


        this.googleMap = googleMap;
        if (this.googleMap != null) {
            if(requestLocationPermission()){
                try {
                    // setMyLocationEnabled throws SecurityException when location permission is
                    // missing.
                    this.googleMap.setMyLocationEnabled(true);
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
            }
            applyMapTheme();
            // Taken from the last values held in LocationUtils. The camera below uses zoom 13 and
            // a 41.25 degree tilt.
            LatLng latLng = new LatLng(LocationUtils.latitude, LocationUtils.longitude);
            this.googleMap.getUiSettings().setCompassEnabled(false);
            this.googleMap.getUiSettings().setMyLocationButtonEnabled(false);
            // If neither fine nor coarse location is granted, the method returns here. The marker
            // click listener, the traffic setting and the initial camera are then never applied.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            this.googleMap.setMyLocationEnabled(true);
            this.googleMap.setOnMarkerClickListener(this);
            // The traffic layer follows the stored TRAFFIC_ON_MAP setting.
            this.googleMap.setTrafficEnabled(AppManager.getInstance().getBooleanSetting(this, Keys.Setting.TRAFFIC_ON_MAP));
            CameraPosition currentPlace = new CameraPosition.Builder().target(latLng)
                    .zoom(13.00f).tilt(41.25f).build();
            this.googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(currentPlace));
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false leaves the tap to the map's default marker handling.
        if (selectedTask == null) return false;

        // Deselect previous marker
        if (selectedMarker != null) {
            selectedMarker.setIcon(
                    BitmapDescriptorFactory.fromResource(
                            selectedTask.getMarkerResourceId()
                    )
            );
        }

        // Markers are matched to tasks by title equal to job number. If no task matches,
        // selectedTask keeps its previous value and index stays 0, so the list moves to the first
        // position.
        String markerTitle = marker.getTitle();
        int index = 0;

        if (taskList == null) return false;

        for (int i = 0; i < taskList.size(); i++) {
            Task loopTask = taskList.get(i);
            if (loopTask.getJobNumber().equals(markerTitle)) {
                selectedTask = loopTask;
                index = i;
                break;
            }
        }

        // Select current marker
        selectedMarker = marker;
        selectedMarker.setIcon(
                BitmapDescriptorFactory.fromResource(
                        selectedTask.getSelectedMarkerResourceId()
                )
        );

        // The list is repositioned only when the tapped marker belongs to a different position.
        if (index != scrollOffset) {
            scrollOffset = index;
            selectTaskPosition(false);
        }
        if (googleMap != null)
            googleMap.animateCamera(CameraUpdateFactory.newLatLng(selectedMarker.getPosition()));
        return true;
    }


    @Override
    protected void onPause() {
        super.onPause();
        Utils.hideKeyboard(this);
        pauseUpdates();
        Log.logDebug(logTag, HomeActivity.class.getName() + " :: onPause");
    }


    @Override
    protected void onResume() {
        super.onResume();

        // While a login is in progress, resume skips duty status, the bottom sheet, the pending
        // refresh and keyboard hiding.
        if (!isLoginInProgress) {
            setDutyStatus(getAppManager().isFleetOnline(this));
            // Only applied when the bottom panel is showing.
            if (bottomPanel.getVisibility() == View.VISIBLE) {
                bottomSheetBehavior.setPeekHeight((Utils.dpToPx(this, 30.0F)));
            }
            Log.logDebug(logTag, HomeActivity.class.getName() + " :: onResume");


            if (isReceiverPending) {
                try {
                    // Any queued refresh is removed first, so at most one refresh stays pending.
                    handler.removeCallbacks(refreshRunnable);
                    isReceiverPending = false;
                    handler.postDelayed(refreshRunnable, refreshDelay / 2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            Utils.hideKeyboard(this);
        }

    }

    /**
     * allTasks always keeps the full list. When filters exist, the shown list is that list
     * filtered by the normalized query. Otherwise it is shown unfiltered.
     */
    public void setTaskList(ArrayList<Task> taskList) {
        allTasks = taskList;
        if (filters != null) {
            filterTasks(filters.getNormalizedQuery());
        } else {
            showTaskList(taskList);
        }
    }

    public Filters getFilters() {
        return filters;
    }

    public ArrayList<Task> getAllTasks() {
        return allTasks;
    }

    @Override
    public void onDateSelected(String dateSelected) {}

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        outState.putString("current_date", currentDate);
        outState.putParcelable(FleetInfo.class.getName(), fleetInfo);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Listens only for the "home_refresh_data" local broadcast.
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, new IntentFilter("home_refresh_data"));
    }

    private void scrollToContent() {
        // Scrolls down by the full height of contentLayout.
        scrollView.smoothScrollTo(0, contentLayout.getHeight());
    }
    private void resetBottomSheetPeek() {
        bottomSheetBehavior.setPeekHeight((Utils.dpToPx(this, 30.0F)));
    }

    /**
     * May be called from any thread, because the work is posted to the UI thread. A count above 0
     * is shown, and 0 hides the badge. A failed read is printed and leaves the badge unchanged.
     */
    public void updateNotificationBadge() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    int len = new NotificationOperations(HomeActivity.this).getNotifications().size();
                    if (len >0) {
                        // Formatted with the device locale, so digits follow the user's locale.
                        etaText.setText(String.format(Locale.getDefault(), "%d", len));
                        etaText.setVisibility(View.VISIBLE);
                    }
                    else
                        etaText.setVisibility(View.GONE);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
