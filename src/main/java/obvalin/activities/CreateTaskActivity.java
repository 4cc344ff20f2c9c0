/*
 * Runs a screen that builds one or more pickup, delivery or appointment tasks and posts them to
 * the server. The fleet info's getCurrencyCode value selects the mode and is read throughout.
 * Codes 1 and 2 show a single point form with start and end times. Other codes first offer a
 * pickup or delivery choice, then the point form. Entered points collect in createdTasks, which
 * the list adapter shows. Location updates feed an AsyncTask that turns the last known position
 * into an address. saveTask and the create-order button both go through prepareTaskArrays to
 * createTask2, which then opens the first created job's details or the home screen. Form
 * visibility changes are chained through the end callbacks of slide-out animations.
 */
package obvalin.activities;

import android.Manifest;
import android.animation.Animator;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import obvalin.activities.addNewTask.GetAddress;
import obvalin.adapter.CreatedTasksListAdapter;
import obvalin.agent.sdk.R;
import obvalin.appdata.AccessControl;
import obvalin.appdata.AppManager;
import obvalin.appdata.Constants;
import obvalin.appdata.Constants.TaskType;
import obvalin.appdata.Dependencies;
import obvalin.appdata.Restring;
import obvalin.dialog.OptionsDialog;
import obvalin.dialog.ProgressDialog;
import obvalin.fragment.picker.DatePickerFragment;
import obvalin.fragment.picker.TimePickerFragment;
import obvalin.location.LocationFetcher;
import obvalin.location.LocationUtils;
import obvalin.metering.utils.MapUtils;
import obvalin.model.FleetInfo;
import obvalin.model.Map;
import obvalin.model.Task;
import obvalin.model.TaskCreated;
import obvalin.model.taskcreate.TaskResult;
import obvalin.plugin.DividerView;
import obvalin.plugin.MaterialEditText;
import obvalin.retrofit2.APIError;
import obvalin.retrofit2.CommonParams;
import obvalin.retrofit2.CommonResponse;
import obvalin.retrofit2.ResponseResolver;
import obvalin.retrofit2.RestClient;
import obvalin.structure.BaseActivity;
import obvalin.utility.DateUtils;
import obvalin.utility.Log;
import obvalin.utility.Transition;
import obvalin.utility.Utils;

/**
 * A single instance of this activity is the listener for clicks, date and time pickers, template
 * spinner selection and location updates. The start/end date and time fields it shares across
 * those callbacks are kept consistent by isStartTimeSelected.
 */
public class CreateTaskActivity extends BaseActivity implements View.OnClickListener, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener, AdapterView.OnItemSelectedListener, LocationFetcher.OnLocationChangedListener {
    /**
     * Used as the log tag and as the fragment tag for both picker dialogs.
     */
    private final String tag = CreateTaskActivity.class.getName();
    private RadioButton assignToSelfButton, autoAssignButton;
    private Button pickupButton, deliveryButton, saveButton;
    private MaterialEditText descriptionField;
    private MaterialEditText phoneField;
    private MaterialEditText emailField;
    private MaterialEditText userNameField;
    private MaterialEditText templateField;
    private MaterialEditText dateField;
    private MaterialEditText endTimeField;
    private MaterialEditText addressField;
    private TextView heading;
    private TextView addDeliveryText;
    private DividerView taskConnector;
    /**
     * Coordinates of the address currently in the form. SetAddress sets it from the last known
     * location, and the address picker result (request 520) replaces it. saveTask copies it into
     * each task. It stays null until one of these runs.
     */
    private LatLng latLng;
    private RecyclerView tasksList;
    private View reviewDetailsLayout;
    private LinearLayout addressLayout;
    private View enterDetailsLayout;
    private ImageView closeImage;
    private Locale locale;
    private LocationFetcher locationFetcher;
    private CreatedTasksListAdapter adapter;
    /**
     * View ids held in fields so that onClick and findViews compare against and look up the same
     * values.
     */
    private final int pickupButtonId = R.id.btnPickup,
            deliveryButtonId = R.id.btnDelivery,
            deleteLayoutId = R.id.llDelete,
            closeLayoutId = R.id.llClose,
            saveDetailsButtonId = R.id.btnSaveDetails;
    /**
     * The month fields follow Calendar's zero-based months, so 0 is a real month. The minute
     * fields start at -1 so that showTimePicker does not preset a time until initDateTime or the
     * picker has stored one.
     */
    private int startYear = 0,
            startMonth = 0,
            startDay = 0,
            startHour = 0,
            startMinute = -1,
            endYear = 0,
            endMonth = 0,
            endDay = 0,
            endHour = 0,
            endMinute = -1;
    /**
     * Row ids that open the start-time picker, the end-time picker and the address picker,
     * alongside the fields themselves.
     */
    private final int startTimeLayoutId = R.id.llStartTime,
            endTimeLayoutId = R.id.llEndTime,
            addressLayoutId = R.id.llAddress;

    /**
     * Records which time the open date and time pickers are editing. storeDate, storeTime,
     * showDatePicker, showTimePicker and updateDateTimeFields all branch on it, so it must be set
     * before a picker is shown.
     */
    private boolean isStartTimeSelected;
    /**
     * The same list instance is handed to CreatedTasksListAdapter, so notifyDataSetChanged picks
     * up adds and removals made here. Order matters: refreshTaskList reads the last entry, and the
     * pickup counts scan from the front.
     */
    private List<TaskCreated> createdTasks = new ArrayList<TaskCreated>();
    /**
     * Non-null while an existing entry is being edited. saveTask then updates that object in place
     * instead of appending a new one. refreshTaskList resets it to null.
     */
    private TaskCreated editingTask;
    private LinearLayout formLayout, unassignedTaskLayout;
    private final int addPickupPointId = R.id.llAddPickupPoint,
            addDeliveryPointId = R.id.llAddDeliveryPoint, createOrderButtonId = R.id.btnCreateOrder;
    /**
     * Start and end times kept as "yyyy-MM-dd HH:mm:ss" text in English. saveTask copies them into
     * the task and also parses them to compare start against end.
     */
    private String startTimeText, endTimeText;
    private LinearLayout pickupDeliveryOptions, addDeliveryLayout, addPickupLayout;
    private LinearLayout endTimeLayout;
    private FleetInfo fleetInfo;
    /**
     * Template names from the server. The field is null until loadTemplates gets a successful
     * response. onItemSelected indexes into it, and the template search screen receives it as an
     * extra.
     */
    private String[] templates;
    private RelativeLayout templateLayout;
    /**
     * Phone number passed in the launching intent. When it is non-empty, SetAddress fills it in
     * and clicks save once an address resolves. The save branch of onClick clears it, so later
     * lookups do not click again.
     */
    private String customerPhone = "";
    private FloatingActionButton homeButton;

    /**
     * Every branch dispatches on the clicked view's id. Several ids share a branch because both a
     * field and its surrounding row open the same picker.
     */
    @Override
    public void onClick(View view) {
        // Drops the click when Utils.isClickAllowed reports false, which keeps rapid repeated taps
        // from, for example, saving the same point twice.
        if (!Utils.isClickAllowed()) {
            return;
        }
        // Hides the keyboard before any branch runs, since most branches open a dialog, animate a
        // layout or leave the screen.
        Utils.hideKeyboard(this, dateField);
        int id = view.getId();
        if (id == closeLayoutId) {
            confirmDiscard();
        } else if (id == deleteLayoutId) {
            // Removes the point being edited. When editingTask is null, ArrayList.remove finds no
            // match and the list is unchanged. refreshTaskList then resets the form and the
            // visible sections either way.
            createdTasks.remove(editingTask);
            refreshTaskList();
        } else if (id == pickupButtonId) {
            hidePickupDeliveryOptions(true);
        } else if (id == deliveryButtonId) {
            hidePickupDeliveryOptions(false);
        } else if (id == addDeliveryPointId) {
            hideReviewDetails(false);
        } else if (id == addPickupPointId) {
            hideReviewDetails(true);
        } else if (id == saveDetailsButtonId) {
            // Cleared before validation so that an automatic save triggered from SetAddress
            // happens at most once per launch.
            customerPhone = "";
            if (validateForm()) {
                saveTask();
            }

        } else if (id == createOrderButtonId) {
            // Submits all collected points as they stand, without validating the form that is
            // currently visible.
            prepareTaskArrays();
        } else if (id == R.id.homeFB) {
            Transition.openActivity(this, HomeActivity.class);
        } else if (id == R.id.metDate || id == startTimeLayoutId) {
            isStartTimeSelected = true;
            showDatePicker();
        } else if (id == R.id.metEndTime || id == endTimeLayoutId) {
            isStartTimeSelected = false;
            showDatePicker();
        } else if (id == R.id.relTemplateParent || id == R.id.et_template) {
            // Request 537 returns the chosen name under "selected_template", which
            // onActivityResult writes into the template field.
            startActivityForResult(new Intent(this, SearchTemplateActivity.class)
                    .putExtra("templates_array", templates), 537);
        } else if (id == R.id.metAddress || id == addressLayoutId) {
            // Without a map key the address picker is not opened and only a toast is shown.
            Map map = AppManager.getInstance().getFleetInfo().getMapData();
            if (map == null || Utils.isEmpty(map.getMapKey())) {
                Utils.showToast(this, getString(R.string.google_map_key_is_empty));
                return;
            }
            Bundle bundle = new Bundle();
            // Coordinates are passed only when a location is already known. Otherwise the picker
            // receives just the typed address text.
            if (latLng != null) {
                bundle.putDouble("obvalin_latitude", latLng.latitude);
                bundle.putDouble("obvalin_longitude", latLng.longitude);
            }
            bundle.putString("address", Utils.getText(addressField));

            // Maps the mode code to the picker's address_type. Codes 0 and 3 give "pickup", 4
            // gives "delivery", and 1, 2 or anything else gives "address". For example, after
            // showPointForm has written 4 for a delivery point, the picker is opened with
            // "delivery".
            switch (getFleetInfo().getCurrencyCode()) {
                case 0:
                case 3:
                    //pickup
                    bundle.putString("address_type", "pickup");
                    break;
                case 4:
                    //delivery
                    bundle.putString("address_type", "delivery");
                    break;
                case 1:
                case 2:
                default:
                    bundle.putString("address_type", "address");
                    break;
            }

            // Request 520. onActivityResult reads "selected_address" and "selected_latlng" back
            // from the result.
            Transition.openActivityForResult(this, GetAddress.class, 520, bundle);

        }
    }

    /**
     * The date is stored first so the following time picker can be preset from it.
     */
    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        storeDate(year, month, day);
        // The time picker is chained only when the date picker's view is still on screen as this
        // callback fires.
        if (datePicker.isShown()) {
            showTimePicker();
        }
    }

    /**
     * Setup order matters. Fleet info must be restored before findViews and before any
     * getCurrencyCode read. Views must be found before labels, styling and listeners use them. The
     * task list and the first form appear through setupTaskList's delayed runnable.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tkn_create_task);
        // Restores from saved state, then intent extras, then AppManager, so that fleetInfo is set
        // for the rest of onCreate.
        restoreFleetInfo(savedInstanceState);
        findViews();

        // Can be null when the intent has no such extra. Every later use goes through
        // Utils.isEmpty or setText.
        customerPhone = getIntent().getStringExtra("customer_phone");

        // A stored latitude of exactly 0.0 is read as "no location yet", so updates are requested.
        // Otherwise the address lookup in setupTaskList can use the saved location directly.
        if (LocationUtils.getLastLatLng(this).latitude == 0.0d) {
            requestLocation();
        } else if (!Utils.isEmpty(customerPhone)) {

            phoneField.setText(customerPhone);

            // With a known location and a customer phone from the intent, the form is saved
            // without user input once SetAddress resolves an address.
        }

        setFieldLabels();
        setLabels();
        styleViews();
        updateAutoAssignVisibility();
        setupTaskList();
        loadTemplates();
    }

    /**
     * Fetches the fleet's template names for the template field, for the same layout type that
     * createTask2 sends.
     */
    private void loadTemplates() {
        // Codes 3 and 4 are sent as layout_type 0 and others as they are. For example, code 4
        // sends 0 and code 2 sends 2, the same mapping that createTask2 uses.
        int type = getFleetInfo().getCurrencyCode();
        CommonParams params = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("fleet_id", getFleetInfo().getName())
                .add("layout_type", type == 3 || type == 4 ? 0 : type)
                .build();
        // ResponseResolver is built with both flags false. Failures leave templates as it was, and
        // onError does nothing.
        RestClient.getApiInterface(this).getTemplates(params.getParams()).enqueue(new ResponseResolver<CommonResponse>(this, false, false) {
            @Override
            public void onSuccess(CommonResponse commonResponse) {
                // The parsed array replaces templates wholesale. Until this runs, opening the
                // template search passes whatever value templates holds at that moment.
                templates = commonResponse.parseData(String[].class);
            }

            @Override
            public void onError(APIError error) {
            }
        });
    }

    /**
     * Location updates are stopped while the screen is not in front. requestLocation restarts them
     * on an existing fetcher the next time it is called.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (locationFetcher != null) {
            locationFetcher.stopLocationUpdates();
        }
    }

    /**
     * Request code 1 matches the code hasLocationPermission passes to requestPermissions.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.logDebug(tag, "onRequestPermissionsResult: " + requestCode);
        // For codes 1 and 7 alike, both the granted and the other branch call requestLocation,
        // which checks permission again through hasLocationPermission before starting anything.
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    requestLocation();
                } else {
                    requestLocation();
                }
            }
            break;
            case 7: {

                // If request is cancelled, the result arrays are empty.

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    requestLocation();

                } else {

                    requestLocation();

                }
                break;
            }


        }
    }

    /**
     * Any points collected before the screen went to the background are dropped on return.
     * refreshTaskList then resets the form and returns to the first step for the mode.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The size check skips the reset on the first resume after onCreate, when the list is
        // still empty.
        if (createdTasks != null && createdTasks.size() > 0) {
            createdTasks.clear();
            refreshTaskList();
        }
    }

    /**
     * Stored under the same key that restoreFleetInfo reads, so a recreated activity keeps its
     * mode.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Parcelable written before super so that it is part of the saved bundle.
        outState.putParcelable(FleetInfo.class.getName(), fleetInfo);
        super.onSaveInstanceState(outState);
    }

    /**
     * The log lines only compare the picked values with the current clock. The state change is
     * storeTime followed by updateDateTimeFields, and both follow isStartTimeSelected.
     */
    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        Calendar c = Calendar.getInstance();

        Log.logInfo("Year", "==" + startYear + "===" + c.get(Calendar.YEAR));
        Log.logInfo("month", "==" + startMonth + "===" + c.get(Calendar.MONTH));
        Log.logInfo("day", "==" + startDay + "===" + c.get(Calendar.DATE));
        Log.logInfo("hour", "==" + hourOfDay + "===" + c.get(Calendar.HOUR));
        Log.logInfo("minute", "==" + minute + "===" + c.get(Calendar.MINUTE));

        // Re-renders only the field selected by isStartTimeSelected, using the date stored earlier
        // in onDateSet.
        storeTime(hourOfDay, minute);
        updateDateTimeFields();
    }

    private void styleViews() {
        Utils.applyThemeColors(this,
                pickupButton, deliveryButton, findViewById(closeLayoutId), saveButton,
                findViewById(startTimeLayoutId), dateField, endTimeLayout, endTimeField,
                addressLayout, addressField, addDeliveryLayout, addPickupLayout,
                templateLayout, templateField, findViewById(createOrderButtonId), formLayout, homeButton);
    }

    private void setLabels() {
        pickupButton.setText(Restring.getString(this, R.string.pickup));
        deliveryButton.setText(Restring.getString(this, R.string.delivery_text));
        autoAssignButton.setText(Restring.getString(this, R.string.send_to_others));
        assignToSelfButton.setText(Restring.getString(this, R.string.assign_to_self));
        ((TextView) findViewById(R.id.tvAddAnotherPickup)).setText(Restring.getString(this, R.string.add_another_pickup_point));
        ((Button) findViewById(createOrderButtonId)).setText(Restring.getString(this, R.string.create_order));
    }

    /**
     * Hides the assign choice unless AccessControl allows unassigned tasks. createTask2 applies
     * the same check before sending auto_assign.
     */
    private void updateAutoAssignVisibility() {
        unassignedTaskLayout.setVisibility(AccessControl.canCreateUnassignedTask(this) ? View.VISIBLE : View.GONE);
    }

    /**
     * Writes the start or the end pair depending on isStartTimeSelected, which must already hold
     * the choice made in onClick.
     */
    private void storeTime(int hour, int minute) {
        if (isStartTimeSelected) {
            startHour = hour;
            startMinute = minute;
        } else {
            endHour = hour;
            endMinute = minute;
        }
    }

    /**
     * Sets titles and the save label for the current mode, then slides the entry form in. The
     * layout becomes visible in onAnimationStart, so it is not seen before the animation begins.
     */
    private void showPointForm(final boolean isPickup) {
        // Codes 1 and 2 keep their own titles and never change the code. Every other code goes to
        // the default branch, which also records whether the point is a pickup or a delivery.
        switch (getFleetInfo().getCurrencyCode()) {
            case 1:
                String title = editingTask != null ? Restring.getString(this, R.string.edit_appointment) : Restring.getString(this, R.string.add_appointment);
                heading.setText(title);
                saveButton.setText(Restring.getString(this, R.string.save_appointment));
                break;
            case 2:
                String fosTitle = editingTask != null ? Restring.getString(this, R.string.edit_fos) : getString(R.string.add_fos);
                heading.setText(fosTitle);
                saveButton.setText(getString(R.string.save_fos));
                break;
            default:
                if (editingTask != null) {
                    heading.setText(Restring.getString(this, isPickup ? R.string.edit_pickup_point : R.string.edit_delivery_point));
                } else {
                    heading.setText(Restring.getString(this, isPickup ? R.string.add_pickup_point : R.string.add_delivery_point));
                }

                saveButton.setText(Restring.getString(this, isPickup ? R.string.save_pickup_point : R.string.save_delivery_point));
                dateField.setFloatingLabelText(Restring.getString(this, isPickup ? R.string.pickup_before : R.string.deliver_before));
                // Writes 3 for a pickup or 4 for a delivery into the fleet info returned by
                // getFleetInfo, which the address picker and saveTask then read through
                // getCurrencyCode.
                getFleetInfo().setCurrency(String.valueOf(isPickup ? 3 : 4));
                break;
        }
        // The back image here replaces the close image that the option and review screens set.
        closeImage.setBackgroundResource(R.drawable.back);
        // Plays the entry animation on enterDetailsLayout itself. Only the start callback does
        // work, making the layout visible.
        YoYo.with(Techniques.BounceInUp)
                .duration(500)
                .withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        enterDetailsLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {

                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                })
                .playOn(enterDetailsLayout);
    }

    /**
     * Shows the pickup/delivery choice, which codes other than 1 and 2 use as their first step.
     */
    private void showPickupDeliveryOptions() {
        YoYo.with(Techniques.BounceInUp)
                .duration(300)
                .withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        pickupDeliveryOptions.setVisibility(View.VISIBLE);
                    }

                    // The heading and close icon are updated only after the animation ends. The
                    // title uses "add new" plus the task term in the default language, and the
                    // plain "add new task" string otherwise.
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        String title = getAppManager().isDefaultLanguage(CreateTaskActivity.this) ? Restring.getString(CreateTaskActivity.this, R.string.add_new) + " " + getAppManager().getTaskTerm(CreateTaskActivity.this) : Restring.getString(CreateTaskActivity.this, R.string.add_new_task);
                        heading.setText(title);
                        closeImage.setBackgroundResource(R.drawable.ic_close_menu);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                })
                .playOn(pickupDeliveryOptions);
    }

    /**
     * Shows the list of collected points. The heading and close icon change at once, and the
     * layout appears when its animation starts.
     */
    private void showReviewDetails() {
        String title = getAppManager().isDefaultLanguage(this) ? Restring.getString(this, R.string.add_new) + " " + getAppManager().getTaskTerm(this) : Restring.getString(this, R.string.add_new_task);
        heading.setText(title);
        closeImage.setBackgroundResource(R.drawable.ic_close_menu);

        YoYo.with(Techniques.BounceInUp)
                .duration(500)
                .withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        reviewDetailsLayout.setVisibility(View.VISIBLE);
                        // The connector between points is hidden for codes 1 and 2, which build
                        // appointments rather than pickup-to-delivery chains.
                        taskConnector.setVisibility(fleetInfo.getCurrencyCode() == 1 || fleetInfo.getCurrencyCode() == 2 ? View.GONE : View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {

                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                })
                .playOn(reviewDetailsLayout);
    }

    /**
     * Preset only when both hour and minute are non-negative. The -1 minute default therefore
     * leaves the picker on its own time until initDateTime or a pick has run.
     */
    private void showTimePicker() {
        TimePickerFragment mpickup = new TimePickerFragment();
        mpickup.setTimeFormat(Dependencies.getTimeFormat(this));
        mpickup.setListener(this);
        if (isStartTimeSelected) {
            // startHour defaults to 0, so the minute is the field that actually keeps the picker
            // from being preset.
            if (startHour >= 0 && startMinute >= 0) {
                mpickup.setHour(startHour);
                mpickup.setMinute(startMinute);
            }
        } else {
            if (endHour >= 0 && endMinute >= 0) {
                mpickup.setHour(endHour);
                mpickup.setMinute(endMinute);
            }
        }
        mpickup.show(getSupportFragmentManager(), tag);
    }

    /**
     * Shows a progress dialog that onLocationChanged dismisses once a location arrives.
     */
    private void requestLocation()
    {
        // hasLocationPermission hands the request to AppManager, and this method returns early
        // while its result is false.
        if(!hasLocationPermission())
        {
            return;
        }

        ProgressDialog.showDialog(this);
        if (locationFetcher == null) {
            // The first call creates the fetcher. Later calls restart updates on it, for example
            // after onPause stopped them.
            locationFetcher = new LocationFetcher(this, 1000, 2, this);
        } else {
            locationFetcher.startLocationUpdates();
        }
    }

    /**
     * Posts the three JSON arrays built by prepareTaskArrays, so that method must run first. A
     * field still null, such as pickups in appointment mode, is added to the parameters as it is.
     */
    private void createTask2() {

        Boolean showErrors;

        // Codes 3 and 4 are the pickup and delivery variants of layout type 0, so they are sent as
        // 0.
        int type = fleetInfo.getCurrencyCode();

        // For example, a fleet left at code 3 by showPointForm sends layout_type 0, while code 2
        // sends 2.
        if (type == 3 || type == 4) {
            type = 0;
        }

        CommonParams.Builder builder = new CommonParams.Builder()
                .add("pickups", pickups)
                .add("deliveries", deliveries)
                .add("appointments", appointments)
                .add("access_token", Dependencies.getAccessToken(this))
                .add("fleet_id", getFleetInfo().getName())
                .add("layout_type", type);
        // auto_assign is sent only when unassigned tasks are permitted and the auto-assign radio
        // button is checked. Otherwise the key is left out entirely.
        if (AccessControl.canCreateUnassignedTask(this)) {
            if (autoAssignButton.isChecked()) {
                builder.add("auto_assign", 1);
            }
        }
        // showErrors is assigned true inside the argument list, so both ResponseResolver flags
        // receive true.
        RestClient.getApiInterface(this).createTask(builder.build().getParams()).enqueue(new ResponseResolver<CommonResponse>(this, showErrors = true, showErrors) {
            @Override
            public void onSuccess(CommonResponse commonResponse) {
                // The result is checked in a fixed order: pickups, then deliveries, then
                // appointments. The first non-null list decides which job's details are opened.
                TaskResult taskResult = commonResponse.parseData(TaskResult.class);

                // Dismisses a progress dialog here only on success. onError leaves the dialog as
                // it is.
                ProgressDialog.dismissDialog();

                // Uses the first entry's job number. With pickups and deliveries both present, the
                // first pickup wins.
                if (taskResult != null && taskResult.getPickups() != null) {
                    openTaskDetails(taskResult.getPickups().get(0).getJobNumber());

                } else if (taskResult != null && taskResult.getDeliveries() != null) {
                    openTaskDetails(taskResult.getDeliveries().get(0).getJobNumber());

                } else if (taskResult != null && taskResult.getAppointments() != null) {
                    openTaskDetails(taskResult.getAppointments().get(0).getJobNumber());
                } else {

                    // No job list came back. The event is logged and the home screen opens. The
                    // bundle built next is not passed to that call.
                    getAppManager().logAnalyticsEvent("create_task_created");

                    Bundle bundle = new Bundle();
                    bundle.putBoolean("reload_tasks_list", true);
                    Intent returnIntent = new Intent();
                    returnIntent.putExtras(bundle);

                    Transition.openActivity(CreateTaskActivity.this, HomeActivity.class);
                }

            }

            @Override
            public void onError(APIError error) {

            }
        });
    }

    /**
     * Passes both coarse and fine location, a rationale message and request code 1. The boolean
     * from AppManager decides whether requestLocation continues.
     */
    private boolean hasLocationPermission() {
        AppManager manager = getAppManager();
        String[] permissions = new String[]{
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
        };
        String message = Restring.getString(this, R.string.please_grant_permission_location_text);
        int requestCode = 1;
        return manager.requestPermissions(this, permissions, message, requestCode);
    }

    /**
     * Resets the entry form after a save or delete. It starts a fresh address lookup, which fills
     * addressField and latLng asynchronously, and resets the times to the next minute.
     */
    private void clearForm() {
        descriptionField.setText("");
        phoneField.setText("");
        userNameField.setText("");
        emailField.setText("");
        templateField.setText("");
        initDateTime();
        // Because SetAddress may click save when customerPhone is still non-empty, this can lead
        // to a second automatic save only while that field has not been cleared.
        fetchCurrentAddress();
    }

    /**
     * Request bodies filled by prepareTaskArrays and read by createTask2. Each mode rebuilds only
     * its own arrays, and the others keep whatever value they had.
     */
    JSONArray pickups;
    JSONArray deliveries;
    JSONArray appointments;

    /**
     * Converts createdTasks into JSON. Codes 1 and 2 produce appointments with start_time and
     * end_time. Other codes produce jobs with a single "time" and split them by task type.
     */
    private void prepareTaskArrays() {
        try {
            int taskType = getFleetInfo().getCurrencyCode();

            // In appointment mode every task goes into appointments, whatever its own task type.
            if (taskType == 1 || taskType == 2) {
                appointments = new JSONArray();

                for (TaskCreated task : createdTasks) {
                    JSONObject appointment = new JSONObject();

                    appointment.put("address", task.getAddress());
                    appointment.put("name", task.getName());
                    LatLng latLng = task.getLatLng();
                    // Coordinates are sent as strings, and as empty strings when the point has no
                    // latLng. For example, 12.5 and 77.25 become "12.5" and "77.25".
                    appointment.put("latitude", latLng != null ? "" + latLng.latitude : "");
                    appointment.put("longitude", latLng != null ? "" + latLng.longitude : "");
                    appointment.put("phone", task.getPhone());
                    appointment.put("template_name", task.getTemplateName());
                    appointment.put("description", task.getDescription());
                    // Appointments carry both ends of the window, taken from startTimeText and
                    // endTimeText as they were when saved.
                    appointment.put("start_time", task.getStartTime());
                    appointment.put("end_time", task.getEndTime());
                    appointment.put("email", task.getEmail());

                    appointments.put(appointment);
                }
            } else {
                pickups = new JSONArray();
                deliveries = new JSONArray();

                // Pickups and deliveries keep the order they have in createdTasks.
                for (TaskCreated task : createdTasks) {
                    JSONObject job = new JSONObject();


                    job.put("address", task.getAddress());
                    job.put("name", task.getName());
                    LatLng latLng = task.getLatLng();
                    job.put("latitude", latLng != null ? "" + latLng.latitude : "");
                    job.put("longitude", latLng != null ? "" + latLng.longitude : "");
                    job.put("phone", task.getPhone());
                    job.put("template_name", task.getTemplateName());
                    job.put("description", task.getDescription());
                    // Only the start time is sent for pickup and delivery jobs, under the key
                    // "time".
                    job.put("time", task.getStartTime());
                    job.put("email", task.getEmail());
                    // Anything that is not PICK_UP is sent as a delivery.
                    if (task.getTaskType() == TaskType.PICK_UP) {
                        pickups.put(job);
                    } else {
                        deliveries.put(job);
                    }
                }
            }
        } catch (Exception e) {
            // A JSON failure is only printed. createTask2 still runs with whatever was built up to
            // that point.
            e.printStackTrace();
        }
        // Sends the request, so every call here, from saveTask or from the create-order button,
        // submits the whole current list.
        createTask2();
    }

    /**
     * Returns RESULT_OK with an empty extras bundle and leaves through Transition.exit.
     */
    private void finishWithResult() {
        Bundle conData = new Bundle();
        Intent intent = new Intent();
        intent.putExtras(conData);
        setResult(RESULT_OK, intent);
        Transition.exit(this);
    }

    /**
     * Fallback order is saved state, then launch intent extras, then the app-wide fleet info. Each
     * source is tried only when the previous one gave null.
     */
    private void restoreFleetInfo(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            savedInstanceState = getIntent().getExtras();
        }
        if (savedInstanceState != null) {
            fleetInfo = savedInstanceState.getParcelable(FleetInfo.class.getName());
        }
        // Makes fleetInfo non-null afterwards as long as AppManager holds one. Fields such as the
        // animation callbacks and initDateTime read fleetInfo directly.
        if (fleetInfo == null) {
            fleetInfo = getAppManager().getFleetInfo();
        }
    }

    /**
     * Prefers the field. When it is null, the method returns a fresh parcel from the intent extras
     * on each call, or AppManager's instance when there are no extras.
     */
    private FleetInfo getFleetInfo() {
        FleetInfo fleetInfo = this.fleetInfo;
        if (fleetInfo != null) {
            return fleetInfo;
        }
        // When extras exist but lack the key, this returns null rather than falling through to
        // AppManager.
        if (getIntent().getExtras() != null)
            return getIntent().getExtras().getParcelable(FleetInfo.class.getName());
        else
            return AppManager.getInstance().getFleetInfo();
    }

    /**
     * Fetches the created job to decide where to go next. ACKNOWLEDGED tasks open in
     * TaskDetailsActivity for result 507, and any other outcome goes to the home screen.
     */
    private void openTaskDetails(final String jobId) {
        Log.logDebug(tag, "getTaskFromServer: " + jobId);

        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("job_id", jobId)
                .build();
        // Both ResponseResolver flags are true. onError does nothing, so the screen stays as it
        // is.
        RestClient.getApiInterface(this).viewTaskViaId(commonParams.getParams()).enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
            @Override
            public void onSuccess(CommonResponse commonResponse) {
                // An empty array skips the details branch and falls through to the home screen.
                Task[] tasks = commonResponse.parseData(Task[].class);
                if (tasks.length > 0) {
                    // The status arrives as text and may be in decimal form, so it is parsed as a
                    // double and truncated. For example, "3.0" and "3" both give 3 before the
                    // comparison.
                    if ((int) Double.parseDouble(tasks[0].getStatusValue()) == Constants.TaskStatus.ACKNOWLEDGED.value) {
                        AppManager.getInstance().setPendingTask(tasks[0]);

                        getAppManager().logAnalyticsEvent("create_task_created");

                        Bundle bundle = new Bundle();
                        bundle.putString("job_id", jobId);
                        bundle.putBoolean("is_come_from_create_task", true);

                        Intent intent = new Intent(CreateTaskActivity.this, TaskDetailsActivity.class);
                        intent.putExtras(bundle);
                        // Request 507. onActivityResult reads "taskstatus" back to choose a
                        // message.
                        startActivityForResult(intent, 507, bundle);

                        return;

                    }
                }

                // Reached for a non-acknowledged status or an empty result. As in createTask2, the
                // return bundle is built but the home screen is opened without it.
                getAppManager().logAnalyticsEvent("create_task_created");

                Bundle bundle = new Bundle();
                bundle.putBoolean("reload_tasks_list", true);
                Intent returnIntent = new Intent();
                returnIntent.putExtras(bundle);

                Transition.openActivity(CreateTaskActivity.this, HomeActivity.class);

            }

            @Override
            public void onError(APIError error) {

            }
        });
    }

    /**
     * Slides the entry form out, then chooses the next screen in the end callback. The argument is
     * true when no points remain, which leads back to the first step for the mode. False leads to
     * the review list.
     */
    private void hideEnterDetails(boolean isPickupOption) {
        YoYo.with(Techniques.SlideOutDown)
                .duration(500)
                .withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        enterDetailsLayout.setVisibility(View.GONE);
                        // With no points left, codes 1 and 2 reopen the appointment form directly.
                        // Other codes show the pickup/delivery choice again.
                        if (isPickupOption) {
                            if (fleetInfo.getCurrencyCode() == 1 || fleetInfo.getCurrencyCode() == 2) {
                                showPointForm(false);
                            } else {
                                showPickupDeliveryOptions();
                            }
                        } else {
                            // Points exist, so the collected list is shown instead of a new form.
                            showReviewDetails();
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                })
                .playOn(enterDetailsLayout);
    }

    /**
     * Slides the review list out, then opens the point form as a pickup or a delivery. Used for
     * the "add point" buttons and by editTask.
     */
    private void hideReviewDetails(final boolean isPickup) {
        YoYo.with(Techniques.SlideOutDown)
                .duration(500)
                .withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // The next form is shown only after the list is gone, so the two layouts
                        // never overlap.
                        reviewDetailsLayout.setVisibility(View.GONE);
                        showPointForm(isPickup);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                })
                .playOn(reviewDetailsLayout);
    }

    /**
     * Looks up every view and registers this activity as their click listener. It must run before
     * any method that touches these fields.
     */
    private void findViews() {
        String title = getAppManager().isDefaultLanguage(this) ? Restring.getString(this, R.string.add_new) + " " + getAppManager().getTaskTerm(this) : Restring.getString(this, R.string.add_new_task);
        heading = (TextView) findViewById(R.id.tvHeading);
        heading.setText(title);
        closeImage = (ImageView) findViewById(R.id.imgClose);
        // formLayout is the delete row. refreshTaskList hides it and editTask shows it, so delete
        // is offered only while an existing point is being edited.
        formLayout = (LinearLayout) findViewById(deleteLayoutId);
        pickupDeliveryOptions = (LinearLayout) findViewById(R.id.llPickupDeliveryOptions);
        enterDetailsLayout = findViewById(R.id.layoutEnterDetails);
        pickupButton = (Button) findViewById(pickupButtonId);
        deliveryButton = (Button) findViewById(deliveryButtonId);
        descriptionField = (MaterialEditText) findViewById(R.id.metDescription);
        Utils.configureEditText(descriptionField);
        phoneField = (MaterialEditText) findViewById(R.id.metPhone);
        emailField = (MaterialEditText) findViewById(R.id.metEmail);
        userNameField = (MaterialEditText) findViewById(R.id.metUserName);
        dateField = (MaterialEditText) findViewById(R.id.metDate);
        endTimeField = (MaterialEditText) findViewById(R.id.metEndTime);
        endTimeLayout = (LinearLayout) findViewById(endTimeLayoutId);
        addressLayout = (LinearLayout) findViewById(addressLayoutId);
        addressField = (MaterialEditText) findViewById(R.id.metAddress);
        templateLayout = findViewById(R.id.relTemplateParent);
        templateField = findViewById(R.id.et_template);
        addPickupLayout = (LinearLayout) findViewById(addPickupPointId);
        addDeliveryLayout = (LinearLayout) findViewById(addDeliveryPointId);
        addDeliveryText = (TextView) findViewById(R.id.tvAddDeliveryPoint);
        taskConnector = findViewById(R.id.taskConnector);
        locale = Dependencies.getLocale(this);
        saveButton = (Button) findViewById(saveDetailsButtonId);
        reviewDetailsLayout = findViewById(R.id.layoutReviewDetails);
        unassignedTaskLayout = (LinearLayout) findViewById(R.id.llCreateUnassignedTask);
        autoAssignButton = (RadioButton) findViewById(R.id.rdBtnAutoAssign);
        assignToSelfButton = (RadioButton) findViewById(R.id.rdBtnAssignToSelf);
        homeButton = findViewById(R.id.homeFB);
        // Both fields and their surrounding rows get the listener, which matches the paired ids
        // checked in onClick.
        Utils.setOnClickListeners(this, findViewById(closeLayoutId), formLayout, pickupButton, deliveryButton,
                addDeliveryLayout, addPickupLayout, saveButton, findViewById(createOrderButtonId), homeButton,
                dateField, findViewById(startTimeLayoutId), endTimeField, endTimeLayout, templateLayout,
                templateField, addressField, addressLayout);
    }

    /**
     * Checks phone, email and address in that order and stops at the first failure with an inline
     * error. The phone is required, while the email is checked only when non-empty.
     */
    private boolean validateForm() {
        // get only numeric data from phone number field

        String phoneNumber = Utils.getText(phoneField).replaceAll("[^\\d.]", "");

        // The phone text is reduced to digits and dots before checking. For example, "(555)
        // 123-4567" becomes "5551234567", which is 10 characters and passes the length check if
        // Utils accepts it.
        if (!phoneNumber.isEmpty()) {
            boolean isValid = false;
            try {
                isValid = Utils.isValidPhoneNumber(phoneNumber);
            } catch (Exception e) {
                Log.logDebug(tag, "Validating Phone Number: " + e);
            }

            if (!isValid) {
                Utils.showFieldError(phoneField, Restring.getString(this, R.string.invalid_phone_number));
                phoneField.requestFocus();
                return false;
            } else if (phoneNumber.length() < 10) {
                Utils.showFieldError(phoneField, Restring.getString(this, R.string.invalid_phone_number_length));
                phoneField.requestFocus();
                return false;
            } else if (!emailField.getText().toString().isEmpty() && !Utils.isValidEmail(emailField.getText().toString())) {
                emailField.setError(Restring.getString(this, R.string.invalid_email));
                emailField.requestFocus();
                return false;
            } else if (addressField.getText().toString().isEmpty()) {
                addressField.setError(Restring.getString(this, R.string.required));
                addressField.requestFocus();
                requestLocation();
                return false;
            }
        } else {
            // Reached when the phone field holds no digits or dots at all, including when it is
            // blank.
            Utils.showFieldError(phoneField, getString(R.string.please_enter_phone_number));
            phoneField.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Recomputes which "add point" buttons show from the last point's type, refreshes the list and
     * moves to the right screen. It also clears the form and leaves edit mode.
     */
    private void refreshTaskList() {
        // Any edit in progress is ended, so the next save appends a new point.
        editingTask = null;
        if (!createdTasks.isEmpty()) {
            // Only the most recent point decides the buttons. For example, after [PICK_UP,
            // DELIVERY] only "add another delivery" is offered, and no further pickups.
            TaskType lastTaskType = createdTasks.get(createdTasks.size() - 1).getTaskType();
            switch (lastTaskType) {
                case PICK_UP: {
                    addDeliveryLayout.setVisibility(View.VISIBLE);
                    addPickupLayout.setVisibility(View.VISIBLE);
                    addDeliveryText.setText(Restring.getString(this, R.string.add_delivery_point));
                    break;
                }
                case DELIVERY: {
                    addPickupLayout.setVisibility(View.GONE);
                    addDeliveryLayout.setVisibility(View.VISIBLE);
                    addDeliveryText.setText(Restring.getString(this, R.string.add_another_delivery_point));

                    // Counts pickups from the front of the list. For [PICK_UP, PICK_UP, DELIVERY]
                    // the count reaches 2 at the second entry, and the add-delivery button is
                    // hidden, so a chain with two pickups ends at its one delivery.
                    int pickupCount = 0;

                    for (TaskCreated task : createdTasks) {
                        if (task.getTaskType() == TaskType.PICK_UP) {
                            pickupCount++;
                        }
                        // The check runs inside the loop and stops the scan as soon as a second
                        // pickup is seen.
                        if (pickupCount >= 2) {
                            addDeliveryLayout.setVisibility(View.GONE);
                            break;
                        }
                    }

                    break;
                }
                case APPOINTMENT:

                    addDeliveryLayout.setVisibility(View.VISIBLE);
                    addPickupLayout.setVisibility(View.GONE);
                    addDeliveryText.setText(Restring.getString(this, R.string.add_another_appointment));
                    break;

                case MOBILE_WORKFORCE:

                    addDeliveryLayout.setVisibility(View.VISIBLE);
                    addPickupLayout.setVisibility(View.GONE);
                    addDeliveryText.setText(Restring.getString(this, R.string.add_another_appointment));
                    break;

            }
        }

        // The adapter is created lazily because tasksList is only found inside setupTaskList's
        // delayed runnable.
        if (adapter == null)
            setupAdapter();
        else
            adapter.notifyDataSetChanged();

        Log.logInfo("createdTaskList", "" + createdTasks);

        // An empty list returns to the first step for the mode. Otherwise the review list is shown
        // after the form slides out.
        hideEnterDetails(createdTasks.isEmpty());
        // Clearing also starts a new address lookup and resets both times, ready for the next
        // point.
        clearForm();

        // The delete row stays hidden until editTask selects a point.
        formLayout.setVisibility(View.GONE);

    }

    /**
     * Slides the pickup/delivery choice out, then opens the point form for the chosen kind once
     * the animation ends.
     */
    private void hidePickupDeliveryOptions(final boolean isPickup) {
        YoYo.with(Techniques.SlideOutDown)
                .duration(200)
                .withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        pickupDeliveryOptions.setVisibility(View.GONE);
                        showPointForm(isPickup);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                })
                .playOn(pickupDeliveryOptions);
    }

    /**
     * Opens the date picker for whichever time isStartTimeSelected names. Dates before now are
     * blocked through setMinDate.
     */
    private void showDatePicker() {
        DatePickerFragment fragment = new DatePickerFragment();
        fragment.setListener(this);
        // Because the minimum is the current moment, today stays selectable while earlier days do
        // not.
        fragment.setMinDate(System.currentTimeMillis());
        if (isStartTimeSelected) {
            // The year and day must be positive but the month may be 0, since Calendar months
            // start at 0 (January).
            if (startYear > 0 && startMonth >= 0 && startDay > 0) {
                fragment.setDay(startDay);
                fragment.setMonth(startMonth);
                fragment.setYear(startYear);
            }
        } else {
            if (endYear > 0 && endMonth >= 0 && endDay > 0) {
                fragment.setDay(endDay);
                fragment.setMonth(endMonth);
                fragment.setYear(endYear);
            }
        }
        fragment.show(getSupportFragmentManager(), tag);
    }

    /**
     * Back follows the same path as the close control.
     */
    @Override
    public void onBackPressed() {
        confirmDiscard();
    }

    /**
     * From the entry form, back leaves the screen when nothing is collected, or returns to the
     * review list. From any other screen, a confirmation dialog appears before the screen is left.
     */
    private void confirmDiscard() {
        // Visibility of the entry form stands in for "currently editing a point".
        if (enterDetailsLayout.getVisibility() == View.VISIBLE) {
            if (createdTasks.isEmpty()) {
                finishWithResult();
            } else {
                hideEnterDetails(false);
            }
        } else {
            // The localized "task" word in the confirmation text is swapped for the fleet's task
            // term, both lowercased.
            String message = Restring.getString(this, R.string.are_you_sure_you_want_to_delete).replace(Restring.getString(this, R.string.task_en).toLowerCase(), AppManager.getInstance().getTaskTerm(this).toLowerCase());
            new OptionsDialog.Builder(this)
                    .message(message)
                    .listener(new OptionsDialog.Listener() {
                        @Override
                        public void onNegativeClick(int requestCode, Bundle data) {

                        }

                        @Override
                        public void onPositiveClick(int requestCode, Bundle data) {
                            finishWithResult();
                        }
                    }).build().showDialog();
        }
    }

    /**
     * Sets the template text from the spinner position. It relies on templates having been loaded
     * and on position being within its length.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        templateField.setText(templates[position]);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /* Call Setup Tasks List after 100 ms */
    private void setupTaskList() {
        // Runs on a Handler made on the main thread, so the runnable can touch views. tasksList is
        // assigned only here, which setupAdapter relies on.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                tasksList = (RecyclerView) findViewById(R.id.rvTasks);
                tasksList.setLayoutManager(new LinearLayoutManager(CreateTaskActivity.this, LinearLayoutManager.VERTICAL, false));
                tasksList.setNestedScrollingEnabled(false);
                // Codes 1 and 2 start directly on the appointment form. Other codes start on the
                // pickup/delivery choice.
                if (fleetInfo.getCurrencyCode() == 1 || fleetInfo.getCurrencyCode() == 2) {
                    showPointForm(false);
                } else {
                    showPickupDeliveryOptions();
                }
                // Starts the first address lookup and sets default times, just as clearForm does
                // after each save.
                fetchCurrentAddress();
                initDateTime();
            }
        },100);
    }

    /**
     * Starts a new lookup on each call. Each finished lookup overwrites addressField and latLng
     * when it completes.
     */
    private void fetchCurrentAddress() {
        new SetAddress().execute();
    }

    /**
     * Saves a real fix and refreshes the address, then stops updates after the first usable
     * location.
     */
    @Override
    public void onLocationChanged(Location location, int type) {
        Log.logDebug(tag, "onLocationChanged" + LocationUtils.toDisplayString(this, location));
        ProgressDialog.dismissDialog();

        // A null location, or one at exactly 0,0, is ignored, and updates continue. The progress
        // dialog is already gone at this point.
        if (location != null && (location.getLatitude() != 0.0 || location.getLongitude() != 0.0)) {

            LocationUtils.saveLocation(this, location);

            fetchCurrentAddress();
            // The fetcher is stopped, not cleared, so requestLocation restarts this same instance
            // later.
            if (locationFetcher != null)
                locationFetcher.stopLocationUpdates();

        }
    }

    /**
     * Looks up the address for the last saved location in the background, then fills the address
     * field on the main thread and may trigger an automatic save.
     */
    private class SetAddress extends AsyncTask<String, Void, String> {
        /**
         * Carries the position from doInBackground to onPostExecute so that latLng matches the
         * address text that was looked up.
         */
        private LatLng fetchedLatLng;

        @Override
        protected String doInBackground(String... path) {
            Log.logInfo("doInBackground", "doInBackground");
            // The location is read on the background thread and written to latLng in
            // onPostExecute, on the main thread. The address lookup uses that same value.
            fetchedLatLng = LocationUtils.getLastLatLng(CreateTaskActivity.this);
            return MapUtils.getAddress(CreateTaskActivity.this, fetchedLatLng);
        }

        /**
         * Runs on the main thread after the lookup. latLng and the address field change together
         * here.
         */
        @Override
        protected void onPostExecute(String text) {
            latLng = fetchedLatLng;
            addressField.setText(text);
            // Auto-save needs both a resolved address and a pending customer phone. An empty
            // lookup result leaves the form for the user.
            if (!Utils.isEmpty(text) && !Utils.isEmpty(customerPhone)) {

                phoneField.setText(customerPhone);

                // Goes through onClick, so the click guard, customerPhone clearing and
                // validateForm all apply as for a manual tap.
                saveButton.performClick();
            }
        }
    }

    /**
     * Defaults the start to one minute from now. For codes 1 and 2 it also sets the end an hour
     * after that, rendering each through updateDateTimeFields.
     */
    private void initDateTime() {
        Calendar calendar = Calendar.getInstance();
        // The extra minute keeps the default start after the date picker's minimum of now.
        calendar.add(Calendar.MINUTE, 1);

        startYear = calendar.get(Calendar.YEAR);
        startMonth = calendar.get(Calendar.MONTH);
        startDay = calendar.get(Calendar.DAY_OF_MONTH);
        startHour = calendar.get(Calendar.HOUR_OF_DAY);
        startMinute = calendar.get(Calendar.MINUTE);
        isStartTimeSelected = true;
        updateDateTimeFields();
        // isStartTimeSelected stays true for other codes but ends up false here. Each later picker
        // click sets it again before use.
        if (fleetInfo.getCurrencyCode() == 1 || fleetInfo.getCurrencyCode() == 2) {
            // Adds to the already advanced calendar, so the end is 61 minutes from now. Calendar
            // rolls over days, so a 23:30 launch gives a 23:31 start and a 00:31 end the next day.
            calendar.add(Calendar.MINUTE, 60);
            endYear = calendar.get(Calendar.YEAR);
            endMonth = calendar.get(Calendar.MONTH);
            endDay = calendar.get(Calendar.DAY_OF_MONTH);
            endHour = calendar.get(Calendar.HOUR_OF_DAY);
            endMinute = calendar.get(Calendar.MINUTE);
            isStartTimeSelected = false;
            updateDateTimeFields();
        }

    }

    /**
     * Builds a Calendar from the stored fields for the selected time, keeps the result as
     * fixed-format text, and shows it in the user's date format and locale.
     */
    private void updateDateTimeFields() {
        Calendar calendar = Calendar.getInstance();
        if (isStartTimeSelected) {
            // The five-argument set leaves seconds and milliseconds from the current clock. The
            // stored text therefore carries the seconds of the moment this ran.
            calendar.set(startYear, startMonth, startDay, startHour, startMinute);
            // English is used so the stored text parses the same way in any locale. saveTask
            // parses it again to compare start and end.
            startTimeText = DateUtils.getInstance().format(calendar.getTime(), "yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            // Only the displayed text is localized. The stored text remains in the fixed format.
            dateField.setText(DateUtils.getInstance().convertFormat(startTimeText, "yyyy-MM-dd HH:mm:ss", Dependencies.getDateFormat(this), locale));
        } else {
            calendar.set(endYear, endMonth, endDay, endHour, endMinute);
            endTimeText = DateUtils.getInstance().format(calendar.getTime(), "yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            endTimeField.setText(DateUtils.getInstance().convertFormat(endTimeText, "yyyy-MM-dd HH:mm:ss", Dependencies.getDateFormat(this), locale));
        }
    }

    /*
    * Store selected date according to condition
    * */
    private void storeDate(int year, int month, int day) {
        // Which date is written depends on isStartTimeSelected, set by onClick before the date
        // picker opened.
        if (isStartTimeSelected) {
            startYear = year;
            startMonth = month;
            startDay = day;
        } else {
            endYear = year;
            endMonth = month;
            endDay = day;
        }

    }

    /*
    * Save task local object code
    *
    * generates pickups and deliveries json arrays to post on server
    * */
    private void saveTask() {
        // Codes 1 and 2 require the end time to be after the start time.
        int taskType = getFleetInfo().getCurrencyCode();

        if (taskType == 1 || taskType == 2) {
            // Equal times fail as well. For example, a start of 11:00 and an end of 11:00 compare
            // to 0, and the point is not saved.
            if (DateUtils.getInstance().parseDate(startTimeText, this).compareTo(DateUtils.getInstance().parseDate(endTimeText, this)) >= 0) {
                Utils.showSnackbarOn(CreateTaskActivity.this, Restring.getString(CreateTaskActivity.this, R.string.invalid_end_date), dateField, 2);
                return;
            }
        }

        // In edit mode the existing object is updated in place, so its position in createdTasks
        // does not change.
        TaskCreated task = editingTask != null ? editingTask : new TaskCreated();
        task.setAddress(addressField.getText().toString());

        // When fleet info exists, the name comes from its tagline rather than from the name field.
        if (getFleetInfo() == null)
            task.setName(userNameField.getText().toString());
        else
            task.setName(getFleetInfo().getTagline());

        // Takes the coordinates held at save time. editTask does not load a point's coordinates
        // back, so an edit stores the current latLng.
        task.setLatLng(latLng);

        task.setPhone(phoneField.getText().toString());
        String access_token = Dependencies.getAccessToken(this);
        task.setAccessToken(access_token);

        task.setDescription(descriptionField.getText().toString());

        // The task type comes from the code that showPointForm set, for example 3 for a pickup or
        // 4 for a delivery.
        task.setTaskType(getFleetInfo().getCurrencyCode());

        task.setStartTime(startTimeText);
        task.setEndTime(endTimeText);

        // As with the name, when fleet info exists the email value is taken from its getPhone
        // rather than from the email field.
        if (getFleetInfo() == null) {
            task.setEmail(emailField.getText().toString());
        } else {
            task.setEmail(getFleetInfo().getPhone());
        }

        TaskType type = task.getTaskType();

        // Linking status is set only for new points. Edited points keep their earlier status.
        if (editingTask == null) {
            // The first point of an empty list is marked as the first task.
            if (createdTasks.isEmpty()) {
                task.setLinkingStatus(Constants.TASK_LINKING_STATUS.FIRST_TASK.status);
            }
            // A delivery added once the list already holds two pickups is marked as the last task.
            // For example, with [PICK_UP, PICK_UP] a new delivery gets LAST_TASK as soon as the
            // second pickup is counted.
            int pickupCount = 0;
            for (TaskCreated task1: createdTasks) {
                if (task1.getTaskType() == TaskType.PICK_UP) {
                    pickupCount++;
                }
                if (pickupCount >= 2 && type == TaskType.DELIVERY) {
                    task.setLinkingStatus(Constants.TASK_LINKING_STATUS.LAST_TASK.status);
                    break;
                }
            }
            // Appended at the end, which makes it the "last point" that refreshTaskList reads.
            createdTasks.add(task);
        }

        // Each save also sends the request for the whole list, new and edited points alike.
        prepareTaskArrays();
    }

    /**
     * Builds the adapter over the shared createdTasks list. It requires tasksList to have been
     * found in setupTaskList.
     */
    private void setupAdapter() {
        try {

            adapter = new CreatedTasksListAdapter(CreateTaskActivity.this, createdTasks);
            tasksList.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while creating or attaching the adapter is shown as a snackbar with the
            // parse-problem text.
            Utils.showSnackbarOn(CreateTaskActivity.this, Restring.getString(CreateTaskActivity.this, R.string.parse_problem), findViewById(R.id.rlParent), 0);
        }
    }

    /*
    * Set label texts for all edit texts in this class
    * */
    private void setFieldLabels() {
        descriptionField.setFloatingLabelText(Restring.getString(this, R.string.enter_description));
        // For the "hi" language the phone field keeps the label and hint set in its layout.
        if (!AppManager.getInstance().getLanguage(this).equalsIgnoreCase("hi")) {
            phoneField.setFloatingLabelText(Restring.getString(this, R.string.phone));
            phoneField.setHint(Restring.getString(this, R.string.phone));
        }

        emailField.setFloatingLabelText(Restring.getString(this, R.string.email));
        userNameField.setFloatingLabelText(Restring.getString(this, R.string.name));
        dateField.setFloatingLabelText(Restring.getString(this, R.string.start_time));
        endTimeField.setFloatingLabelText(Restring.getString(this, R.string.end_time));
        addressField.setFloatingLabelText(Restring.getString(this, R.string.address));
        templateField.setFloatingLabelText(Restring.getString(this, R.string.template));

        descriptionField.setHint(Restring.getString(this, R.string.enter_description));
        emailField.setHint(Restring.getString(this, R.string.email));
        userNameField.setHint(Restring.getString(this, R.string.name));
        dateField.setHint(Restring.getString(this, R.string.start_time));
        endTimeField.setHint(Restring.getString(this, R.string.end_time));
        addressField.setHint(Restring.getString(this, R.string.fetching_address));
        templateField.setHint(Restring.getString(this, R.string.template));

    }

    /**
     * Enters edit mode for a point and opens its form through hideReviewDetails, marked as a
     * pickup only for PICK_UP. The visible fields are filled from the point, but the stored time
     * text and coordinates are not.
     */
    public void editTask(TaskCreated task) {
        editingTask = task;

        // The animation runs asynchronously, so the fields below are filled before the form
        // finishes appearing.
        hideReviewDetails(task.getTaskType() == TaskType.PICK_UP);
        descriptionField.setText(task.getDescription());
        phoneField.setText(task.getPhone());
        userNameField.setText(task.getName());
        emailField.setText(task.getEmail());
        // Stored times are converted from the fixed format to the display format. Empty values
        // leave the field as it was.
        if (!task.getStartTime().isEmpty()) {
            dateField.setText(DateUtils.getInstance().convertFormat(task.getStartTime(), "yyyy-MM-dd HH:mm:ss", Dependencies.getDateFormat(this), locale));
        }
        addressField.setText(task.getAddress());
        if (!task.getEndTime().isEmpty()) {
            endTimeField.setText(DateUtils.getInstance().convertFormat(task.getEndTime(), "yyyy-MM-dd HH:mm:ss", Dependencies.getDateFormat(this), locale));
        }

        templateField.setText(task.getTemplateName());

        // Shows the delete row, which removes editingTask when clicked.
        formLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Handles the three request codes started here: 520 for the address picker, 507 for task
     * details and 537 for template search. Results other than RESULT_OK are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        super.onActivityResult(requestCode, resultCode, resultIntent);
        Log.logDebug(tag, "onActivityResult: " + requestCode);


        // Results are read only on RESULT_OK. A cancelled picker leaves the form unchanged.
        if (resultCode == RESULT_OK) {
            Bundle data = resultIntent.getExtras();
            switch (requestCode) {
                // Takes both the address text and its coordinates from the picker, so the two stay
                // paired for saveTask.
                case 520: {
                    if (data != null) {
                        addressField.setText(data.getString("selected_address"));
                        // latLng is replaced even if the picker returns no coordinates, and can
                        // then become null.
                        latLng = data.getParcelable("selected_latlng");
                    }
                }
                break;
                // Shows a message matching the status that the details screen reports, as success,
                // failure or cancellation. Other statuses show nothing.
                case 507: {

                    Bundle bundle = resultIntent.getExtras();
                    if (bundle != null) {
                        // getInt returns 0 when the key is absent, which is then compared against
                        // the three statuses.
                        int taskStatus = bundle.getInt("taskstatus");

                        if (taskStatus == Constants.TaskStatus.SUCCESSFUL.value) {
                            // success
                            Utils.showMessage(this, getString(R.string.task_submit), 1);
                        } else if (taskStatus == Constants.TaskStatus.FAILED.value) {
                            // failed
                            Utils.showMessage(this, getString(R.string.task_fail_error), 0);
                        } else if (taskStatus == Constants.TaskStatus.CANCELED.value) {
                            // cancel
                            Utils.showMessage(this, getString(R.string.task_submit_error), 0);
                        }

                    }
                }
                break;
                // Only the template name text is returned and stored. It reaches the server
                // through TaskCreated's template name.
                case 537: {
                    if (data != null) {
                        templateField.setText(data.getString("selected_template"));
                    }
                }
                break;
            }
        }
    }
}
