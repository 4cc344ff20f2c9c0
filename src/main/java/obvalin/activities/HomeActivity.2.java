package obvalin.activities;

import android.Manifest;
import android.animation.Animator;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Dependencies;
import obvalin.appdata.Restring;
import obvalin.database.RealmOperations;
import obvalin.dialog.OptionsDialog;
import obvalin.dialog.TaskNotificationDialog;
import obvalin.listener.CalenderListener;
import obvalin.listener.OnSwipeTouchListener;
import obvalin.location.LocationFetcher;
import obvalin.location.LocationUtils;
import obvalin.model.FleetInfo;
import obvalin.model.FullDayTaskData;
import obvalin.model.LoginData;
import obvalin.model.Task;
import obvalin.model.Template;
import obvalin.model.userdata.RuleDefinationLocal;
import obvalin.model.userdata.RuleDefinition;
import obvalin.retrofit2.APIError;
import obvalin.retrofit2.CommonResponse;
import obvalin.retrofit2.MultipartParams;
import obvalin.retrofit2.ResponseResolver;
import obvalin.retrofit2.RestClient;
import obvalin.structure.BaseActivity;
import obvalin.utility.Log;
import obvalin.utility.Transition;
import obvalin.utility.Utils;
import obvalin.utility.ViewUtils;

/**
 * Home screen for the agent. It hosts the map, the bottom sheet, the task filters, the duty
 * switches, a five-step swipe tutorial and the identity check that must pass before going on duty.
 */
public class HomeActivity extends BaseActivity implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener,
        View.OnClickListener, TaskNotificationDialog.Listener, CompoundButton.OnCheckedChangeListener,
        CalenderListener {
    private View detailsPanel;
    private Marker selectedMarker;
    private TextView earningsText;
    private View bottomPanel;
    private Task selectedTask;
    private TextView emptyStateTitle;
    private FleetInfo fleetInfo;
    private TextView emptyStateMessage;
    private FullDayTaskData fullDayTaskData;
    private TextView notificationBadge;
    private View authOverlay;
    private SwitchCompat availabilitySwitch;
    private TextView tutorialNextText;
    private SwitchCompat breakSwitch;
    private TextView dayLabel;
    private SwitchCompat autoAssignSwitch;
    private TextView nameText;
    private RelativeLayout statusFilterLayout;
    private TextView calendarTutorialText;
    private RelativeLayout templateFilterLayout;
    private TextView emailText;
    private RelativeLayout tutorialLayout;
    private TextView dateText;
    private TextView headerText;
    private RelativeLayout mapPanel;
    private RelativeLayout tutorialContentLayout;
    private RelativeLayout clearSortingLayout;
    private RelativeLayout templateFilterArrow;
    private ArrayList<Template> templates;
    private RelativeLayout statusFilterArrow;
    private ScrollView scrollView;
    private LinearLayout templateFilterList;
    private TextView badgeLabel;
    private LinearLayout bottomContainer;
    private Button actionButton;
    private ImageView assignIcon;
    private Button actionButton2;
    private ImageView acceptedIcon;
    private ImageView startedIcon;
    private LocationFetcher locationFetcher;
    private ImageView arrivedIcon;
    private ImageView successfulIcon;
    private String selectedDate;
    private ImageView canceledFilterIcon;
    private String selectedDateAuth;
    private ImageView failedIcon;
    private ImageView filterButtonIcon;
    private ImageView filterIcon;
    private ImageView emptyStateImage;
    private ImageView calendarIcon;
    private TextView dutyStatusText;
    private ImageView filterIcon2;
    private TextView amountText;
    private ImageView bounceIconOne;
    private FrameLayout bottomSheetFrame;
    private TextView etaText;
    private ImageView backIcon;
    private FrameLayout bottomFrame;
    private ImageView arrowIcon2;
    private FloatingActionButton addFab;
    private FloatingActionButton currentLocationFab;
    private ImageView bounceIconFour;
    private ImageView bounceIconFive;
    private TextView durationText;
    ImageView avatarImage;
    private boolean busy;
    private AppManager appManager;
    private FloatingActionButton menuFab;
    private TextView dateTitleText;
    private ImageView hintIconD;
    private BottomSheetBehavior bottomSheetBehavior;
    private ImageView distanceIcon;
    private GoogleMap googleMap;
    private ImageView emptyStateIcon;
    private ArrayList<Task> allTasks;
    private ImageView emptyStateHintIcon;
    private ImageView currentLocationIcon;
    private View statusFilterList;
    private final String logTag = HomeActivity.class.getName();
    private int tutorialStep = 0;
    private Boolean openedFromSideMenu = Boolean.FALSE;

    private long mLastClickTime = 0;

    private boolean isStatusUpdating = false;

    private void showChatOption(String message) {
        new OptionsDialog.Builder(HomeActivity.this).setMessage(message).setPositiveButton(Restring.getString(this, R.string.start_chat))
                .setNegativeButton(Restring.getString(this, R.string.cancel)).setListener(new OptionsDialog.Listener() {
                    @Override
                    public void performNegativeAction(int which, Bundle args) {

                    }

                    @Override
                    public void performPositiveAction(int which, Bundle args) {
                        bottomSheetBehavior.setPeekHeight(Utils.dpToPx(HomeActivity.this, 30));
                    }
                }).build().show();
    }

    private void toggleFilterPanel2() {
        AppManager.getInstance().logEvent("filter_status");
        boolean v = statusFilterList.getVisibility() == View.VISIBLE;
        statusFilterList.setVisibility(v ? View.GONE : View.VISIBLE);
        // The arrow turns 180 degrees when the list closes and back to 0 when it opens.
        statusFilterArrow.setRotation(v ? 180 : 0);
        Utils.hideKeyboard(this);
    }

    /**
     * Hides every tutorial view and then starts at step 1. The fade call matches the step-1 branch
     * of showTutorialStep.
     */
    private void startTutorial() {
        menuFab.hide();
        updateTaskCard();
        this.animateTutorialIcon(bounceIconFive, 0);
        this.animateTutorialIcon(avatarImage, 1);
        Utils.setVisibility(View.GONE, backIcon, arrowIcon2, bounceIconFour, filterIcon2, mapPanel, bottomContainer, badgeLabel, nameText, calendarTutorialText, emailText, dateText, bounceIconOne, filterIcon, dayLabel, actionButton2, headerText, avatarImage, bounceIconFive);
        tutorialStep = 1;
        startBounceAnimation();
        this.disableSwipeNavigation();
        fadeOutViews(arrowIcon2, badgeLabel, calendarTutorialText, bounceIconOne, filterIcon, dayLabel, tutorialStep);
    }

    /**
     * Returns true when the caller should stop because the request was handled here. In offline
     * mode it loads the cached tasks from Realm. During a sync it shows a dialog. With unsynced
     * data it starts a sync. An exception is swallowed and gives false.
     */
    private boolean handleOfflineState() {
        try {
            if (AppManager.getInstance().isOfflineMode(this)) {
                Utils.showSnackbar(this, getAppConfig().isCustomTaskTermEnabled(this) ? Restring.getString(this, R.string.not_connected_to_internet_text) + "\n" + Restring.getString(this, R.string.you_can_still_update_the) + " "
                        + getAppConfig().getTaskTerm(this).toLowerCase(new Locale(AppManager.getInstance().getLanguage(this)))
                        + " " + Restring.getString(this, R.string.in_offline_mode) : Restring.getString(this, R.string.still_update_in_offline_mode), getWindow().getDecorView().findViewById(android.R.id.content), 2);
                loadTasksFromRealm(selectedDate);
                return true;
            }
            if (RealmOperations.pendingSync) {
                showSyncErrorDialog();
                return true;
            } else if (RealmOperations.hasUnsyncedData(getApplicationContext())) {
                RealmOperations.syncData(this, false, "");
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private void toggleTemplateFilter() {
        AppManager.getInstance().logEvent("filter_template");
        boolean isVisible = templateFilterList.getVisibility() == View.VISIBLE;
        templateFilterList.setVisibility(isVisible ? View.GONE : View.VISIBLE);
        templateFilterArrow.setRotation(isVisible ? 180 : 0);
        if (!isVisible) {
            // The scroll is delayed 300 ms, and only on opening, so it runs after the newly
            // visible list has had a chance to lay out.
            scrollView.postDelayed(() -> scrollToContent(), 300);
        }
        Utils.hideKeyboard(this);
    }

    final void enableSwipeNavigation() {
        tutorialNextText.setOnClickListener(HomeActivity.this);
        tutorialLayout.setOnTouchListener(new OnSwipeTouchListener(HomeActivity.this) {
            @Override
            public void onTap() {
                // Tapping on the last step ends the tutorial; any other tap moves forward. Swiping
                // left moves forward and swiping right moves back.
                if (tutorialStep == 5) {
                    resetViews();
                } else {
                    hideTutorialStep();
                }
                super.onTap();
            }

            @Override
            public void onSwipeRight() {
                showTutorialStep();
                super.onSwipeRight();
            }

            @Override
            public void onSwipeLeft() {
                hideTutorialStep();
                super.onSwipeLeft();
            }
        });
    }

    private void updateHintVisibility() {
        // Clear-sorting is shown while either the distance or the hintIconD indicator is visible.
        boolean hasHint = isVisible(distanceIcon) || isVisible(hintIconD);
        clearSortingLayout.setVisibility(hasHint ? View.VISIBLE : View.GONE);
    }

    private void disableSwipeNavigation() {
        tutorialLayout.setOnTouchListener(null);
        tutorialNextText.setOnClickListener(null);
    }

    private void updateIconVisibility() {
        // The completed statuses only count when opened from the side menu.
        boolean hasDefaultStatus = (openedFromSideMenu && (isVisible(canceledFilterIcon) || isVisible(failedIcon) || isVisible(successfulIcon)));
        hasDefaultStatus = hasDefaultStatus || isVisible(assignIcon) || isVisible(acceptedIcon)
                || isVisible(arrivedIcon) || isVisible(startedIcon);
        statusFilterLayout.setVisibility(hasDefaultStatus ? View.VISIBLE : View.GONE);
    }

    private void openEarnings() {
        bottomSheetBehavior.setPeekHeight(Utils.dpToPx(this, 30));
        // Request code 534 identifies the result when EarningsActivity returns. Settings uses 508,
        // profile 530 and notifications 510.
        Transition.startForResult(this, EarningsActivity.class, 534, null);
    }

    private void storeLoginData(LoginData loginData) {
        Dependencies.saveLoginData(this, loginData);
        System.currentTimeMillis();
        Dependencies.onLoginDataSaved(this);
        // Only the first fleet entry is used. An empty list would throw here.
        FleetInfo fleetInfo = loginData.getFleetInfoList().get(0);
        ArrayList<RuleDefinition> g = fleetInfo.getRuleDefinitions();
        HashMap<Integer, RuleDefinition> ruleDefinationHashMap = new HashMap<>();
        RuleDefinationLocal ruleDefinationLocal = new RuleDefinationLocal();
        // With no rule list the map stays unset, and a RuleDefinationLocal without rules is still
        // saved.
        if (g != null) {
            for (int i = 0; i < g.size(); i++) {
                // Rules are keyed by getKey(); with a duplicate key the later rule replaces the
                // earlier one.
                ruleDefinationHashMap.put(g.get(i).getKey(), g.get(i));
            }
            ruleDefinationLocal.setRuleMap(ruleDefinationHashMap);
        }
        if (ruleDefinationLocal.getRuleMap() != null && ruleDefinationLocal.getRuleMap().size() > 0) {
            Dependencies.saveRuleDefinitions(this, ruleDefinationLocal);
        } else {
            Dependencies.saveRuleDefinitions(this, ruleDefinationLocal);
        }
        handleLoginData(loginData);
    }

    private void updateTemplatesVisibility() {
        // The template filter is shown only if some template has type 1.
        templateFilterLayout.setVisibility(View.GONE);
        for (Template template : templates) {
            if (template.getType() == 1) {
                templateFilterLayout.setVisibility(View.VISIBLE);
                break;
            }
        }
    }

    /**
     * Reports the current selectedDate to the caller and always marks the result as coming from
     * the side menu.
     */
    private void finishWithResult() {
        menuFab.hide();
        Bundle b = new Bundle();
        b.putBoolean("opened_from_home_side_menu", true);
        b.putString("selected_date", selectedDate);
        b.putParcelable(FleetInfo.class.getName(), fleetInfo);
        setResult(RESULT_OK, new Intent().putExtras(b));
    }


    /**
     * Moves the tutorial back one step from tutorialStep (1 to 5). Each branch passes the current
     * step's views and then the previous step's views. The step-5 branch undoes the margin and
     * label that hideTutorialStep sets at step 4, so the two must stay paired.
     */
    private void showTutorialStep() {
        if (tutorialStep == 5) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tutorialContentLayout.getLayoutParams();
            params.setMargins(0, 0, 0, 0);
            tutorialNextText.setText(Restring.getString(this, R.string.next_text));
            fadeOutViews(avatarImage, actionButton2, headerText, bounceIconFive, filterIcon2, nameText, tutorialStep);
            tutorialContentLayout.setLayoutParams(params);
        } else if (tutorialStep == 4) {
            // Removing the touch listeners makes further taps and swipes do nothing until
            // enableSwipeNavigation is called again.
            disableSwipeNavigation();
            fadeOutViews(bounceIconFive, filterIcon2, nameText, backIcon, bottomContainer, emailText, tutorialStep);
        } else if (tutorialStep == 3) {
            disableSwipeNavigation();
            fadeOutViews(backIcon, bottomContainer, emailText, mapPanel, bounceIconFour, dateText, tutorialStep);
        } else if (tutorialStep == 2) {
            disableSwipeNavigation();
            fadeOutViews(bounceIconFour, mapPanel, dateText, arrowIcon2, badgeLabel, calendarTutorialText, tutorialStep);
        } else if (tutorialStep == 1) {
            disableSwipeNavigation();
            fadeOutViews(arrowIcon2, badgeLabel, calendarTutorialText, bounceIconOne, filterIcon, dayLabel, tutorialStep);
        }
    }

    /**
     * Returns false for a click that comes less than 1000 ms after the last accepted one. Only
     * accepted clicks move mLastClickTime, so taps at 0, 500 and 1000 ms give accept, reject,
     * accept. elapsedRealtime is used because it keeps counting when the wall clock is changed.
     */
    private boolean throttleClick() {
        Log.logDebug(logTag, "Hit Difference ::  " + (SystemClock.elapsedRealtime() - mLastClickTime));
        // The difference is never negative, because elapsedRealtime only grows.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
            return false;
        }
        mLastClickTime = SystemClock.elapsedRealtime();
        return true;
    }

    private void openNotifications() {
        AppManager.getInstance().logEvent("hamburger_notificatons");
        Bundle b = new Bundle();
        // The notifications screen gets selectedDateAuth, not selectedDate. The badge is hidden as
        // soon as the screen is opened.
        b.putBoolean("opened_from_home_side_menu", openedFromSideMenu);
        b.putString("selected_date", selectedDateAuth);
        b.putParcelable(FleetInfo.class.getName(), fleetInfo);
        Transition.startForResult(this, NotificationsActivity.class, 510, b);
        notificationBadge.setVisibility(View.GONE);
    }


    /**
     * Moves the tutorial forward one step from tutorialStep (0 to 4). Each branch passes the
     * current step's views and then the next step's views.
     */
    private void hideTutorialStep() {
        if (tutorialStep == 0) {
            disableSwipeNavigation();
            fadeOutViews2(bounceIconOne, filterIcon, dayLabel, arrowIcon2, badgeLabel, calendarTutorialText, tutorialStep);
        } else if (tutorialStep == 1) {
            disableSwipeNavigation();
            fadeOutViews2(arrowIcon2, badgeLabel, calendarTutorialText, mapPanel, bounceIconFour, dateText, tutorialStep);
        } else if (tutorialStep == 2) {
            disableSwipeNavigation();
            fadeOutViews2(bounceIconFour, mapPanel, dateText, backIcon, bottomContainer, emailText, tutorialStep);
        } else if (tutorialStep == 3) {
            disableSwipeNavigation();
            fadeOutViews2(backIcon, bottomContainer, emailText, bounceIconFive, filterIcon2, nameText, tutorialStep);
        } else if (tutorialStep == 4) {
            // The final step gets a 60 dp bottom margin and a Done label. showTutorialStep resets
            // the margin to 0 and the label to Next.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tutorialContentLayout.getLayoutParams();
            params.setMargins(0, 0, 0, Utils.dpToPx(this, 60));
            tutorialContentLayout.setLayoutParams(params);
            fadeOutViews2(bounceIconFive, filterIcon2, nameText, avatarImage, actionButton2, headerText, tutorialStep);
            tutorialNextText.setText(Restring.getString(this, R.string.done_text));
        }
    }


    /**
     * isStatusUpdating blocks a second upload while one is pending. Both callbacks clear it.
     */
    private void uploadFaceImage(String path) {
        if (isStatusUpdating)
            return;
        else {
            isStatusUpdating = true;
        }
        if (path != null) {
            Utils.hideKeyboard(this);
            MultipartParams.Builder builder = new MultipartParams.Builder()
                    .add("access_token", Dependencies.getAccessToken(this))
                    .addFile("fleet_image", new File(path));
            RestClient.getApiInterface(this).authenticateFaceImage(builder.build().getMap())
                    .enqueue(new ResponseResolver<CommonResponse>(this, true, false) {
                        @Override
                        public void failure(APIError error) {
                            isStatusUpdating = false;
                            // Status 203 resets the face auth status to 0. Status 202 offers a
                            // chat with the admin, but only when chat is enabled. Any other error
                            // is shown as a message.
                            if (error.getStatusCode() == 203) {
                                fleetInfo.setFaceAuthStatus(0);
                            } else if (fleetInfo.isChatEnabled() && error.getStatusCode() == 202) {
                                // The chat dialog is opened 250 ms later instead of inside the
                                // failure callback.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        showChatOption(error.getMessage() + Restring.getString(HomeActivity.this, R.string.chat_admin));
                                    }
                                }, 250);
                            } else {
                                Utils.showMessage(HomeActivity.this, error.getMessage(), 0);
                            }
                        }

                        @Override
                        public void success(CommonResponse response) {
                            isStatusUpdating = false;
                            Utils.showMessage(HomeActivity.this, Restring.getString(HomeActivity.this, R.string.identity_success), 1);
                            // A successful identity check continues straight into going on duty.
                            setOnDutyStatus(true);
                        }
                    });
        }
    }

    private boolean requestLocationPermission() {
        // Coarse and fine location are requested together under request code 1.
        String[] facing = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        return AppManager.getInstance().checkPermissions(this, facing, Restring.getString(this, R.string.please_grant_permission_location_text), 1);
    }

    private void openSettings() {
        AppManager.getInstance().logEvent("hamburger_settings");

        Bundle b = new Bundle();
        b.putParcelable(FleetInfo.class.getName(), fleetInfo);
        Transition.startForResult(this, SettingsActivity.class, 508, b);
    }

    private void openProfile() {
        bottomSheetBehavior.setPeekHeight(Utils.dpToPx(this, 30));
        AppManager.getInstance().logEvent("hamburger_profile");
        Bundle b = new Bundle();
        b.putParcelable(FleetInfo.class.getName(), fleetInfo);
        Transition.startForResult(this, ProfileActivity.class, 530, b);
    }


    private void updateEmptyState(boolean withFilter) {
        // Theme 0 uses the black filter icons; any other theme uses the white ones.
        if (appManager.getAppTheme(this) == 0) {
            filterButtonIcon.setImageResource(withFilter ? R.drawable.filter_applied_black : R.drawable.ic_combined_shape_black);
        } else {
            filterButtonIcon.setImageResource(withFilter ? R.drawable.filter_applied_white : R.drawable.ic_combined_shape);
        }
        emptyStateImage.setBackgroundResource(withFilter ? R.drawable.ic_sad_face : R.drawable.ic_sun);
        emptyStateTitle.setText(Restring.getString(this, withFilter ? R.string.no_result_found : R.string.all_clear));
        // With a custom task term, the message is built from the lowercased term followed by the
        // lowercased plural suffix string. Here toLowerCase() uses the device locale.
        String alternateMessage = withFilter ? (appManager.isCustomTaskTermEnabled(this) ? Restring.getString(this, R.string.looks_like_there_are_no) + " " + getAppConfig().getTaskTerm(this)
                .toLowerCase() + Restring.getString(this, R.string.s_word).toLowerCase() + " " + Restring.getString(this, R.string.for_the_filters_applied) : Restring.getString(this, R.string.no_task_after_filter)) : !appManager.isCustomTaskTermEnabled(this) ? Restring.getString(this, R.string.no_task_message)
                : Restring.getString(this, R.string.looks_like_you_have_no) + " " + getAppConfig().getTaskTerm(this).toLowerCase()
                + Restring.getString(this, R.string.s_word).toLowerCase() + " " + Restring.getString(this, R.string.for_this_day);
        emptyStateMessage.setText(alternateMessage);
    }

    /*
    This method is used to update the availability status of the user.
     */
    private void setOnDutyStatus(boolean isOnDuty) {
        if ((!getAppConfig().isDutyChangeAllowed(this)) && isOnDuty) {
            return;
        }
        bottomSheetBehavior.setPeekHeight(Utils.dpToPx(this, 30));
        // Nothing happens when the stored duty state already matches the request, so repeated
        // calls are harmless.
        if (AppManager.getInstance().isOnDuty(this) == isOnDuty) {
            return;
        }
        // Listeners are detached before setChecked so these programmatic changes don't call back
        // into onCheckedChanged and start another status change. They are reattached right after.
        breakSwitch.setOnCheckedChangeListener(null);
        autoAssignSwitch.setOnCheckedChangeListener(null);
        availabilitySwitch.setOnCheckedChangeListener(null);
        availabilitySwitch.setChecked(isOnDuty);
        breakSwitch.setChecked(isOnDuty);
        autoAssignSwitch.setChecked(isOnDuty);
        availabilitySwitch.setOnCheckedChangeListener(this);
        breakSwitch.setOnCheckedChangeListener(this);
        autoAssignSwitch.setOnCheckedChangeListener(this);
        autoAssignSwitch.getTrackDrawable().setColorFilter(ContextCompat.getColor(this, isOnDuty ? R.color.green : R.color.separator),
                PorterDuff.Mode.SRC_IN);
        breakSwitch.getTrackDrawable().setColorFilter(ContextCompat.getColor(this, isOnDuty ? R.color.green : R.color.separator),
                PorterDuff.Mode.SRC_IN);
        availabilitySwitch.getTrackDrawable().setColorFilter(ContextCompat.getColor(this, isOnDuty ? R.color.green : R.color.separator),
                PorterDuff.Mode.SRC_IN);
        dutyStatusText.setText(Restring.getString(this, isOnDuty ? R.string.on_duty : R.string.off_duty));
        Bundle bundle = new Bundle();
        bundle.putBoolean("status", isOnDuty);
        AppManager.getInstance().logEventWithParams(isOnDuty ? "hamburger_on_duty" : "hamburger_off_duty", bundle);

        // All three switches stay disabled from here on so the user can't toggle again while the
        // change is in flight.
        availabilitySwitch.setEnabled(false);
        breakSwitch.setEnabled(false);
        autoAssignSwitch.setEnabled(false);
        // When location is mandatory for duty, the status change is sent only from the location
        // callback. If no fix ever arrives, the agent stays off duty.
        if (getFleetInfo().isLocationMandatoryForDuty() && isOnDuty) {
            showLocationSnackbar();
            // The previous fetcher is stopped before it is replaced, so at most one fetcher feeds
            // these callbacks.
            if (locationFetcher != null) {
                locationFetcher.stop();
            }
            locationFetcher = new LocationFetcher(this, 1000, 2, new LocationFetcher.OnLocationChangedListener() {
                @Override
                public void onLocationChanged(Location location, int jobItemId) {
                    if (location == null || location.getLatitude() != 0 || location.getLongitude() != 0) {
                        // Update the location of the user
                        LocationUtils.saveLocation(HomeActivity.this, location);
                        if (locationFetcher != null) {
                            // The fetcher is stopped after the first accepted fix, so
                            // changeFleetStatus2(true) is called once per request.
                            locationFetcher.stop();
                        }
                        changeFleetStatus2(true);
                    }
                }
            });
        } else {
            // In the non-mandatory case a fetcher is started only to store a fresh location. The
            // status change below is sent at once, without waiting for it.
            if (isOnDuty) {
                if (locationFetcher != null) {
                    locationFetcher.stop();
                }
                locationFetcher = new LocationFetcher(this, 1000, 2, new LocationFetcher.OnLocationChangedListener() {
                    @Override
                    public void onLocationChanged(Location location, int jobItemId) {
                        if (location == null || location.getLatitude() != 0 || location.getLongitude() != 0) {
                            LocationUtils.saveLocation(HomeActivity.this, location);
                            if (locationFetcher != null) {
                                locationFetcher.stop();
                            }
                            AppManager.getInstance().onLocationUpdated(HomeActivity.this);
                        }
                    }
                });

            }
            changeFleetStatus2(isOnDuty);
        }
    }

    /**
     * Stops the bounce animations on every tutorial icon.
     */
    private void clearAnimations() {
        bounceIconOne.clearAnimation();
        arrowIcon2.clearAnimation();
        bounceIconFive.clearAnimation();
        backIcon.clearAnimation();
        bounceIconFour.clearAnimation();
        avatarImage.clearAnimation();
    }


    private void hideBottomSheetPanel() {
        authOverlay.setVisibility(View.GONE);
        // While busy the overlay is still hidden, but the panel is left as it is and only a wait
        // message is shown.
        if (busy) {
            Utils.showMessage(this, Restring.getString(this, R.string.please_wait_text), 2);
        } else {
            bottomPanel.setVisibility(View.VISIBLE);
            addFab.hide();
            currentLocationFab.hide();
            YoYo.with(ViewUtils.isRtl(this) ? Techniques.SlideInRight : Techniques.SlideInLeft).duration(300).withListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    YoYo.with(Techniques.SlideOutDown).duration(200).playOn(bottomFrame);
                    // The action button slides out only when there is no day data or the day has
                    // tasks.
                    if (fullDayTaskData == null || fullDayTaskData.getTaskCount() > 0)
                        YoYo.with(Techniques.SlideOutDown).duration(500).playOn(actionButton);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    detailsPanel.setVisibility(View.GONE);
                    bottomFrame.setVisibility(View.GONE);
                    actionButton.setVisibility(View.GONE);
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    bottomSheetBehavior.setPeekHeight(Utils.dpToPx(HomeActivity.this, 30));
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            }).playOn(bottomPanel);
            // The sheet is collapsed right away as well as at the end of the animation.
            bottomSheetBehavior.setPeekHeight(Utils.dpToPx(this, 30));
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    private void clearMap() {
        // The selection is cleared even when the map is not ready yet.
        if (googleMap != null) {
            googleMap.clear();
        }
        selectedTask = null;
        selectedMarker = null;
    }

    private void showAuthOverlay() {
        toggleCalendar(true);
        YoYo.with(Techniques.BounceInUp).duration(250).withListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                authOverlay.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.SlideOutDown).duration(200).playOn(bottomFrame);
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                fetchPathHistory(selectedDateAuth);
                bottomSheetBehavior.setPeekHeight(Utils.dpToPx(HomeActivity.this, 30));
                addFab.hide();
                bottomSheetFrame.setVisibility(View.VISIBLE);

                emptyStateIcon.setVisibility(View.GONE);
                emptyStateHintIcon.setVisibility(View.GONE);
                actionButton.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        }).playOn(authOverlay);

    }

}
