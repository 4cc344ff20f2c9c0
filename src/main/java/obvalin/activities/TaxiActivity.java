/*
 * Shows one taxi-style task on a Google map, with a bottom sheet of task details and a slider that
 * moves the task to its next status or its failure status. init reads the Task from the intent
 * extras, and refreshTaskUi then redraws every view from it, including the map, markers, route,
 * action buttons and ride timer. A slide runs onStopTrackingTouch, handleSliderStop,
 * confirmStatusChange, proceedStatusChange, scheduleStatusUpdate, requestStatusChange, an optional
 * OTP check, sendJobStatus and finally onStatusChanged, which picks the next screen or refreshes.
 * The fields task, destinationLatLng, rideStarted, cameraMoved and shouldApiHit are shared across
 * these steps, and shouldApiHit is returned to the caller in the result bundle. googleMap stays
 * null until onMapReady, so map work done before then returns early.
 */
package obvalin.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.location.Location;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.PopupMenu;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obvalin.activities.addNewTask.GetAddress;
import obvalin.agent.sdk.R;
import obvalin.appdata.AccessControl;
import obvalin.appdata.AppManager;
import obvalin.appdata.Codes;
import obvalin.appdata.Constants;
import obvalin.appdata.Dependencies;
import obvalin.appdata.Keys;
import obvalin.appdata.Restring;
import obvalin.database.RealmOperations;
import obvalin.dialog.AlertDialog;
import obvalin.dialog.ConfirmationDialog;
import obvalin.dialog.DialogWithListAndButtons;
import obvalin.dialog.DialogWithListAndRadioButton;
import obvalin.dialog.OptionsDialog;
import obvalin.dialog.OtpDialog;
import obvalin.dialog.TaskMandatoryFieldsDialog;
import obvalin.dialog.TaskNotificationDialog;
import obvalin.listener.OnItemCheckedListener;
import obvalin.location.LocationUtils;
import obvalin.metering.PathUploadReceiver;
import obvalin.metering.utils.MapUtils;
import obvalin.model.AppNotification;
import obvalin.model.AppOptionalField;
import obvalin.model.CancelReason;
import obvalin.model.CustomField;
import obvalin.model.Extras;
import obvalin.model.FleetInfo;
import obvalin.model.JobEarningsReport;
import obvalin.model.Map;
import obvalin.model.Task;
import obvalin.model.TaskHistory;
import obvalin.plugin.OnlySeekableSeekBar;
import obvalin.plugin.PausableChronometer;
import obvalin.retrofit2.APIError;
import obvalin.retrofit2.CommonParams;
import obvalin.retrofit2.CommonResponse;
import obvalin.retrofit2.MultipartParams;
import obvalin.retrofit2.ResponseResolver;
import obvalin.retrofit2.RestClient;
import obvalin.services.DownloadService;
import obvalin.structure.BaseActivity;
import obvalin.utility.DateUtils;
import obvalin.utility.FileUtils;
import obvalin.utility.Log;
import obvalin.utility.NetworkUtils;
import obvalin.utility.Prefs;
import obvalin.utility.Transition;
import obvalin.utility.Utils;
import obvalin.utility.apis.ApiCallBack;
import obvalin.utility.apis.GAPIDirections;

/**
 * The activity is its own map, click, seek bar, chronometer, notification-dialog and popup-menu
 * listener, so every callback lands in a method of this class.
 */
public final class TaxiActivity extends BaseActivity implements OnMapReadyCallback,
        View.OnClickListener, SeekBar.OnSeekBarChangeListener,
        TaskNotificationDialog.Listener, PausableChronometer.Listener, PopupMenu.OnMenuItemClickListener {

    /**
     * Both ids are matched in onClick. The address layout is also disabled once the task is
     * completed.
     */
    private final int addressLayoutId = R.id.rlAddress;
    private final int slideId = R.id.rlSlide;
    /**
     * showMessageDialog dismisses the previous instance before building a new one, so at most one
     * of its dialogs is open at a time.
     */
    AlertDialog alertDialog = null;
    /**
     * Keeps at most one decimal digit and drops a trailing zero. For example, 2.46 formats as
     * "2.5" and 1.0 as "1", which is the string updateLocationAndDistance checks to choose the
     * singular unit.
     */
    DecimalFormat distanceFormat = new DecimalFormat("#.#");
    /**
     * Held so that the asynchronous verifyOtp callbacks can dismiss this dialog on success or show
     * an error on it on failure.
     */
    OtpDialog otpDialog;
    private ImageView goBackIcon, destinationIcon, pickupIcon;
    /**
     * lastLatLng is the previous non-zero fix used to add up ride distance. destinationLatLng is
     * the drop point, which is parsed from custom fields or set by the address picker, and it
     * stays null until one of these succeeds.
     */
    private LatLng lastLatLng, destinationLatLng;
    private RelativeLayout orderIdLayout, destinationAddressContainer, minimizedAddressLayout,
            shimmerSliderLayout, videoCallLayout, messageLayout, callLayout;
    private GoogleMap googleMap;
    private AppCompatImageView moreOptionsIcon;
    private BottomSheetBehavior bottomSheetBehavior;
    private JobEarningsReport jobEarningsReport;
    private Task task;
    /**
     * This is the largest allowed MapUtils.computeDistance between the device and the pickup
     * before ARRIVED is accepted. refreshTaskUi overwrites it from the "minPickupDistance" custom
     * field whenever that field parses as a number.
     */
    private double minPickupDistance = 500;
    private TextView taskStatusText, timeAndTypeText, headerText, addressText, nameText,
            minimizedStatusText, minimizedAddressText, minimizedTimeAndTypeText,
            orderIdText, destinationText;
    private FleetInfo fleetInfo;
    private AppManager appManager;
    private TextView positiveSliderText, negativeSliderText, changingStatusText, distanceText,
            destinationAddressText;
    private OnlySeekableSeekBar slider;
    private View sliderView, destinationLine;
    private FrameLayout bottomSheetFrame;
    private FloatingActionButton currentLocationFab, navigationFab;
    private LinearLayout sliderLayout, backLayout,
            destinationAddressLayout, enterAddressLayout;
    /**
     * sheetHidden becomes true when the sheet reaches EXPANDED and false at COLLAPSED. rideStarted
     * mirrors status STARTED. cameraMoved turns true after the first animated route fit, after
     * which route fits jump instead of animating.
     */
    private boolean sheetHidden, rideStarted, cameraMoved;
    private PausableChronometer rideChronometer;
    private FrameLayout rideStartedFrame;
    private final String logTag = TaxiActivity.class.getName();
    /**
     * Written by the reason dialogs. changeJobStatus2 reads this field, not a parameter, when its
     * isReason flag is set.
     */
    private String cancelReason = "";
    /**
     * totalDistance is seeded from the task in startRideTimer and grows on every chronometer tick.
     * distanceConversionFactor stays 0.0 if its custom field never parses, and then the displayed
     * distance is always 0.
     */
    private double totalDistance, distanceConversionFactor;
    private String distanceUnit;
    /**
     * Starts from the intent extra and becomes true after any status request or task fetch.
     * goBackToHome and finishWithStatusChanged put it into the result bundle.
     */
    private boolean shouldApiHit = false;
    /**
     * Opens the exported task PDF once a download completes. The path, external storage plus
     * getDocumentsPath plus "<job number>.pdf", matches the folder and name handed to
     * DownloadService in exportTaskPdf. It is registered in onResume and unregistered in onPause.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // -1 is the fallback when the broadcast carries no download id, and in that case
                // no file is opened.
                long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                Log.logDebug(logTag, "Receiver Called");
                if (id != -1) {
                    FileUtils.getInstance().openFile(TaxiActivity.this,
                            new File(Environment.getExternalStorageDirectory() + getDocumentsPath()
                                    + File.separator + task.getJobNumber() + ".pdf"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * A next status whose value is -1 means there is nothing further to slide to, so the whole
     * slider is hidden. Otherwise resetSlider restyles it for the current status.
     */
    private void updateSliderVisibility() {
        Constants.TaskStatus nextStatus = task.getNextStatus();
        if(nextStatus.value == -1) {
            Utils.setVisibilityAll(View.GONE, sliderView);

        }else{
            sliderView.setVisibility(View.VISIBLE);
            resetSlider();
        }
    }

    /**
     * With no destination address, the line and pin turn red and destinationLatLng is left as it
     * was. With an address, both coordinates are parsed from the custom fields. A missing field
     * comes back as "" from getCustomFieldValue and fails Double.parseDouble, so the catch clears
     * the address text but keeps any earlier destinationLatLng.
     */
    private void updateDestinationAddress() {
        destinationText.setText(getCustomFieldValue("destinationAddress"));
        if (getCustomFieldValue("destinationAddress").isEmpty()) {
            destinationLine.setBackgroundResource(R.color.red);
            destinationIcon.setBackgroundResource(R.drawable.ic_red_pin);
        } else {
            destinationAddressText.setText(getCustomFieldValue("destinationAddress"));
            destinationAddressText.setSelected(true);
            try {
                double destinationLatitude = Double.parseDouble(getCustomFieldValue("destinationLatitude"));
                double destinationLongitude = Double.parseDouble(getCustomFieldValue("destinationLongitude"));
                destinationLatLng = new LatLng(destinationLatitude, destinationLongitude);
            } catch (Exception e) {
                e.printStackTrace();
                destinationAddressText.setText("");
            }
            destinationLine.setBackgroundResource(R.color.black_05);
            destinationIcon.setBackgroundResource(R.drawable.ic_black_pin);
            try {
                double destinationLatitude = Double.parseDouble(getCustomFieldValue("destinationLatitude"));
                double destinationLongitude = Double.parseDouble(getCustomFieldValue("destinationLongitude"));
                destinationLatLng = new LatLng(destinationLatitude, destinationLongitude);
            } catch (Exception e) {
                e.printStackTrace();
                destinationAddressText.setText("");
            }
        }
    }

    /**
     * Configures the slider for the current task status.
     */
    private void updateSliderForStatus(View view) {
        // Two layouts are possible. Progress 50 with the start-ride thumb centres the thumb so it
        // can go either way, and the negative label (view) is shown. Progress 5 with the
        // positive-only thumb starts near the left, the negative label is gone, and the shimmer is
        // padded 33dp.
        Constants.TaskStatus status = task.getStatus();
        if (status == Constants.TaskStatus.ASSIGNED) {
            // ASSIGNED tasks use the two-way layout when start-ride mode is 1, or when the next
            // status is ARRIVED and the slider is not disabled. For example, mode 0 with next
            // ARRIVED and the slider enabled gives startRide true.
            boolean startRide = task.getStartRideMode() == 1
                    || (task.getNextStatus() == Constants.TaskStatus.ARRIVED && !task.isSliderDisabled());
            view.setVisibility(startRide ? View.VISIBLE : View.GONE);
            slider.setProgress(startRide ? 50 : 5);
            slider.setThumb(ContextCompat.getDrawable(this, startRide ? R.mipmap.tkn_start_ride : R.drawable.ic_only_positive_thumb));
            positiveSliderText.setPadding(0, 0, startRide ? Utils.dpToPx(this, 40) : 0, 0);
            positiveSliderText.setGravity(startRide ? (Gravity.CENTER_VERTICAL | Gravity.END) : Gravity.CENTER);
            shimmerSliderLayout.setPadding(Utils.dpToPx(this, startRide ? 0 : 33), 0, 0, 0);
        } else {
            // Secondary-stage tasks use their own disabled flag in place of isSliderDisabled.
            // Completed tasks simply hide the negative label.
            if (task.isSecondaryStage()) {
                view.setVisibility(task.isSecondaryStageDisabled() ? View.GONE : View.VISIBLE);
                slider.setProgress(task.isSecondaryStageDisabled() ? 5 : 50);
                slider.setThumb(ContextCompat.getDrawable(this, task.isSecondaryStageDisabled() ? R.drawable.ic_only_positive_thumb : R.mipmap.tkn_start_ride));
                positiveSliderText.setPadding(0, 0, task.isSecondaryStageDisabled() ? 0 : Utils.dpToPx(this, 40), 0);
                positiveSliderText.setGravity(task.isSecondaryStageDisabled() ? Gravity.CENTER : (Gravity.CENTER_VERTICAL | Gravity.END));
                shimmerSliderLayout.setPadding(Utils.dpToPx(this, task.isSecondaryStageDisabled() ? 33 : 0), 0, 0, 0);
            } else if (task.isCompleted()) {
                view.setVisibility(View.GONE);
            } else {
                shimmerSliderLayout.setPadding(Utils.dpToPx(this, task.isSliderDisabled() ? 33 : 0), 0, 0, 0);
                view.setVisibility(task.isSliderDisabled() ? View.GONE : View.VISIBLE);
                slider.setProgress(task.isSliderDisabled() ? 5 : 50);
                slider.setThumb(ContextCompat.getDrawable(this, task.isSliderDisabled() ? R.drawable.ic_only_positive_thumb : R.mipmap.tkn_start_ride));
                positiveSliderText.setPadding(0, 0, task.isSliderDisabled() ? 0 : Utils.dpToPx(this, 40), 0);
                positiveSliderText.setGravity(task.isSliderDisabled() ? Gravity.CENTER : (Gravity.CENTER_VERTICAL | Gravity.END));
            }
        }
    }

    /**
     * Does nothing once the ride has started, so the ride camera set by updateLocationAndDistance
     * is not overridden. With zoom true, it fits the device position and the task location with
     * 100dp padding. With zoom false, it centres on the task location at zoom 13 and tilt 41.25.
     */
    private void moveCameraToRoute(boolean zoom) {
        if (rideStarted) {
            return;
        }
        if (zoom) {
            LatLngBounds.Builder latLngBounds = new LatLngBounds.Builder();
            latLngBounds.include(new LatLng(LocationUtils.latitude, LocationUtils.longitude));
            latLngBounds.include(task.getLatLng());
            LatLngBounds latLngBoundsBuild = latLngBounds.build();
            try {
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(latLngBoundsBuild, Utils.dpToPx(this, 100));
                // After the first completed animation, later fits jump with moveCamera. The first
                // fit animates and then scrolls a further 40dp before setting cameraMoved.
                if (cameraMoved) {
                    googleMap.moveCamera(cameraUpdate);
                } else {
                    googleMap.animateCamera(cameraUpdate, new GoogleMap.CancelableCallback() {
                        @Override
                        public void onFinish() {
                            CameraUpdate scrollBy = CameraUpdateFactory.scrollBy(0, Utils.dpToPx(TaxiActivity.this, 40));
                            googleMap.animateCamera(scrollBy);
                            cameraMoved = true;
                        }

                        @Override
                        public void onCancel() {
                            Log.logWarning(logTag, "onCancel Pressed");
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(latLngBoundsBuild, Utils.dpToPx(this, 50));
                if (cameraMoved) {
                    googleMap.moveCamera(cameraUpdate);
                } else {
                    try {
                        googleMap.animateCamera(cameraUpdate, new GoogleMap.CancelableCallback() {
                            @Override
                            public void onFinish() {
                                CameraUpdate scrollBy = CameraUpdateFactory.scrollBy(0, Utils.dpToPx(TaxiActivity.this, 40));
                                googleMap.animateCamera(scrollBy);
                            }

                            @Override
                            public void onCancel() {
                                Log.logWarning(logTag, "onCancel Pressed");
                            }
                        });
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }

            }
        } else {
            LatLng latLng = task.getLatLng();
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(latLng)
                    .zoom(13.0f)
                    .tilt(41.25f)
                    .build();
            if (cameraMoved) {
                googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                // The camera is scrolled down by half the sheet's height plus 20dp, so the centred
                // task location is shifted away from the part of the map the sheet covers. For a
                // 1000px sheet that is 500px plus 20dp.
                CameraUpdate scrollBy = CameraUpdateFactory.scrollBy(
                        0, (bottomSheetFrame.getHeight() / 2) + Utils.dpToPx(this, 20));
                googleMap.animateCamera(scrollBy);
            } else {
                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), new GoogleMap.CancelableCallback() {
                    @Override
                    public void onFinish() {
                        CameraUpdate scrollBy = CameraUpdateFactory.scrollBy(
                                0, (bottomSheetFrame.getHeight() / 2) + Utils.dpToPx(TaxiActivity.this, 20));
                        googleMap.animateCamera(scrollBy);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        }
    }


    /**
     * Reads the static LocationUtils.latitude and longitude fields directly and uses the same zoom
     * and tilt as the route view.
     */
    private void moveCameraToCurrentLocation() {
        LatLng latLng = new LatLng(LocationUtils.latitude, LocationUtils.longitude);
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(latLng)
                .zoom(13.0f)
                .tilt(41.25f)
                .build();
        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    /**
     * Runs on every progress change, including programmatic ones, and hides the labels while the
     * status preview shows. In two-way mode, 50 is neutral, and the preview fades in with distance
     * from the centre: 75 gives alpha 0.5 in green, and 20 gives alpha 0.6 in red. In one-way
     * mode, alpha is progress/100 (60 gives 0.6), and anything at or below 5 is pushed back to 5.
     */
    private void updateSlideProgress(int progress) {
        sliderLayout.setVisibility(View.GONE);
        if (task.hasNegativeAction()) {
            if (progress > 50) {
                changingStatusText.setVisibility(View.VISIBLE);
                changingStatusText.setBackgroundColor(ContextCompat.getColor(this, Constants.TaskStatus.SUCCESSFUL.colorResourceId));
                changingStatusText.setText(Restring.getString(this, task.getNextStatus().activeResourceId));
                changingStatusText.setAlpha((float) (progress - 50) / 100 * 2);
            } else if (progress < 50) {
                changingStatusText.setVisibility(View.VISIBLE);
                changingStatusText.setText(Restring.getString(this, task.getNegativeStatus().activeResourceId));
                changingStatusText.setBackgroundColor(ContextCompat.getColor(this, Constants.TaskStatus.FAILED.colorResourceId));
                changingStatusText.setAlpha(Math.abs((float) (progress - 50) / 100 * 2));
            }
        } else {
            if (progress > 5) {
                changingStatusText.setVisibility(View.VISIBLE);
                changingStatusText.setBackgroundColor(ContextCompat.getColor(this, Constants.TaskStatus.SUCCESSFUL.colorResourceId));
                changingStatusText.setText(Restring.getString(this, task.getNextStatus().activeResourceId));
                changingStatusText.setAlpha((float) progress / 100);
            } else {
                slider.setProgress(5);
            }
        }
    }

    /**
     * Called after onStopTrackingTouch has snapped the thumb to 0, 50 or 100. Only a snap to 0 on
     * a task with a negative action, or a snap to 100, starts a status change. A snap to 50 or any
     * other value restores the slider.
     */
    private void handleSliderStop(int progress) {
        switch (progress) {
            case 0:
                if (task.hasNegativeAction()) {
                    changingStatusText.setText(Restring.getString(this, R.string.changing));
                    // The slider stays hidden while the change is pending. Every cancel or error
                    // path calls resetSlider, which shows it again.
                    slider.setVisibility(View.GONE);
                    confirmStatusChange(false);
                } else {
                    resetSlider();
                }

                break;
            case 100:
                // An ARRIVED request is refused when the device is farther than minPickupDistance
                // from the task location. For example, 620 against the default 500 resets the
                // slider and shows the snackbar.
                if (task.getNextStatus() == Constants.TaskStatus.ARRIVED &&
                        MapUtils.computeDistance(LocationUtils.getLatLng(this),
                                task.getLatLng()) > minPickupDistance) {
                    resetSlider();
                    Utils.showSnackbar(this, Restring.getString(this, R.string.outside_pickup_radius_error), 2);
                } else {
                    changingStatusText.setText(Restring.getString(this, R.string.changing));
                    slider.setVisibility(View.GONE);
                    confirmStatusChange(true);
                }
                break;
            default:
                resetSlider();
                break;
        }
    }

    /**
     * Offers nine fixed statuses with the current status value passed as the selection. A pick
     * goes through onStatusSelected to changeStatus, which bypasses the slider checks.
     */
    private void showChangeStatusDialog() {
        ArrayList<Constants.TaskStatus> statuses = new ArrayList<>();
        statuses.add(Constants.TaskStatus.UNASSIGNED);
        statuses.add(Constants.TaskStatus.ASSIGNED);
        statuses.add(Constants.TaskStatus.ACKNOWLEDGED);
        statuses.add(Constants.TaskStatus.STARTED);
        statuses.add(Constants.TaskStatus.ARRIVED);
        statuses.add(Constants.TaskStatus.SUCCESSFUL);
        statuses.add(Constants.TaskStatus.FAILED);
        statuses.add(Constants.TaskStatus.DECLINED);
        statuses.add(Constants.TaskStatus.CANCELED);
        DialogWithListAndButtons.with(this)
                .show(Restring.getString(this, R.string.change_status),
                        statuses, true, (position, status) -> onStatusSelected(position, status), task.getStatus().value);
    }

    /**
     * Packs the task, fleet and earnings report under their class names, along with flags the
     * earnings screen reads, and marks the task as a taxi task with no next task.
     */
    private void openEarningDetails() {
        Bundle bundle = new Bundle();
        bundle.putParcelable(Task.class.getName(), task);
        bundle.putString("show_details", "earning");
        bundle.putBoolean("change_rating", true);
        bundle.putParcelable(FleetInfo.class.getName(), fleetInfo);
        bundle.putParcelable(JobEarningsReport.class.getName(), jobEarningsReport);
        bundle.putBoolean("is_taxi_task", true);
        bundle.putString("job_id", task.getJobNumber());
        bundle.putBoolean("is_rating_and_comment_enable", task.isRatingAndCommentEnabled());
        bundle.putFloat("customer_rating", task.getCustomerRating());
        bundle.putBoolean("is_next_task_available", false);
        Transition.openActivity(this, TaskEarningDetailsActivity.class, bundle);
    }

    /**
     * Request code 551 comes back through onActivityResult, where a RESULT_OK reloads the task
     * from the server. The task is also stored as the AppManager's pending task.
     */
    private void openEditTask() {
        Bundle bundle = new Bundle();
        bundle.putParcelable(Task.class.getName(), task);
        bundle.putString("job_id", task.getJobNumber());
        AppManager.getInstance().setPendingTask(task);
        Transition.openActivityForResult(this, EditTaskActivity.class, 551, bundle);
    }

    /**
     * Anchored to a hidden view so the menu appears at the top end. Export is shown only for
     * completed tasks. Edit and change-status need the matching permission and a task that is
     * failed, canceled or not yet completed, which is the same rule updateMoreOptionsVisibility
     * uses.
     */
    private void showTaskMenu() {
        View view = findViewById(R.id.vHiddenView);
        PopupMenu popupMenu = new PopupMenu(this, view, Gravity.END, 0, R.style.appPopupMenu);
        popupMenu.getMenuInflater().inflate(R.menu.tkn_menu_task, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(this);
        popupMenu.show();
        popupMenu.getMenu().findItem(R.id.menu_related_task).setVisible(false);
        boolean endedTask = task.isCompleted();
        boolean updatableJob = AccessControl.canEditTask(this)
                && (task.getStatus().value == Constants.TaskStatus.FAILED.value
                || task.getStatus().value == Constants.TaskStatus.CANCELED.value
                || !task.isCompleted());
        boolean statusJob = AccessControl.canChangeStatus(this) && (task.getStatus().value ==
                Constants.TaskStatus.FAILED.value
                || task.getStatus().value == Constants.TaskStatus.CANCELED.value || !task.isCompleted());
        // Replaces the built-in task word in each title with the fleet's own task term, using
        // replaceAll, so the word is treated as a regular expression.
        popupMenu.getMenu().findItem(R.id.menu_export_task)
                .setTitle(getString(R.string.export_task).replaceAll(getString(R.string.task_en), getAppManager().getTaskTerm(this)));
        popupMenu.getMenu().findItem(R.id.menu_edit_task)
                .setTitle(getString(R.string.edit_task_menu).replaceAll(getString(R.string.task_en), getAppManager().getTaskTerm(this)));
        popupMenu.getMenu().findItem(R.id.menu_export_task).setVisible(endedTask);
        popupMenu.getMenu().findItem(R.id.menu_edit_task).setVisible(updatableJob);
        popupMenu.getMenu().findItem(R.id.menu_change_status).setVisible(statusJob);
        String menuName;

        // Relation type 3 in the default language builds the title from pieces using the
        // lowercased task term. Other cases take the task's own title resource. The related-task
        // item was hidden above, so this only sets its text.
        if (task.getRelationType() == 3 &&
                getAppManager().isDefaultLanguage(this)) {
            String localizedTaskNew = this.getAppManager().getTaskTerm(this);
            menuName = Restring.getString(this, R.string.go_to_related)
                    +" "+ localizedTaskNew.toLowerCase(new Locale(appManager.getLanguage(this)))
                    +Restring.getString(this, R.string.s_word);
        } else {
            menuName = Restring.getString(this, task.getRelatedTaskTitleRes());
        }
        popupMenu.getMenu().findItem(R.id.menu_related_task)
                .setTitle(menuName);
    }

    /**
     * Puts the result in place only when shouldApiHit is true, so the caller sees RESULT_OK only
     * after something changed on the server. When the screen was opened from a notification, it
     * opens HomeActivity on a cleared stack; otherwise it just exits.
     */
    private void goBackToHome() {
        Utils.hideKeyboard(this);

        Utils.hideKeyboard(this);
        Bundle bundle = new Bundle();
        bundle.putParcelable(FleetInfo.class.getName(), Dependencies.getCurrentFleet(this));
        bundle.putBoolean("should_api_hit", shouldApiHit);
        Bundle externalBundle = getIntent().getExtras();
        if (shouldApiHit) {
            Intent returnIntent = new Intent();
            returnIntent.putExtras(bundle);
            setResult(Activity.RESULT_OK, returnIntent);
        }
        if (externalBundle != null && externalBundle.getBoolean("is_from_notification")) {
            Transition.openClearingStack(this, HomeActivity.class, true, bundle);
        } else {
            Transition.exit(this);
        }
    }


    /**
     * Always returns RESULT_OK, with the server message stored under both "delete_message" and
     * "job_status_changed". It then leaves the same way goBackToHome does.
     */
    private void finishWithStatusChanged(String status) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_task_status_changed", true);
        bundle.putString("delete_message", status);
        bundle.putBoolean("should_api_hit", shouldApiHit);
        bundle.putString("job_status_changed", status);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        setResult(Activity.RESULT_OK, intent);
        Bundle externalBundle = getIntent().getExtras();
        if (externalBundle != null && externalBundle.getBoolean("is_from_notification")) {
            Transition.openClearingStack(this, HomeActivity.class, true, bundle);
        } else {
            Transition.exit(this);
        }
    }

    /**
     * A negative slide whose target is FAILED or CANCELED first asks for a reason. Positive slides
     * and other negative targets go straight to scheduleStatusUpdate with a null reason.
     */
    private void proceedStatusChange(boolean success) {
        if (!success ? isFailedOrCanceled() : false) {
            askFailureReason();
        } else {
            scheduleStatusUpdate(success, null);
        }
    }

    /**
     * The central redraw, run after every local or server change. It persists the task to Realm
     * first, then rebuilds texts, buttons, the slider, the destination, the ride frame, the map
     * and the FAB positions from the current status.
     */
    private void refreshTaskUi() {
        RealmOperations.updateTaskRecord(this, task);
        String customerName = Utils.nullToEmpty(task.getCustomerName());
        String customerAddress = Utils.nullToEmpty(task.getCustomerAddress());
        String orderID = Utils.nullToEmpty(task.getOrderId());
        Constants.TaskType jobType = task.getTaskType();
        if (Utils.isEmpty(orderID)) {
            orderIdLayout.setVisibility(View.GONE);
        } else {
            orderIdLayout.setVisibility(View.VISIBLE);
            orderIdText.setText(getString(R.string.order_id) + " #");
            orderIdText.append(orderID);
        }
        String taskType;
        if (jobType == Constants.TaskType.DELIVERY
                || jobType == Constants.TaskType.PICK_UP) {
            // Delivery and pickup tasks append the type to the time text, for example "today 5:30
            // pm - Pickup" in the shape time - type. Other types show the lowercased time alone.
            taskType = task.getTimeText(this).toLowerCase() + " - " + task.getTaskTypeText(this);
        } else {
            taskType = task.getTimeText(this).toLowerCase();
        }
        timeAndTypeText.setText(taskType);
        minimizedTimeAndTypeText.setText(taskType);
        // The regex "\\n" matches a newline, so "12 Main St\nCity" displays as "12 Main StCity".
        addressText.setText(customerAddress.replaceAll("\\n", ""));
        minimizedAddressText.setText(customerAddress.replaceAll("\\n", ""));
        taskStatusText.setText(Restring.getString(this, task.getStatusTextRes()));
        taskStatusText.setTextColor(ContextCompat.getColor(this, task.getStatus().colorResourceId));
        minimizedStatusText.setText(Restring.getString(this, task.getStatusTextRes()));
        minimizedStatusText.setTextColor(ContextCompat.getColor(this, task.getStatus().colorResourceId));
        nameText.setText(customerName);
        if (customerName.isEmpty()) {
            nameText.setText(Restring.getString(this, R.string.no_recipient_text));
        }
        updateActionButtons();
        updateSliderVisibility();
        updateMoreOptionsVisibility();
        try {
            // If the field is missing or not numeric, the previous value (500 at first) is kept.
            minPickupDistance = Double.parseDouble(getCustomFieldValue("minPickupDistance"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        positiveSliderText.setText(Restring.getString(this, task.getNextStatus().activeResourceId));
        negativeSliderText.setText(Restring.getString(this, task.getNegativeStatus().activeResourceId));
        // The destination row and dot-style pickup icon are shown only in ARRIVED, before the ride
        // itself starts.
        destinationAddressContainer
                .setVisibility(task.getStatus() == Constants.TaskStatus.ARRIVED ? View.VISIBLE : View.GONE);
        pickupIcon.setBackgroundResource(
                task.getStatus() == Constants.TaskStatus.ARRIVED ? R.drawable.dot_black : R.drawable.ic_black_pin);
        // rideStarted must be set before the following steps, because the header, frames, FABs,
        // moveCameraToRoute and refreshMapMarkers all read it.
        rideStarted = task.getStatus() == Constants.TaskStatus.STARTED;
        updateDestinationAddress();
        headerText.setText(Restring.getString(this, rideStarted ? R.string.drop : R.string.pick) + " " + customerName);
        bottomSheetFrame.setVisibility(rideStarted ? View.GONE : View.VISIBLE);
        rideStartedFrame.setVisibility(rideStarted ? View.VISIBLE : View.GONE);
        // The FABs are hidden while the sheet is fully expanded, matching what onSheetStateChanged
        // does at STATE_EXPANDED.
        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            currentLocationFab.hide();
            navigationFab.hide();
        }
        if (rideStarted) {
            startRideTimer();
            Log.logDebug("Navigation", "reach to this point :: "+destinationLatLng);
            navigationFab.hide();
            String destinationAddress = destinationText.getText().toString();
            // This is a second chance to read the destination from custom fields when
            // updateDestinationAddress could not parse it. On failure the address row stays in its
            // enter-address state.
            if (destinationLatLng == null) {
                try {
                    double destinationLatitude =
                            Double.parseDouble(getCustomFieldValue("destinationLatitude"));
                    double destinationLongitude =
                            Double.parseDouble(getCustomFieldValue("destinationLongitude"));
                    destinationAddress = getCustomFieldValue("destinationAddress");
                    destinationLatLng = new LatLng(destinationLatitude, destinationLongitude);
                    Log.logDebug("Navigation", "reach to this point  null :: "+destinationLatLng);
                } catch (Exception e) {
                    e.printStackTrace();
                    destinationAddressText.setText("");
                }
            }
            if (destinationLatLng != null) {
                Log.logDebug("Navigation", "reach to this point not null :: "+destinationLatLng);

                destinationAddressLayout.setVisibility(View.VISIBLE);
                enterAddressLayout.setVisibility(View.GONE);
                if (!task.isCompleted()) {
                    navigationFab.show();
                }
                this.destinationAddressText.setText(destinationAddress);
                this.destinationAddressText.setSelected(true);
            }
            currentLocationFab.show();
        }
        refreshMap();
        // During a ride the FABs are raised (220dp and 265dp in place of 162dp and 210dp) to sit
        // above the ride frame. The casts require both FABs to be direct children of a
        // CoordinatorLayout.
        CoordinatorLayout.LayoutParams navigationLayoutParams = (CoordinatorLayout.LayoutParams) navigationFab.getLayoutParams();
        navigationLayoutParams.setMargins(0, 0, Utils.dpToPx(this, 28), Utils.dpToPx(this, rideStarted ? 220 : 162));
        navigationFab.setLayoutParams(navigationLayoutParams);
        CoordinatorLayout.LayoutParams currentLayoutParams = (CoordinatorLayout.LayoutParams) currentLocationFab.getLayoutParams();
        currentLayoutParams.setMargins(Utils.dpToPx(this, 28), 0, 0, Utils.dpToPx(this, rideStarted ? 265 : 210));
        currentLocationFab.setLayoutParams(currentLayoutParams);
        // A completed task leaves the screen, but the remaining lines below still run on the
        // finishing activity.
        if (task.isCompleted()) {
            goBackToHome();
        }
        // The back row is hidden in STARTED and ARRIVED, the same states in which onBackPressed
        // refuses to leave.
        backLayout.setVisibility(isRideNotActive() ? View.VISIBLE : View.GONE);
        findViewById(R.id.rlNavigation).setVisibility(task.isCompleted() ? View.GONE : View.VISIBLE);
        findViewById(addressLayoutId).setEnabled(!task.isCompleted());
    }

    /**
     * Restyles the slider for the current status and shows it again. The delayed post runs after
     * the setProgress inside updateSliderForStatus has fired onProgressChanged, which hid the
     * labels, so the labels are restored and the status preview cleared afterwards. new Handler()
     * binds to the calling thread's Looper.
     */
    final void resetSlider() {
        if (slider != null) {
            updateSliderForStatus(negativeSliderText);
            slider.setVisibility(View.VISIBLE);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    changingStatusText.setVisibility(View.INVISIBLE);
                    Utils.setVisibilityAll(View.VISIBLE, sliderLayout);
                }
            }, 50);
        }
    }

    private void confirmStatusChange(boolean success) {
        // Only positive changes pass through validateCustomFields, which shows its own dialog when
        // it fails. A task whose "confirm" optional field is enabled gets a yes/no dialog before
        // proceeding.
        if (success ? validateCustomFields() : true) {
            AppOptionalField optionalField = task.findOptionalField("confirm");
            if (optionalField != null && optionalField.isEnabled()) {
                confirmBeforeStatusChange(success);
            } else {
                proceedStatusChange(success);
            }
        }
    }

    private void scheduleStatusUpdate(boolean success, String reason) {
        // upload the travelled path first unless the last upload was within 5 seconds
        if (System.currentTimeMillis() - PathUploadReceiver.getLastUpdateTimestamp(this) > 5000) {
            // With true, updateSliderState leaves the slider as it is, and the "hit_in_progress"
            // preference is stored as false before the upload starts.
            updateSliderState(true);
            Prefs.with(this).save("hit_in_progress", false);
            PathUploadReceiver.upload(this, success, reason);
        } else {
            requestStatusChange(success, reason, false);
        }
    }

    /**
     * Loads the fleet lazily, because this can run from init before onCreate assigns fleetInfo.
     */
    private void updateActionButtons() {
        if (fleetInfo == null) {
            fleetInfo = getAppManager().getFleetInfo();
        }
        boolean isAcceptedStatus = task.getStatus() == Constants.TaskStatus.ACCEPTED
                || task.getStatus() == Constants.TaskStatus.STARTED || task.getStatus() == Constants.TaskStatus.ARRIVED;
        // This reduces to an accepted, started or arrived task that has a phone number or masked
        // calling. For example, an ARRIVED task with no phone but masking enabled can call.
        boolean canMakeCall = isAcceptedStatus
                && (!task.getPhone().isEmpty()
                || (isAcceptedStatus && !task.getPhone().isEmpty())
                || task.isMaskCallEnabled());
        callLayout.setVisibility(canMakeCall ? View.VISIBLE : View.GONE);
        // Messaging is shown for chat-enabled fleets with source type 4 in those statuses, or
        // whenever calling is allowed without masking. Both layouts are enabled only when
        // canMakeCall is true.
        messageLayout.setVisibility((isAcceptedStatus
                && fleetInfo != null
                && fleetInfo.isChatEnabled()
                && task.getSourceType()==4) ||
                (!task.isMaskCallEnabled() && canMakeCall) ? View.VISIBLE : View.GONE);
        callLayout.setEnabled(canMakeCall);
        messageLayout.setEnabled(canMakeCall);
    }

    /**
     * task.getRideTime is read as milliseconds and seeds the chronometer. The three fields come
     * out as hours, minutes and seconds. For example, 3,725,000 gives days=1, hoursLess=125,000,
     * hours=2, minsLess=5,000 and minutes=5, which displays as "01:02:05".
     */
    private void startRideTimer() {
        long time = task.getRideTime();
        rideChronometer.elapsedTime = time;
        int days = (int) (time / (1000 * 60 * 60));
        int hoursLess = (int) (time - days * (1000 * 60 * 60));
        int hours = (int) (hoursLess / (1000 * 60));
        int minsLess = (int) (hoursLess - hours * (1000 * 60));
        int minutes = (int) (minsLess / 1000);

        String daysText = days < 10 ? "0" + days : days + "";
        String hoursText = hours < 10 ? "0" + hours : hours + "";
        String minutesText = minutes < 10 ? "0" + minutes : minutes + "";
        rideChronometer.setText(daysText + ":" + hoursText + ":" + minutesText);
        totalDistance = task.getTotalDistance();
        // Unit and factor come from custom fields. If the factor does not parse, the previous
        // value stays, which is 0.0 on a first run.
        distanceUnit = getCustomFieldValue("distanceUnit");
        try {
            distanceConversionFactor = Double.parseDouble(getCustomFieldValue("distanceConversionFactor"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Draws the distance once before ticking starts. After that, each chronometer tick calls
        // updateLocationAndDistance through onChronometerTick.
        updateLocationAndDistance();
        rideChronometer.start();
    }

    private void updateMoreOptionsVisibility() {
        boolean endedTask = task.isCompleted();
        boolean updatableJob = AccessControl.canEditTask(this)
                && (task.getStatus().value == Constants.TaskStatus.FAILED.value
                || task.getStatus().value == Constants.TaskStatus.CANCELED.value || !task.isCompleted());
        boolean statusJob = (AccessControl.canChangeStatus(this) &&
                (task.getStatus().value == Constants.TaskStatus.FAILED.value
                        || task.getStatus().value == Constants.TaskStatus.CANCELED.value || !task.isCompleted()));
        // The three-dot icon is hidden only when export, edit and change-status would all be
        // hidden in showTaskMenu.
        moreOptionsIcon.setVisibility((!updatableJob && !endedTask && !statusJob) ? View.GONE : View.VISIBLE);
    }

    private void setLabelTexts() {
        ((TextView) findViewById(R.id.tvEnterDestination)).setText(Restring.getString(this, R.string.enter_destination));
        ((TextView) findViewById(R.id.tvRideTime)).setText(Restring.getString(this, R.string.ride_time));
        ((TextView) findViewById(R.id.tvDistanceLabel)).setText(Restring.getString(this, R.string.distance_text));
    }

    /**
     * Dragging or settling hides the FABs, and hides the minimized address only when the sheet is
     * not flagged as expanded. EXPANDED centres on the task and COLLAPSED fits the whole route,
     * because the visible map area differs in each case.
     */
    private void onSheetStateChanged(int newState) {
        switch (newState) {
            case BottomSheetBehavior.STATE_DRAGGING:
            case BottomSheetBehavior.STATE_SETTLING:
                navigationFab.hide();
                currentLocationFab.hide();
                if (!sheetHidden) {
                    minimizedAddressLayout.setVisibility(View.GONE);
                }
                break;
            case BottomSheetBehavior.STATE_EXPANDED:
                navigationFab.hide();
                currentLocationFab.hide();
                moveCameraToRoute(false);
                minimizedAddressLayout.setVisibility(View.GONE);
                sheetHidden = true;
                break;
            case BottomSheetBehavior.STATE_COLLAPSED:
                moveCameraToRoute(true);
                Utils.hideKeyboard(this);
                minimizedAddressLayout.setVisibility(View.VISIBLE);
                if (!task.isCompleted()) {
                    navigationFab.show();
                }
                currentLocationFab.show();
                sheetHidden = false;
                break;
        }
    }

    /**
     * The OK button's action is empty, so the dialog only informs.
     */
    private void showMessageDialog(String message) {
        if (alertDialog != null) {
            alertDialog.dismissDialog();
        }
        alertDialog = new AlertDialog.Builder(this)
                .setMessage(message)
                .setButtonTextRes(R.string.ok_text)
                .setListener(new AlertDialog.Listener() {
                    @Override
                    public void performPostAlertAction(int purpose, Bundle backpack) {
                    }
                })
                .build();
        alertDialog.show();
    }

    /**
     * On success with a URL, stores the extras on the task and opens the invoice web view. Without
     * a URL, it clears the stored URL and goes home for unflagged tasks or redraws for flagged
     * ones. Any error goes home.
     */
    private void fetchExtras() {
        CommonParams params = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("job_id", task.getJobNumber())
                .build();
        RestClient.getApiInterface(this).getExtras(params.getParams())
                .enqueue(new ResponseResolver<CommonResponse>(this, false, true) {
                    @Override
                    public void onSuccess(CommonResponse response) {
                        Extras firebaseResponse = (Extras) response.parseData(Extras.class);
                        if (firebaseResponse.getUrl() != null) {
                            task.getFields().setExtras(firebaseResponse);
                            Bundle bundle = new Bundle();
                            bundle.putParcelable(Extras.class.getName(), task.getFields().getExtras());
                            Transition.openActivity(TaxiActivity.this, InvoiceWebView.class, bundle);
                        } else {
                            task.getFields().getExtras().setUrl("");
                            if (!task.isFlaggedTask()) {
                                goBackToHome();
                            } else {
                                task.getFields().getExtras().setUrl("");
                                if (!task.isFlaggedTask()) {
                                    goBackToHome();
                                } else {
                                    refreshTaskUi();
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(APIError error) {
                        goBackToHome();
                    }
                });
    }

    /**
     * Called with the result of the address picker (request 520). It updates the UI at once, then
     * saves address, latitude and longitude one after another through updateCustomField, starting
     * at step 0.
     */
    private void onDestinationSelected(LatLng latLng, String address) {
        destinationAddressText.setText(address);
        destinationText.setText(address);
        destinationAddressText.setSelected(true);
        destinationLatLng = latLng;
        enterAddressLayout.setVisibility(View.GONE);
        destinationAddressLayout.setVisibility(View.VISIBLE);
        updateCustomField("destinationAddress", address, 0);
        destinationLine.setBackgroundResource(R.color.black_05);
        destinationIcon.setBackgroundResource(R.drawable.ic_black_pin);
        // The route is redrawn only during a ride, because before the ride the map targets the
        // pickup, not the destination.
        if (rideStarted && !task.isCompleted()) {
            navigationFab.show();
        }
        if (rideStarted) {
            refreshMapMarkers();
        }
    }

    /**
     * Runs on every chronometer tick and re-centres the camera on the device. A new fix adds its
     * distance from the previous fix. For example, a total of 1520 with factor 0.001 and unit "km"
     * shows "1.5 kms", while 1.04 formats as "1" and shows "1 km".
     */
    private synchronized void updateLocationAndDistance() {
        if (googleMap != null) {
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                    .target(LocationUtils.getLatLng(this))
                    .zoom(13.0f)
                    .build()));
        }

        Location location = LocationUtils.getLocation(this);
        // A fix where either coordinate compares equal to 0 is skipped, so it neither moves
        // lastLatLng nor adds distance.
        if (Utils.compare(location.getLatitude(), 0) != 0 && Utils.compare(location.getLongitude(), 0) != 0) {
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            if (lastLatLng != null) {
                totalDistance += MapUtils.computeDistance(lastLatLng, latLng);
            }
            lastLatLng = latLng;
        }
        double distanceTravelled = Math.abs(totalDistance) * distanceConversionFactor;
        if (distanceFormat.format(distanceTravelled).equalsIgnoreCase("1")) {
            distanceText.setText(distanceFormat.format(distanceTravelled) + " " + distanceUnit);
        } else {
            distanceText.setText(distanceFormat.format(distanceTravelled) + " " + distanceUnit + "s");
        }
    }

    /**
     * Sends one custom field, then chains on success. Step 0 (address) sends the latitude as step
     * 1, step 1 sends the longitude as step 2, and step 2 stops. Coordinates are read from
     * destinationLatLng when each callback runs. An error at any step silently ends the chain.
     */
    private void updateCustomField(String label, String data, final int step) {
        MultipartParams params = new MultipartParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("custom_field_label", label)
                .add("data", data)
                .add("job_id", task.getJobNumber())
                .add("lat", LocationUtils.getLatitude(this))
                .add("lng", LocationUtils.getLongitude(this))
                .build();

        RestClient.getApiInterface(this).updateCustomFields(params.getParams())
                .enqueue(new ResponseResolver<CommonResponse>(this, false, true) {
                    @Override
                    public void onSuccess(CommonResponse resp) {
                        if (step == 0) {
                            updateCustomField("destinationLatitude", destinationLatLng.latitude + "", 1);
                        } else if (step == 1) {
                            updateCustomField("destinationLongitude", destinationLatLng.longitude + "", 2);
                        }
                        // The local record is rewritten after every successful step, not only at
                        // the end of the chain, with the value in the task's field.
                        for (CustomField customField : task.hasCustomFields() ? task.getFields().getCustomFields() : new ArrayList<CustomField>()) {
                            // Labels are matched case-insensitively, and every matching local
                            // field is updated before the task is written to Realm.
                            if (customField.getLabel().equalsIgnoreCase(label)) customField.setData(data);
                        }
                        RealmOperations.updateTaskRecord(TaxiActivity.this, task);
                    }

                    @Override
                    public void onError(APIError error) {

                    }
                });
    }

    /**
     * This is the menu path. FAILED and CANCELED ask for a reason and then call changeJobStatus2
     * with it, while other statuses are sent at once without location, OTP or custom fields.
     */
    private void changeStatus(int status) {
        if (status == Constants.TaskStatus.FAILED.value || status == Constants.TaskStatus.CANCELED.value) {
            showCancelReasonDialog(status, false);
        } else {
            changeJobStatus2(false, status);
        }
    }

    /**
     * This is the slider path for a failed or canceled slide. When the fleet has cancel reasons,
     * the list dialog is used. Otherwise a free-text dialog opens, and its reason is sent through
     * scheduleStatusUpdate.
     */
    private void askFailureReason() {
        if (getFleetInfo().getCancelReasons()!=null&&getFleetInfo().getCancelReasons().length>0){
            showCancelReasonDialog(task.getNegativeStatus().value,true);
        }else {
            androidx.appcompat.app.AlertDialog.Builder passwordAlertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(this);
            passwordAlertDialogBuilder.setTitle(Restring.getString(this, R.string.add_a_reason_text));
            View view = LayoutInflater.from(this).inflate(R.layout.tkn_text_inpu_password, (ViewGroup) getWindow().getDecorView().getRootView(), false);
            final EditText input = view.findViewById(R.id.input);
            input.setHint(Restring.getString(this, R.string.add_a_reason_text));
            passwordAlertDialogBuilder.setView(view);
            Utils.toggleKeyboard(this);
            passwordAlertDialogBuilder.setPositiveButton(Restring.getString(this, R.string.submit),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    });
            passwordAlertDialogBuilder.setNegativeButton(Restring.getString(this, R.string.discard_text),
                    new DialogInterface.OnClickListener() {
                        // Discarding logs the cancel event and puts the slider back so another
                        // attempt is possible.
                        public void onClick(final DialogInterface dialog, int whichButton) {
                            Utils.hideKeyboardForViews(TaxiActivity.this, input);
                            Bundle bundle = new Bundle();
                            bundle.putString("status", Restring.getString(TaxiActivity.this, task.getNegativeStatus().passiveResourceId));
                            AppManager.getInstance().logAnalyticsEvent("task_failed_reason_cancelled", bundle);
                            dialog.cancel();
                            resetSlider();
                        }
                    });

            // The positive listener is replaced after show(), because getButton returns null
            // before the dialog is shown. The replacement does not dismiss on its own, so empty
            // text keeps the dialog open with an error.
            final androidx.appcompat.app.AlertDialog alertDialog = passwordAlertDialogBuilder.create();
            alertDialog.show();
            alertDialog.setCanceledOnTouchOutside(false);
            // With both cancel flags off, back and outside taps do nothing, so submit or discard
            // are the only ways out.
            alertDialog.setCancelable(false);
            Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String text = input.getText().toString().trim();
                    if (text.isEmpty()) {
                        input.setError(Restring.getString(TaxiActivity.this, R.string.please_add_text_to_proceed_text));
                    } else {
                        Utils.hideKeyboardForViews(TaxiActivity.this, input);
                        Bundle bundle = new Bundle();
                        bundle.putString("status", Restring.getString(TaxiActivity.this, task.getNegativeStatus().passiveResourceId));
                        AppManager.getInstance().logAnalyticsEvent("task_failed_reason_submitted", bundle);
                        scheduleStatusUpdate(false, text);
                        alertDialog.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Does nothing until onMapReady sets googleMap. It then clears every marker and polyline,
     * applies style 0 as the default map or any other value as the dark raw style with white
     * header and icons, and jumps to the device location before fitting the route and redrawing
     * markers.
     */
    @SuppressLint("MissingPermission")
    private void refreshMap() {
        if (googleMap == null) {
            return;
        }
        googleMap.clear();
        if (appManager.getMapStyle(this) == 0) {
            headerText.setTextColor(ContextCompat.getColor(this, R.color.black));
            moreOptionsIcon.setColorFilter(ContextCompat.getColor(this, R.color.black_100),
                    PorterDuff.Mode.MULTIPLY);
            googleMap.setMapStyle(null);
            goBackIcon.setImageResource(R.drawable.ic_go_back_black);
        } else {
            headerText.setTextColor(ContextCompat.getColor(this, R.color.white_100));
            googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.tkn_map_style_black));
            goBackIcon.setImageResource(R.drawable.ic_go_back_white);
            moreOptionsIcon.setColorFilter(ContextCompat.getColor(this, R.color.white_100),
                    PorterDuff.Mode.MULTIPLY);
        }
        googleMap.getUiSettings().setCompassEnabled(false);
        // Enabling the location layer throws SecurityException without location permission. The
        // catch keeps the map usable, and the call is repeated below if the permission request
        // reports success.
        try {
            googleMap.setMyLocationEnabled(true);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        googleMap.setTrafficEnabled(AppManager.getInstance().getBooleanSetting(this, Keys.Setting.TRAFFIC_ON_MAP));
        LatLng latLng = new LatLng(LocationUtils.latitude, LocationUtils.longitude);
        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(latLng).zoom(13.0f).tilt(41.25f).build()));
        try {
            if (requestLocationPermission()) {
                try {
                    googleMap.setMyLocationEnabled(true);
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
            }
            moveCameraToRoute(false);
            refreshMapMarkers();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * isFailed selects the caller: true comes from the slider and sends through
     * scheduleStatusUpdate, and false comes from the menu and sends through changeJobStatus2 with
     * the chosen status. Empty reason strings are left out of the list, so ["Late", "", "No show"]
     * shows two rows.
     */
    private void showCancelReasonDialog(int status, boolean isFailed) {
        String[] reasons = AppManager.getInstance().getFleetInfo().getCancelReasons();
        if (reasons != null && reasons.length > 0) {
            ArrayList<CancelReason> failureReasons = new ArrayList<>();
            for (int i = 0; i < reasons.length; i++) {
                CancelReason reason = new CancelReason();
                reason.setChecked(false);
                if (!reasons[i].isEmpty()) {
                    reason.setReason(reasons[i]);
                    failureReasons.add(reason);
                }
            }

            DialogWithListAndRadioButton.Companion.with(this)
                    .show(Restring.getString(this, R.string.reason), failureReasons,
                            new OnItemCheckedListener() {
                                @Override
                                public void onItemChecked(int position, String value) {
                                    // Stored in the field because changeJobStatus2 reads
                                    // cancelReason, not a parameter.
                                    cancelReason = value;
                                    if (isFailed) {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("status", Restring.getString(TaxiActivity.this, task.getNegativeStatus().passiveResourceId));
                                        getAppManager().logAnalyticsEvent("task_failed_reason_submitted", bundle);
                                        scheduleStatusUpdate(false, cancelReason);
                                    } else {
                                        changeJobStatus2(true, status);
                                    }
                                }

                                @Override
                                public void onCancel() {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("status", Restring.getString(TaxiActivity.this, task.getNegativeStatus().passiveResourceId));
                                    getAppManager().logAnalyticsEvent("task_failed_reason_cancelled", bundle);
                                    resetSlider();
                                }
                            });
        }else{
            androidx.appcompat.app.AlertDialog.Builder passwordAlertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(this);
            passwordAlertDialogBuilder.setTitle(Restring.getString(this, R.string.add_a_reason_text));
            View view = LayoutInflater.from(this).inflate(R.layout.tkn_text_inpu_password, (ViewGroup) getWindow().getDecorView().getRootView(), false);
            final EditText input = view.findViewById(R.id.input);
            input.setHint(Restring.getString(this, R.string.add_a_reason_text));
            passwordAlertDialogBuilder.setView(view);
            Utils.toggleKeyboard(this);
            passwordAlertDialogBuilder.setPositiveButton(Restring.getString(this, R.string.submit),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    });
            // In this free-text fallback, discard only hides the keyboard and closes the dialog.
            // The slider is not reset here.
            passwordAlertDialogBuilder.setNegativeButton(Restring.getString(this, R.string.discard_text),
                    new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, int whichButton) {
                            Utils.hideKeyboardForViews(TaxiActivity.this, input);
                            dialog.cancel();
                        }
                    });

            final androidx.appcompat.app.AlertDialog alertDialog = passwordAlertDialogBuilder.create();
            alertDialog.show();
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setCancelable(false);
            Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String text = input.getText().toString().trim();
                    if (text.isEmpty()) {
                        input.setError(Restring.getString(TaxiActivity.this, R.string.please_add_text_to_proceed_text));
                    } else {
                        Utils.hideKeyboardForViews(TaxiActivity.this, input);
                        cancelReason = input.getText().toString().trim();
                        if (isFailed) {
                            Bundle bundle = new Bundle();
                            bundle.putString("status", Restring.getString(TaxiActivity.this, task.getNegativeStatus().passiveResourceId));
                            getAppManager().logAnalyticsEvent("task_failed_reason_submitted", bundle);
                            scheduleStatusUpdate(false, cancelReason);
                        } else {
                            changeJobStatus2(true, status);
                        }
                        alertDialog.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Applies a confirmed server change locally and adds a history entry stamped with the current
     * time, passed through convertToLocal. It then picks one of four next steps: the earnings
     * screen, invoice extras, going home, or a plain redraw.
     */
    private void onStatusChanged(int status) {
        task.setStatus(status + "");
        TaskHistory taskHistory = new TaskHistory();
        taskHistory.setType("state_changed");
        taskHistory.setDescription(Restring.getString(this, task.getStatusTextRes()) + " " + Restring.getString(this, R.string.at_text));
        String formattedDate =
                DateUtils.getInstance().format(
                        new Date(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        taskHistory.setCreationDatetime(DateUtils.getInstance().convertToLocal(formattedDate));
        task.getTaskHistory().add(taskHistory);
        boolean fetchExtras = task.hasExtras() && task.canShowExtras(this);
        // The earnings screen opens only for a completed task with a report from sendJobStatus and
        // at least one of earnings, pricing or rating enabled. The report exists only after a
        // SUCCESSFUL change.
        if (task.isCompleted() && jobEarningsReport != null
                && (jobEarningsReport.isEarningsEnabled() || jobEarningsReport.isPricingEnabled() ||
                task.isRatingAndCommentEnabled())) {
            // The report's earnings replace the task's only when the task already holds an
            // earnings object.
            if (task.getEarnings() != null) {
                task.setEarnings(jobEarningsReport.getEarnings());
            }
            openEarningDetails();
        } else if (fetchExtras) {
            fetchExtras();
        } else {
            if (task.isCompleted() && !task.isFlaggedTask()) {
                goBackToHome();
            } else {
                refreshTaskUi();
            }
        }
    }

    /**
     * Builds the screen once. The task comes from the intent unless one is already set, and
     * missing extras throw, which finishes the activity. The map loads asynchronously, so the
     * refreshTaskUi call at the end runs with googleMap still null, and refreshMap returns early
     * until onMapReady.
     */
    private void init() {
        try {
            if (task == null) {
                task = (Task) getIntent().getExtras()
                        .getParcelable(Task.class.getName());
            }
            shouldApiHit = getIntent().getBooleanExtra("should_api_hit", false);
        } catch (Exception e) {
            e.printStackTrace();
            finish();
            return;
        }
        backLayout = findViewById(R.id.llBack);
        headerText = findViewById(R.id.tvHeader);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.google_map);
        mapFragment.getMapAsync(this);
        bottomSheetFrame = findViewById(R.id.frameBottomSheet);
        final ImageView slideImage = findViewById(R.id.imgSlide);
        bottomSheetBehavior = BottomSheetBehavior.from
                ((FrameLayout) findViewById(R.id.content_taxi_task_details).getParent());
        int screenHeight = (int) getResources().getDisplayMetrics().heightPixels;

        // The sheet is the screen height minus 190dp tall and peeks 190dp. On a 2000px screen at
        // density 2, that is 2000 - 380 = 1620px.
        bottomSheetFrame.getLayoutParams().height = screenHeight - Utils.dpToPx(this, 190);

        bottomSheetFrame.requestLayout();
        navigationFab = findViewById(R.id.fabNavigation);
        currentLocationFab = findViewById(R.id.fabCurrentLocation);
        timeAndTypeText = findViewById(R.id.tvTimeAndType);
        taskStatusText = findViewById(R.id.tvTaskStatus);
        shimmerSliderLayout = findViewById(R.id.rlShimmerSlider);
        callLayout = findViewById(R.id.rlCall);
        messageLayout = findViewById(R.id.rlMessage);
        videoCallLayout = findViewById(R.id.rlVideoCall);
        nameText = findViewById(R.id.tvName);
        addressText = findViewById(R.id.tvAddress);
        destinationAddressContainer = findViewById(R.id.rlDestinationAddress);
        destinationText = findViewById(R.id.tvDestination);
        pickupIcon = findViewById(R.id.imgPickupIcon);
        destinationIcon = findViewById(R.id.imgDestinationIcon);
        destinationLine = findViewById(R.id.vDestinationLine);
        moreOptionsIcon = findViewById(R.id.ivMoreOptions);
        goBackIcon = findViewById(R.id.imgGoBack);
        bottomSheetBehavior.setPeekHeight(Utils.dpToPx(this, 190));
        if (bottomSheetBehavior != null) {
            bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onSlide(View bottomSheet, float slideOffset) {
                    // Offset 0 (collapsed) leaves the arrow at 0°, and offset 1 (expanded) turns
                    // it to -180°.
                    slideImage.setRotationX(-1 * slideOffset * 180.00f);
                }

                @Override
                public void onStateChanged(View bottomSheet, int newState) {
                    onSheetStateChanged(newState);
                }
            });
        }
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        // The sheet starts expanded, so the arrow is flipped to match without waiting for an
        // onSlide call.
        slideImage.setRotationX(+1 * 180);
        minimizedAddressLayout = findViewById(R.id.rlAddressMinimized);
        minimizedAddressText = findViewById(R.id.tvAddressMinimized);
        minimizedTimeAndTypeText = findViewById(R.id.tvTimeAndTypeMinimized);
        minimizedStatusText = findViewById(R.id.tvTaskStatusMinimized);
        sliderView = findViewById(R.id.layoutSlider);
        positiveSliderText = findViewById(R.id.tvPositiveSlider);
        negativeSliderText = findViewById(R.id.tvNegativeSlider);
        slider = findViewById(R.id.slider);
        slider.setOnSeekBarChangeListener(this);
        changingStatusText = findViewById(R.id.tvChangingStatus);
        sliderLayout = findViewById(R.id.llSlider);
        rideStartedFrame = findViewById(R.id.frameRideStarted);
        rideChronometer = findViewById(R.id.rideChronometer);
        rideChronometer.setListener(this);
        distanceText = findViewById(R.id.tvDistance);
        destinationAddressText = findViewById(R.id.tvDestinationAddress);
        destinationAddressLayout = findViewById(R.id.llDestinationAddress);
        enterAddressLayout = findViewById(R.id.llEnterAddress);
        orderIdText = findViewById(R.id.tv_order_id);
        orderIdLayout = findViewById(R.id.rlOrderID);
        // Every one of these views is routed to onClick, which branches on the view id.
        Utils.setOnClickListeners(this, callLayout, messageLayout, videoCallLayout, findViewById(addressLayoutId),
                findViewById(slideId), navigationFab, currentLocationFab, enterAddressLayout, destinationAddressLayout, destinationAddressContainer, backLayout, moreOptionsIcon);
        refreshTaskUi();
    }

    private void exportTaskPdf() {
        // The export stops here until storage permission is granted. The request uses code 10, and
        // onRequestPermissionsResult only passes the result on to the superclass.
        if (!AppManager.getInstance().requestStoragePermission(this, Manifest.permission.READ_EXTERNAL_STORAGE, Restring.getString(this, R.string.please_grant_permission_to_storage), 10)) {
            return;
        }
        CommonParams params = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("job_id", task.getJobNumber())
                .build();
        RestClient.getApiInterface(this).exportJobPdf(params.getParams()).enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
            @Override
            public void onSuccess(final CommonResponse response) {
                try {
                    Utils.showSnackbar(TaxiActivity.this,
                            getString(R.string.file_downloading), 1);
                    // DownloadService receives the URL, the documents folder and the job number.
                    // downloadReceiver later opens the file under that name. If starting the
                    // service throws, the URL is opened directly.
                    startService(DownloadService.createIntent(TaxiActivity.this, response.getDataAsString(), getDocumentsPath(),
                            task.getJobNumber()));
                } catch (Exception e) {
                    Utils.openUrl(TaxiActivity.this, response.getDataAsString());
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(APIError error) {

            }
        });
    }


    /**
     * Used by the menu's manual status change, and sends only the status, plus a reason when
     * isReason is true. On success, a completed or UNASSIGNED task returns its result and leaves.
     * Anything else is redrawn, and the task is persisted either way.
     */
    private void changeJobStatus2(boolean isReason, final int status) {
        shouldApiHit = true;
        CommonParams.Builder builder = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("job_status", status)
                .add("job_id", task.getJobNumber());
        if (isReason){
            builder.add("reason", cancelReason);
        }
        CommonParams params = builder.build();

        RestClient.getApiInterface(this).agentChangeJobStatus(params.getParams()).enqueue(new ResponseResolver<CommonResponse>(this, true) {
            @Override
            protected void onSuccess(CommonResponse resp) {
                task.setStatus(String.valueOf(status));
                shouldApiHit = true;
                Utils.showSnackbar(TaxiActivity.this, resp.getMessage(), 1);
                if (task.isCompleted()
                        || task.getStatus() == Constants.TaskStatus.UNASSIGNED) {
                    finishWithStatusChanged(resp.getMessage());
                } else {
                    refreshTaskUi();
                }
                RealmOperations.updateTaskRecord(TaxiActivity.this, task);
            }

            @Override
            protected void onError(APIError error) {
                Utils.showMessage(TaxiActivity.this, error.getMessage());
            }
        });
    }

    /**
     * Cancelling restores the slider. Confirming continues exactly as if no confirmation had been
     * needed.
     */
    private void confirmBeforeStatusChange(final boolean success) {
        new ConfirmationDialog.Builder(this)
                .setListener(new ConfirmationDialog.Listener() {
                    @Override
                    public void onCancel(int purpose, Bundle backpack) {
                        resetSlider();
                    }

                    @Override
                    public void onConfirm(int purpose, Bundle bundle) {
                        proceedStatusChange(success);
                    }
                }).build().show();
    }

    /**
     * The notice is shown before the request is made, and the request's success and error
     * callbacks are both empty.
     */
    private void makeMaskCall2() {
        showMessageDialog(Restring.getString(this, R.string.mask_call_message));

        CommonParams params = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("job_id", task.getJobNumber())
                .build();

        RestClient.getApiInterface(this).makeMaskCall(params.getParams())
                .enqueue(new ResponseResolver<CommonResponse>(this, false, true) {
                    @Override
                    public void onSuccess(CommonResponse resp) {
                    }

                    @Override
                    public void onError(APIError error) {
                    }
                });
    }

    private boolean isRideNotActive() {
        Constants.TaskStatus status = task.getStatus();
        // True for every status except STARTED and ARRIVED. onBackPressed and the back row both
        // depend on this.
        return !(status == Constants.TaskStatus.STARTED || status == Constants.TaskStatus.ARRIVED);
    }

    /**
     * With skipLocation false, sends the next or negative status with the device coordinates, the
     * reason and, for SUCCESSFUL only, the updatable custom fields. With skipLocation true, it
     * asks whether to retry the path upload or proceed without it.
     */
    private void sendJobStatus(final boolean success, final String reason, final boolean skipLocation) {
        shouldApiHit = true;
        if (!skipLocation) {
            int status = success ? task.getNextStatus().value : task.getNegativeStatus().value;
            // A next or negative value of -1 means there is no target status, so the slider is
            // hidden.
            if (status == -1) {
                updateSliderState(false);
                resetSlider();
                Utils.setVisibilityAll(View.GONE, sliderView);
            }
            CommonParams params = new CommonParams.Builder()
                    .add("access_token", Dependencies.getAccessToken(this))
                    .add("job_status", status)
                    .add("job_id", task.getJobNumber())
                    .add("reason", reason)
                    .add("custom_fields", getUpdatableCustomFields(status))
                    .add("lat", LocationUtils.getLatitude(this))
                    .add("version", "v2")
                    .add("lng", LocationUtils.getLongitude(this))
                    .build();
            RestClient.getApiInterface(this).changeJobStatus(params.getParams()).enqueue(
                    new ResponseResolver<CommonResponse>(this) {
                        @Override
                        public void onError(APIError error) {
                            Utils.showSnackbar(TaxiActivity.this, error.getMessage(), 0);
                            resetSlider();
                            refreshTaskUi();
                        }

                        @Override
                        public void onSuccess(CommonResponse response) {
                            // A TASK_DELETED status code only shows the server message. It does
                            // not update the task or continue to onStatusChanged.
                            if (Codes.StatusCode.get(response.getStatus()) == Codes.StatusCode.TASK_DELETED) {
                                Utils.showSnackbar(TaxiActivity.this, response.getMessage(), 0);
                            } else {
                                // Only a SUCCESSFUL change carries an earnings report, which
                                // onStatusChanged then uses to decide whether to open the earnings
                                // screen.
                                if (status == Constants.TaskStatus.SUCCESSFUL.value) {
                                    jobEarningsReport = (JobEarningsReport) response.parseData(JobEarningsReport.class);
                                }
                                onStatusChanged(status);
                                RealmOperations.updateTaskRecord(TaxiActivity.this, task);
                            }
                        }
                    }
            );
        } else {
            String disableLocationMessage = Restring.getString(this, R.string.task_without_location)
                    .replace(getString(R.string.task_en), getAppManager().getTaskTerm(this));

            new OptionsDialog.Builder(this)
                    .setMessage(disableLocationMessage)
                    .setPositiveText(Restring.getString(this, R.string.proceed))
                    .setNegativeText(Restring.getString(this, R.string.retry_text))
                    .setListener(new OptionsDialog.Listener() {
                        @Override
                        public void onRetry(int position, Bundle bundle) {
                            // Retry goes back through scheduleStatusUpdate, so the path upload may
                            // be attempted again. Proceed sends the change with location.
                            scheduleStatusUpdate(success, reason);
                        }

                        @Override
                        public void onProceed(int position, Bundle bundle) {
                            sendJobStatus(success, reason, false);
                        }
                    }).build().show();
            Bundle bundle = new Bundle();
            bundle.putString("api", "update_fleet_location");
            AppManager.getInstance().logAnalyticsEvent("api_failure", bundle);
        }
    }

    private boolean requestLocationPermission() {
        String[] permissions = {Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION};
        return AppManager.getInstance().requestPermissions(TaxiActivity.this, permissions,
                Restring.getString(this,
                        R.string.please_grant_permission_location_text),
                1);
    }

    /**
     * On success, clears the task's OTP requirement locally so a repeated attempt skips the OTP
     * dialog, then sends the pending change with the same arguments. On failure, the dialog stays
     * open and shows an error.
     */
    final void verifyOtp(String otp, final boolean success, final String reason, final boolean skipLocation) {
        CommonParams params = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("job_id", task.getJobNumber())
                .add("otp", otp)
                .build();
        RestClient.getApiInterface(this).verifyTaskOtp(params.getParams()).enqueue(
                new ResponseResolver<CommonResponse>(this, false, false) {
                    @Override
                    public void onSuccess(CommonResponse response) {
                        task.setOtpRequired(0);
                        if (otpDialog != null) {
                            otpDialog.dismissDialog();
                        }
                        sendJobStatus(success, reason, skipLocation);
                    }

                    @Override
                    public void onError(APIError error) {
                        if (otpDialog != null) {
                            otpDialog.showError();
                        }
                    }
                });
    }

    /**
     * Runs only when the next status is SUCCESSFUL; otherwise it returns true. It collects
     * mandatory fields that are missing, and non-empty Email, Telephone or URL values that fail
     * their check, then shows them in one dialog. For example, an email field holding "abc" is
     * listed as "<label>(Invalid email)".
     */
    private boolean validateCustomFields() {
        boolean isValid = true;
        if (task.getNextStatus().value == Constants.TaskStatus.SUCCESSFUL.value) {
            ArrayList<String> invalidFieldsNames = null;
            if (task.hasCustomFields()) {
                invalidFieldsNames = new ArrayList<>();
                for (CustomField customField : task.getFields().getCustomFields()) {
                    if (customField.isMandatoryMissing()) {
                        Constants.ActionEvent actionEvent = customField.getActionEvent();
                        String actionText = "";
                        // Adds the action's message as a hint when the missing field needs an
                        // action other than NONE or SUCCESSFUL.
                        if (actionEvent != null && actionEvent != Constants.ActionEvent.NONE && actionEvent != Constants.ActionEvent.SUCCESSFUL) {
                            actionText = " (" + actionEvent.getMessage(this) + "...)";
                        }
                        invalidFieldsNames.add(customField.getDisplayLabel(this) + actionText);
                        isValid = false;
                    }
                    if (customField.isUpdatable()) {
                        // Uses the same value resolution as getUpdatableCustomFields, so the value
                        // validated is the one that would be sent.
                        String customFieldValue = Utils.resolveValue(customField.getInputValue(), "", Utils.firstNonEmpty(customField.getData(), customField.getFleetData()));
                        try {
                            String errorMessage = null;
                            switch (customField.getDataType()) {
                                case "Email":
                                    if (!customFieldValue.isEmpty()) {
                                        if (!Utils.isValidEmail(customFieldValue)) {
                                            errorMessage = "Invalid email";
                                        }
                                    }
                                    break;
                                case "Telephone":
                                    if (!customFieldValue.isEmpty()) {
                                        if (!Utils.isValidPhone(customFieldValue)) {
                                            errorMessage = "Invalid phone number";
                                        }
                                    }
                                    break;
                                case "URL":
                                    if (!customFieldValue.isEmpty()) {
                                        if (!Utils.isValidUrl(customFieldValue)) {
                                            errorMessage = "Invalid URL";
                                        }
                                    }
                                    break;
                            }

                            if (errorMessage != null) {
                                invalidFieldsNames.add(customField.getDisplayLabel(this) + "(" + errorMessage + ")");
                                isValid = false;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            if (!isValid) {
                TaskMandatoryFieldsDialog.Builder builder =
                        new TaskMandatoryFieldsDialog.Builder(this);
                builder.setMessage(Restring.getString(this, R.string.fields_mandatory_text));
                if (!isValid) {
                    builder.addClickableItem(Restring.getString(this, R.string.custom_fields_text), (String[]) invalidFieldsNames.toArray(new String[invalidFieldsNames.size()]), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    });
                }
                // The sheet is expanded so the fields are in view behind the dialog. Confirming
                // the dialog restores the slider, and returning false stops confirmStatusChange.
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                builder.setItemPrefix('*').setSubItemPrefix('-').setListener(new TaskMandatoryFieldsDialog.Listener() {
                    @Override
                    public void onConfirm(Bundle bundle) {
                        resetSlider();
                    }
                }).build().show();
            }
            return isValid;
        }
        return isValid;
    }

    /**
     * Checks the negative status, because only negative slides reach proceedStatusChange's reason
     * branch.
     */
    private boolean isFailedOrCanceled() {
        int value = task.getNegativeStatus().value;
        return (value == Constants.TaskStatus.CANCELED.value
                || value == Constants.TaskStatus.FAILED.value);
    }

    /**
     * During a ride the target is the drop point, and otherwise the pickup. Clearing the map also
     * removes the route, which drawDirections re-adds asynchronously. When the drop point is null
     * during a ride, the map is left empty.
     */
    private void refreshMapMarkers() {
        LatLng sourceLocation = new LatLng(LocationUtils.latitude, LocationUtils.longitude);
        LatLng destinationLocation = (task.getStatus() == Constants.TaskStatus.STARTED)
                ?
                destinationLatLng
                : task.getLatLng();
        googleMap.clear();
        if (destinationLocation != null) {
            // Directions are requested only when online and when all four coordinates are
            // non-zero. Otherwise only the marker and the bounds fit are drawn.
            if (NetworkUtils.isConnected(this) &&
                    (sourceLocation.latitude != 0 && sourceLocation.longitude != 0 &&
                            destinationLocation.latitude != 0 && destinationLocation.longitude != 0)) {
                drawDirections(sourceLocation, destinationLocation);
            }
            MarkerOptions destinationMarkerOptions = new MarkerOptions()
                    .position(destinationLocation)
                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_tkn_selected));
            googleMap.addMarker(destinationMarkerOptions);
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(destinationLocation);
            builder.include(sourceLocation);
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds
                    (builder.build(), Utils.dpToPx(this, 70));
            googleMap.animateCamera(cameraUpdate);
        }
    }


    /**
     * Returns the first field whose label matches case-insensitively, preferring data over fleet
     * data. For "destinationAddress", the order flips when the task prefers fleet data. It returns
     * "" when there are no custom fields or no match.
     */
    private String getCustomFieldValue(String labelToMatch) {
        if (task.hasCustomFields()) {
            for (CustomField customField : task.getFields().getCustomFields()) {
                if (customField.getLabel().equalsIgnoreCase(labelToMatch)) {
                    if (labelToMatch.equalsIgnoreCase("destinationAddress")) {
                        if (task.prefersFleetData()) {
                            return Utils.firstNonEmpty(customField.getFleetData(), customField.getData());
                        } else {
                            return Utils.firstNonEmpty(customField.getData(), customField.getFleetData());
                        }
                    } else {
                        return Utils.firstNonEmpty(customField.getData(), customField.getFleetData());
                    }
                }
            }
        }
        return "";
    }

    /**
     * Falls back to the AppManager copy the first time, because init can run before onCreate
     * assigns the field.
     */
    private FleetInfo getFleetInfo() {
        if (fleetInfo == null) {
            fleetInfo = AppManager.getInstance().getFleetInfo();
        }
        return fleetInfo;
    }

    /**
     * Called after a notification for this job. The task is replaced and redrawn only when the
     * response holds at least one task. An error leaves the screen.
     */
    private void fetchTask(String jobId) {
        shouldApiHit = true;
        CommonParams params = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("job_id", jobId)
                .build();

        RestClient.getApiInterface(this).viewTaskViaId(params.getParams()).enqueue(
                new ResponseResolver<CommonResponse>(this, true, false) {
                    @Override
                    public void onSuccess(CommonResponse response) {
                        Task[] tasks = (Task[]) response.parseData(Task[].class);
                        if (tasks.length > 0) {
                            task = tasks[0];
                            RealmOperations.updateTaskRecord(TaxiActivity.this, task);
                            refreshTaskUi();
                        }
                    }

                    @Override
                    public void onError(APIError error) {
                        goBackToHome();
                    }
                });
    }

    /**
     * Only a SUCCESSFUL change sends fields. Each updatable field becomes an object with
     * "custom_field_label" and "data", and the resolved value is also written back into the local
     * field. It returns null when the status is not SUCCESSFUL or nothing is updatable.
     */
    private JSONArray getUpdatableCustomFields(int status) {
        Log.logDebug(logTag, "getUpdatableCustomFields");
        if (status == Constants.TaskStatus.SUCCESSFUL.value) {
            JSONArray pendingFields = new JSONArray();
            if (task.hasCustomFields()) {
                for (CustomField customField : task.getFields().getCustomFields()) {
                    if (customField.isUpdatable()) {
                        try {
                            String customFieldLabel = customField.getLabel();
                            String customFieldValue = Utils.resolveValue(customField.getInputValue(), "",
                                    Utils.firstNonEmpty(customField.getData(), customField.getFleetData()));
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("custom_field_label", customFieldLabel);
                            jsonObject.put("data", customFieldValue);
                            customField.setData(customFieldValue);
                            pendingFields.put(jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            Log.logDebug(logTag, "getUpdatableCustomFields: Pending Custom Fields: " + pendingFields);

            if (pendingFields.length() != 0) {
                return pendingFields;
            }
        }
        return null;
    }

    /**
     * Used after editing (request 551). It replaces the task only when the response has one,
     * redraws in every success case, and ignores errors.
     */
    private void refreshTaskFromServer() {
        shouldApiHit = true;
        CommonParams params = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("job_id", task.getJobNumber())
                .build();

        RestClient.getApiInterface(this).viewTaskViaId(params.getParams()).enqueue(
                new ResponseResolver<CommonResponse>(this, true, true) {
                    @Override
                    public void onSuccess(CommonResponse response) {
                        Task[] tasks = (Task[]) response.parseData(Task[].class);
                        if (tasks != null && tasks.length > 0) {
                            task = tasks[0];
                            RealmOperations.updateTaskRecord(TaxiActivity.this, task);
                        }
                        refreshTaskUi();
                    }

                    @Override
                    public void onError(APIError error) {
                    }
                });
    }

    /**
     * The OTP dialog appears only when the target status equals the fleet's OTP status, OTP is
     * enabled, and the task still requires it. The work is posted to the UI thread because the
     * dialog must be built there. When offline, only a message is shown.
     */
    public void requestStatusChange(final boolean success, final String reason, final boolean skipLocation) {
        int counterValue = (success ? task.getNextStatus() : task.getNegativeStatus()).value;
        if (counterValue == fleetInfo.getOtpStatus() && getFleetInfo() != null && getFleetInfo().isOtpEnabled() && task.isOtpRequired()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!NetworkUtils.isConnected(TaxiActivity.this)) {
                        Utils.showMessage(TaxiActivity.this,
                                Restring.getString(TaxiActivity.this, R.string.not_connected_to_internet_text));
                    } else {
                        otpDialog = new OtpDialog.Builder(TaxiActivity.this)
                                .setListener(new OtpDialog.Listener() {
                                    @Override
                                    public void onCancel(int i, Bundle bundle) {
                                        // Cancelling the OTP dialog re-evaluates slider visibility
                                        // and restores the slider.
                                        updateSliderState(false);
                                        resetSlider();
                                    }

                                    @Override
                                    public void onSubmit(int i, Bundle bundle) {
                                        // The entered code arrives under "message" in the dialog's
                                        // bundle.
                                        String code = bundle.getString("message");
                                        verifyOtp(code, success, reason, skipLocation);
                                    }
                                })
                                .build();
                        otpDialog.show();
                    }
                }
            });
        } else {
            sendJobStatus(success, reason, skipLocation);
        }
    }

    /**
     * Only false has an effect, which re-evaluates whether the slider should be visible.
     * scheduleStatusUpdate passes true, which leaves the slider as it is.
     */
    final void updateSliderState(boolean isHitInProgress) {
        if (!isHitInProgress) {
            updateSliderVisibility();
        }
    }

    @Override
    public void onResult(int purpose, Bundle bundle) {
        if (bundle == null) {
            return;
        }
        AppNotification appNotification = bundle.getParcelable(AppNotification.class.getName());
        // Notifications for other jobs are ignored. Job ids are compared as numbers after parsing
        // the task's job number.
        if (appNotification == null || appNotification.getJobId() != Utils.parseNumber(task.getJobNumber())) {
            return;
        }
        fetchTask(task.getJobNumber());
    }

    /**
     * A relative path "/<app name>/<documents dir>". Both the download and downloadReceiver prefix
     * it with the same storage root.
     */
    private String getDocumentsPath() {
        return File.separator + getString(R.string.app_name) +
                File.separator + Constants.FileType.DOCUMENTS.directory;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Utils.hideKeyboard(this);
        // Only RESULT_OK results are handled. Any other result code returns without reaching
        // super.onActivityResult.
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    // 520 comes from the address picker, 533 only needs a local redraw, and 551
                    // comes from the task editor and needs a fresh copy from the server.
                    case 520:
                        Bundle bundle = data.getExtras();
                        if (bundle != null) {
                            LatLng latLng = bundle.getParcelable("selected_latlng");
                            String address = bundle.getString("selected_address");
                            onDestinationSelected(latLng, address);
                        }
                        break;
                    case 533:
                        refreshTaskUi();
                        break;
                    case 551:
                        refreshTaskFromServer();
                        break;
                    default:
                        super.onActivityResult(requestCode, resultCode, data);
                        break;
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving is blocked while the ride is in STARTED or ARRIVED, and a snackbar explains why.
        if (isRideNotActive()) {
            goBackToHome();
        } else {
            Utils.showSnackbarOn(this,
                    Restring.getString(this,
                            R.string.complete_ride_first),
                    findViewById(R.id.rlParent),
                    2);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == slideId) {
            // Tapping the slide handle toggles the sheet between expanded and collapsed.
            bottomSheetBehavior.setState
                    (bottomSheetBehavior.getState() ==
                            BottomSheetBehavior.STATE_EXPANDED ?
                            BottomSheetBehavior.STATE_COLLAPSED : BottomSheetBehavior.STATE_EXPANDED);
        } else if (id == addressLayoutId || id == R.id.fabNavigation) {
            // During a ride, navigation targets the drop point, and otherwise the pickup.
            Utils.navigateToLocation(this, rideStarted ? destinationLatLng : task.getLatLng());
        } else if (id == R.id.fabCurrentLocation) {
            moveCameraToCurrentLocation();
        } else if (id == R.id.rlDestinationAddress || id == R.id.llDestinationAddress || id == R.id.llEnterAddress) {
            Map map = AppManager.getInstance().getFleetInfo().getMapData();
            // Picking a destination needs the fleet's map API key. The current destination, when
            // there is one, is passed to the picker as its start.
            if (map == null || Utils.isEmpty(map.getApiKey())) {
                Utils.showMessage(this, getString(R.string.google_map_key_is_empty));
            } else {
                Bundle bundle = new Bundle();
                if (destinationLatLng != null) {
                    bundle.putDouble("obvalin_latitude", destinationLatLng.latitude);
                    bundle.putDouble("obvalin_longitude", destinationLatLng.longitude);
                }
                bundle.putString("address", Utils.getTextViewString(destinationText));
                Transition.openActivityForResult(TaxiActivity.this, GetAddress.class, 520, bundle);
            }
        } else if (id == R.id.rlCall) {
            // Masked calling takes priority over dialling the stored number. With neither
            // available, the tap does nothing.
            if (task.isMaskCallEnabled()) {
                AppManager.getInstance().logAnalyticsEvent("task_detail_masking_call");
                makeMaskCall2();
            } else if (!task.getPhone().isEmpty()) {
                Utils.dialPhone(this, task.getPhone());
                AppManager.getInstance().logAnalyticsEvent("task_detail_view_call");
            }
        } else if (id == R.id.rlMessage) {
            if (fleetInfo != null && fleetInfo.isChatEnabled() && task.getSourceType()==4) {
                Log.logInfo("Open", "Fugiu");
                ArrayList<String> values = new ArrayList<>();
                values.add("Customer Support");
                values.add("Courierly");
                ArrayList<String> ids = new ArrayList<>();
                ids.add("cust"+task.getOrderId());
            }else {
                // Outside the chat case, messaging opens an SMS to the task's phone.
                Log.logInfo("Open", "Messagfe");
                Utils.sendSms(this, task.getPhone());
                AppManager.getInstance().logAnalyticsEvent("task_defFtail_view_message");
            }
        } else if (id == R.id.llBack) {
            goBackToHome();
        } else if (id == R.id.rlVideoCall) {
            if (!NetworkUtils.isConnected(this)) {
                new AlertDialog.Builder(this)
                        .setMessage(Restring.getString(this,
                                R.string.error_no_internet_for_video_call))
                        .build().show();
            }
        } else if (id == R.id.ivMoreOptions) {
            showTaskMenu();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.logDebug("Activity Name", TaxiActivity.class.getName());
        setContentView(R.layout.activity_tkn_taxi);
        // init runs before appManager and fleetInfo are assigned here, so the code it reaches
        // loads the fleet lazily, and refreshMap returns early because there is no map yet.
        init();

        appManager = getAppManager();

        fleetInfo = appManager.getFleetInfo();

        setLabelTexts();

    }

    /**
     * The route arrives asynchronously and is added on top of the marker, then the camera re-fits.
     * The re-fit is a no-op during a ride. On failure, the event is logged when online, and the
     * message is shown only when offline.
     */
    private void drawDirections(final LatLng source, final LatLng destination) {
        GAPIDirections.getInstance().getPolylineOptions(this, source, destination,
                new ApiCallBack<PolylineOptions>() {
                    @Override
                    public void onSuccess(PolylineOptions polylineOptions) {
                        googleMap.addPolyline(polylineOptions);
                        moveCameraToRoute(true);
                    }

                    @Override
                    public void onFailure(String message) {
                        if (NetworkUtils.isConnected(TaxiActivity.this)) {
                            AppManager.getInstance().logAnalyticsEvent(TaxiActivity.this, "api_fail_junglemaps_directions");
                        } else {
                            Utils.showMessage(TaxiActivity.this, message);
                        }
                    }
                });
    }

    @Override
    public void onMapReady(GoogleMap map) {
        // Storing the map first lets refreshMap and the redraw helpers run. Before this,
        // refreshMap returns early.
        googleMap = map;
        refreshMap();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.menu_export_task) {
            exportTaskPdf();
            return true;
        }
        if (itemId == R.id.menu_edit_task) {
            openEditTask();
            return true;
        }
        if (itemId == R.id.menu_change_status) {
            showChangeStatusDialog();
            return true;
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so download broadcasts are handled only while
        // the screen is in the foreground.
        unregisterReceiver(downloadReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Also fires for programmatic setProgress calls, so resetSlider and the 5-floor in
        // updateSlideProgress run through here as well.
        updateSlideProgress(seekBar.getProgress());
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Snaps the release point to one of three stops. For example, 85 becomes 100 (advance), 15
        // becomes 0 (negative action, or a reset in one-way mode), and 60 becomes 50 (reset).
        if (seekBar.getProgress() > 80) {
            seekBar.setProgress(100);
        } else if (seekBar.getProgress() < 20) {
            seekBar.setProgress(0);
        } else {
            seekBar.setProgress(50);
        }
        handleSliderStop(seekBar.getProgress());
    }

    private void onStatusSelected(int position, int status) {
        // The list position is not used; only the chosen status value matters.
        changeStatus(status);
    }

    @Override
    public void onChronometerTick() {
        // Every chronometer tick re-centres the map and adds the distance travelled since the last
        // fix.
        updateLocationAndDistance();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
