/*
 * Builds and runs one date or date-time custom field row on a task screen: it inflates the row's
 * layout and turns a tap into a date picker, followed by a time picker for the three date-time
 * types. bindField parses the field's stored value into year, month, day, hour and minute, which
 * prefill the pickers, and into lastValue, the text shown in the row. A pick flows through
 * onDateSet and onTimeSet. These apply range rules by data type, format the value and hand it to
 * updateValue. updateValue keeps the value on the field when editing, saves it locally when
 * offline, or uploads it and reports progress through status.
 */
package obvalin.customview;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import obvalin.activities.EditTaskActivity;
import obvalin.activities.TaskDetailsActivity;
import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Config;
import obvalin.appdata.Constants;
import obvalin.appdata.Dependencies;
import obvalin.appdata.Restring;
import obvalin.database.RealmOperations;
import obvalin.fragment.picker.DatePickerFragment;
import obvalin.fragment.picker.TimePickerFragment;
import obvalin.listener.CustomViewListener;
import obvalin.location.LocationUtils;
import obvalin.model.CustomField;
import obvalin.model.Task;
import obvalin.model.UniversalPojo;
import obvalin.retrofit2.APIError;
import obvalin.retrofit2.CommonResponse;
import obvalin.retrofit2.MultipartParams;
import obvalin.retrofit2.ResponseResolver;
import obvalin.retrofit2.RestClient;
import obvalin.utility.DateUtils;
import obvalin.utility.Log;
import obvalin.utility.Utils;

/**
 * Acts as the field's change listener and receives both picker callbacks, and one instance drives
 * one row. bindField must run before any tap, because the click and picker code reads customField,
 * and only refreshEditability installs the first click listener.
 */
public class CustomFieldCalendarView implements CustomField.Listener, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

    /**
     * Also used as the fragment tag when the pickers are shown.
     */
    private final String tag = CustomFieldCalendarView.class.getSimpleName();
    private CustomField customField;
    /**
     * Null until the first upload from this row. It is UPDATING while a request is in flight and
     * SUCCESSFUL or FAILED when it ends, and it is read through getStatus.
     */
    private Constants.ActionEvent status;
    private Activity activity;
    /**
     * Holds the value as displayed, in the user's format, not the stored yyyy/MM/dd form. A new
     * pick whose display text equals it is not saved, and rejected time picks put it back on
     * screen.
     */
    private String lastValue = "";
    private CustomViewListener listener;
    private Task task;
    private Locale locale;

    private View rootView;
    private TextView tvHintText;
    private TextView tvLabel;
    private TextView requiredView;
    private RelativeLayout rootLayout;
    private ImageView imgLock;
    private ProgressBar vProgress;
    /**
     * Last parsed or picked parts. month is 0-based as in Calendar, so March is 2, and hour uses
     * the 24-hour clock. All five stay 0 until a value is parsed or picked.
     */
    private int year = 0;
    private int month = 0;
    private int day = 0;
    private int hour = 0;
    private int minute = 0;
    /**
     * True only when the listener is an EditTaskActivity; values are then kept on the field
     * without a network call.
     */
    private boolean isEditTask = false;
    private TaskDetailsActivity taskDetailsActivity;
    private EditTaskActivity editTaskActivity;

    /**
     * The listener must also be an Activity, since it is cast to one. When listener is null the
     * cast gives null, and the constructor returns before anything is inflated.
     */
    public CustomFieldCalendarView(CustomViewListener listener) {
        activity = (Activity) listener;
        if (activity == null) {
            return;
        }
        // Pickers are shown through the fragment manager of whichever of these two activities the
        // listener is. With any other listener type, no picker opens.
        if (listener instanceof TaskDetailsActivity) {
            taskDetailsActivity = (TaskDetailsActivity) listener;
        }
        if (listener instanceof EditTaskActivity) {
            editTaskActivity = (EditTaskActivity) listener;
        }
        this.listener = listener;
        if (listener instanceof EditTaskActivity) {
            isEditTask = true;
        }
        // The task is captured once here and used for the visibility, required-state and upload
        // checks.
        task = listener.getCurrentTask();
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = layoutInflater.inflate(R.layout.layout_tkn_custom_field_calendar, null);
        imgLock = rootView.findViewById(R.id.imgLock);
        vProgress = rootView.findViewById(R.id.vProgress);
        rootLayout = rootView.findViewById(R.id.rootCustomFieldCalendar);
        tvLabel = rootView.findViewById(R.id.tvCustomFieldLabel);
        tvHintText = rootView.findViewById(R.id.tvCustomFieldValue);
        requiredView = rootView.findViewById(R.id.tvRequired);
        requiredView.setText(Restring.getTranslatedString(activity, R.string.required));
        tvHintText.setHint(Restring.getTranslatedString(activity, R.string.tap_to_insert_date_text));
        locale = Dependencies.getLocale(activity);
    }

    /**
     * A field that the task reports as not visible on this screen is shown with the lock icon and
     * disabled. Otherwise the row is enabled and gets a fresh click listener. A blank stored value
     * shows "-".
     */
    private void refreshEditability() {
        if (!task.isFieldVisible(customField, activity instanceof EditTaskActivity)) {
            final String value = Utils.valueOrFallback(customField.getFleetDataString(), customField.getDataString());
            if (value.trim()
                    .isEmpty()) {
                tvHintText.setText("-");
            }
            imgLock.setVisibility(View.VISIBLE);
            rootLayout.setEnabled(false);
        } else {
            imgLock.setVisibility(View.GONE);
            rootLayout.setEnabled(true);
            rootLayout.setOnClickListener(createClickListener());
        }
    }

    /**
     * Each call builds a new listener, so the delayed re-enable and every save path install a
     * fresh instance.
     */
    private View.OnClickListener createClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.hideKeyboardForViews(activity, tvLabel);
                // Ignore further taps for a second to avoid opening several pickers
                rootLayout.setOnClickListener(null);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rootLayout.setOnClickListener(createClickListener());
                    }
                }, 1000);
                final DatePickerFragment dateDialog = new DatePickerFragment();
                dateDialog.setListener(CustomFieldCalendarView.this);
                // The task date in milliseconds bounds the plain date types, while the date-time
                // types are bounded by the current clock.
                long currentTime = listener.getCurrentTask()
                        .getDate(activity)
                        .getTime();
                // Data types not listed here, such as Date-Time, open the picker without bounds.
                switch (customField.getDataType()) {
                    case "Date-Past":
                        // The bound is the task date, so the task's own day stays selectable and
                        // later days do not.
                        dateDialog.setMaxDate(currentTime);
                        break;
                    case "Date-Future":
                        dateDialog.setMinDate(currentTime);
                        break;
                    case "Datetime-Past":
                        // Allows up to one minute past now; at 10:00:00 the limit is 10:01:00. The
                        // finer check on the time of day runs later in onTimeSet.
                        dateDialog.setMaxDate(System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(60));
                        break;
                    case "Datetime-Future":
                        dateDialog.setMinDate(System.currentTimeMillis());
                        break;
                    // Pins both bounds to the task date, leaving only that day selectable.
                    case "Date-Today":
                        dateDialog.setMinDate(currentTime);
                        dateDialog.setMaxDate(currentTime);
                        break;
                }
                // The picker is prefilled only when year and day are positive and the 0-based month
                // is not negative. After a reset they are 0, and the picker shows its own default.
                if (year > 0 && month >= 0 && day > 0) {
                    dateDialog.setDay(day);
                    dateDialog.setMonth(month);
                    dateDialog.setYear(year);
                }
                if (listener instanceof TaskDetailsActivity) {
                    dateDialog.show(taskDetailsActivity.getSupportFragmentManager(), tag);
                }
                if (isEditTask) {
                    dateDialog.show(editTaskActivity.getSupportFragmentManager(), tag);
                }
            }
        };
    }

    @Override
    public void onFieldChanged(CustomField customField) {
        // Only swaps the field reference; the row is not redrawn until bindField runs again.
        this.customField = customField;
    }

    /**
     * Opened from onDateSet for date-time types. The chosen time comes back through onTimeSet,
     * which combines it with the year, month and day already stored by onDateSet.
     */
    private void showTimePicker() {
        TimePickerFragment newFragment = new TimePickerFragment();
        newFragment.set24HourFormat(Dependencies.is24HourFormat(activity));
        newFragment.setListener(this);
        // The time picker is prefilled only when a value is held and hour and minute are valid.
        if (!lastValue.isEmpty() && hour >= 0 && minute >= 0) {
            newFragment.setHour(hour);
            newFragment.setMinute(minute);
        }
        if (listener instanceof TaskDetailsActivity) {
            newFragment.show(taskDetailsActivity.getSupportFragmentManager(), tag);
        }
        if (listener instanceof EditTaskActivity) {
            newFragment.show(editTaskActivity.getSupportFragmentManager(), tag);
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        this.year = year;
        this.month = month;
        this.day = dayOfMonth;
        Calendar c = Calendar.getInstance();
        c.set(year, this.month, this.day);
        rootLayout.setEnabled(true);
        final String type = customField.getDataType();
        if (type.equals("Date-Time") || type.equals("Datetime-Past") || type.equals("Datetime-Future")) {
            // The time picker opens only while the date picker's view is still shown.
            if (view.isShown()) {
                showTimePicker();
            }
        } else {
            final String selectedDate = DateUtils.getInstance()
                                                 .format(c.getTime(), "yyyy/MM/dd");
            String showSelectedDate = DateUtils.getInstance()
                                               .formatWithLocale(c.getTime(), Dependencies.getFormattedDate(activity), locale);
            // When Config.sdkVersion is 21 or 22, the display text is replaced by validateDate's
            // result. That result is either an unpadded month/day/year, such as 3/5/2024 for year
            // 2024, month 2, day 5, or the previous lastValue when the pick breaks the type's
            // rule.
            if (Config.sdkVersion == 21 || Config.sdkVersion == 22) {
                showSelectedDate = validateDate();

            }
            tvHintText.setText(showSelectedDate);
            // A pick whose display text matches the current value ends here without saving, and
            // the click listener stays in place.
            if (showSelectedDate.equals(lastValue)) {
                return;
            }
            // Taps stay blocked until the path updateValue takes puts a new click listener back;
            // each of its paths does so.
            rootLayout.setOnClickListener(null);
            updateValue(selectedDate, showSelectedDate);
        }
    }

    /**
     * Checks the picked date against the task date and returns the previous value if it is not allowed.
     */
    private String validateDate() {
        // Each rule compares year, month and day separately, and a pick is refused only when all
        // three comparisons hold. With a task date of 10 March 2024, a Date-Past pick of 15 March
        // 2024 is refused, while 15 April 2023 passes because its year is lower.
        String selectedDate;
        Calendar preTaskTime = Calendar.getInstance();
        preTaskTime.setTime(listener.getCurrentTask()
                .getDate(activity));
        Calendar selectedTime = Calendar.getInstance();
        selectedTime.set(year, month, day);
        selectedDate = (month + 1) + "/" + day + "/" + year;
        switch (customField.getDataType()) {
            case "Date-Past":
                if (year >= preTaskTime.get(Calendar.YEAR) && month >= preTaskTime.get(Calendar.MONTH) && day > preTaskTime.get(Calendar.DAY_OF_MONTH)) {
                    selectedDate = lastValue;
                    Utils.showSnackbarOn(activity, Restring.getTranslatedString(activity, R.string.please_select_past_date), tvLabel, 0);
                }
                break;
            case "Date-Future":
                if (year <= preTaskTime.get(Calendar.YEAR) && month <= preTaskTime.get(Calendar.MONTH) && day < preTaskTime.get(Calendar.DAY_OF_MONTH)) {
                    selectedDate = lastValue;
                    Utils.showSnackbarOn(activity, Restring.getTranslatedString(activity, R.string.please_select_future_date), tvLabel, 0);
                }
                break;
            case "Date-Today":
                // Date-Today accepts only an exact match of all three parts with the task date;
                // anything else restores lastValue and shows a message.
                if (year == preTaskTime.get(Calendar.YEAR) && month == preTaskTime.get(Calendar.MONTH) && day == preTaskTime.get(Calendar.DAY_OF_MONTH)) {

                } else {
                    selectedDate = lastValue;
                    Utils.showSnackbarOn(activity, Restring.getTranslatedString(activity, R.string.please_select_today_date), tvLabel, 0);

                }
                break;
        }
        return selectedDate;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        hour = hourOfDay;
        this.minute = minute;
        Log.logInfo("Hour", "==" + hour);
        Log.logInfo("Hour", "==" + Calendar.getInstance()
                .get(Calendar.HOUR_OF_DAY));
        Log.logInfo("Data type", "==" + customField.getDataType());
        switch (customField.getDataType()) {
            case "Datetime-Past":
                // The refusal applies only when year, month, day and hour are all at or after now.
                // Then a later hour is refused outright, and the current hour is refused only if
                // its minute is past the current one. At 14:20 today, 14:25 and 15:00 are refused,
                // while 14:20 and 13:59 pass.
                if (!(year >= Calendar.getInstance()
                        .get(Calendar.YEAR) && month >= Calendar.getInstance()
                        .get(Calendar.MONTH) && day >= Calendar.getInstance()
                        .get(Calendar.DAY_OF_MONTH) && hour >= Calendar.getInstance()
                        .get(Calendar.HOUR_OF_DAY))) {
                } else {
                    if (hour == Calendar.getInstance()
                            .get(Calendar.HOUR_OF_DAY)) {
                        if (minute > Calendar.getInstance()
                                .get(Calendar.MINUTE)) {
                            tvHintText.setText(lastValue);
                            Utils.showSnackbarOn(activity, Restring.getTranslatedString(activity, R.string.please_select_past_date_time), tvLabel, 0);
                            return;
                        }
                    } else {
                        tvHintText.setText(lastValue);
                        Utils.showSnackbarOn(activity, Restring.getTranslatedString(activity, R.string.please_select_past_date_time), tvLabel, 0);
                        return;
                    }
                }
                break;
            case "Datetime-Future":
                // Mirrors the past case, applying only when all parts are at or before now. An
                // earlier hour is refused, and the current hour only if its minute is before the
                // current one. At 14:20 today, 14:10 and 13:00 are refused, while 14:20 and 15:00
                // pass.
                if (!(year <= Calendar.getInstance()
                        .get(Calendar.YEAR) && month <= Calendar.getInstance()
                        .get(Calendar.MONTH) && day <= Calendar.getInstance()
                        .get(Calendar.DAY_OF_MONTH) && hour <= Calendar.getInstance()
                        .get(Calendar.HOUR_OF_DAY))) {
                } else {
                    if (hour == Calendar.getInstance()
                            .get(Calendar.HOUR_OF_DAY)) {
                        if (minute < Calendar.getInstance()
                                .get(Calendar.MINUTE)) {
                            tvHintText.setText(lastValue);
                            Utils.showSnackbarOn(activity, Restring.getTranslatedString(activity, R.string.please_select_future_date_time), tvLabel, 0);
                            return;
                        }
                    } else {
                        tvHintText.setText(lastValue);
                        Utils.showSnackbarOn(activity, Restring.getTranslatedString(activity, R.string.please_select_future_date_time), tvLabel, 0);
                        return;
                    }
                }
                break;
            // Date-Time puts no limit on the chosen time.
            case "Date-Time":

                break;
        }
        Calendar c = Calendar.getInstance();
        // Storage uses a 12-hour clock with an AM/PM marker. This gives the three-part "date time
        // marker" form that bindField splits on spaces when the field is bound again.
        c.set(year, month, day, hour, minute);
        final String selectedDate = DateUtils.getInstance()
                                             .format(c.getTime(), "yyyy/MM/dd hh:mm aa");
        String showSelectedDate = DateUtils.getInstance()
                                           .formatWithLocale(c.getTime(), Dependencies.getCurrentDateTime(activity), locale);
        tvHintText.setText(showSelectedDate);
        if (showSelectedDate.equals(lastValue)) {
            return;
        }
        rootLayout.setOnClickListener(null);
        updateValue(selectedDate, showSelectedDate);
    }

    /**
     * s is the display text and becomes lastValue once the value is kept. The paths are tried in
     * order: the edit screen keeps the value on the field with no request or Realm write, offline
     * mode hands it to saveValue, and otherwise the value is uploaded.
     */
    private void updateValue(final String selectedDate, final String s) {
        if (isEditTask) {
            customField.setFleetData(selectedDate);
            customField.setNeedsUpdate(false);
            vProgress.setVisibility(View.INVISIBLE);
            lastValue = s;
            rootLayout.setOnClickListener(createClickListener());
        } else if (AppManager.getInstance()
                .isOfflineMode(activity)) {
            saveValue(selectedDate);
        } else {
            vProgress.setVisibility(View.VISIBLE);
            status = Constants.ActionEvent.UPDATING;
            // The request carries the field's labels, the value in its stored form, the task's job
            // number and the device location.
            final MultipartParams params = new MultipartParams.Builder().add("access_token", Dependencies.getAccessToken(activity))
                    .add("custom_field_label", Utils.valueOrFallback(customField.getSubtitle(), customField.getLabel()))
                    .add("data", selectedDate)
                    .add("job_id", task.getJobNumber())
                    .add("lat", LocationUtils.getLatitude(activity))
                    .add("lng", LocationUtils.getLongitude(activity))
                    .add("child_label", customField.getHelpText())
                    .add("item_label", customField.getLabel())
                    .build();
            RestClient.getApiInterface(activity).updateCustomFields(params.getParams()).enqueue(new ResponseResolver<CommonResponse>(activity, false, true) {
                @Override
                public void onSuccess(final CommonResponse commonResponse) {
                    status = Constants.ActionEvent.SUCCESSFUL;
                    customField.setFleetData(selectedDate);
                    customField.setNeedsUpdate(false);
                    vProgress.setVisibility(View.INVISIBLE);
                    rootLayout.setOnClickListener(createClickListener());
                    RealmOperations.updateTaskRecord(activity, task);
                    lastValue = s;
                    requiredView.setVisibility(task.isFieldIncomplete(customField, isEditTask) ? View.VISIBLE : View.GONE);

                }

                @Override
                public void onError(final APIError error) {
                    // An error code that AppManager classes as a network error counts as success,
                    // and the value is kept locally through saveValue. Any other error restores
                    // the old text and sets FAILED. Both branches re-enable taps and hide the
                    // progress bar.
                    if (AppManager.getInstance().isNetworkErrorCode(activity, error.getStatusCode())) {
                        status = Constants.ActionEvent.SUCCESSFUL;
                        saveValue(selectedDate);
                    } else {
                        status = Constants.ActionEvent.FAILED;
                        tvHintText.setText(lastValue);
                    }
                    rootLayout.setOnClickListener(createClickListener());
                    vProgress.setVisibility(View.INVISIBLE);
                    // The server's message is shown only when the error body parses to a
                    // UniversalPojo that reports itself active.
                    final UniversalPojo universalPojo = error.parseData(UniversalPojo.class);
                    if (universalPojo != null && activity != null && universalPojo.isActive()) {
                        listener.onMessageShown(error.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Keeps the value on the field and in the local task store without a request, and sets the
     * placeholder to the current time in yyyy-MM-dd HH:mm:ss form.
     */
    private void saveValue(final String selectedDate) {
        customField.setFleetData(selectedDate);
        customField.setNeedsUpdate(false);
        customField.setEditable(true);
        customField.setPlaceholder(DateUtils.getInstance().formatCurrentDate("yyyy-MM-dd HH:mm:ss"));
        rootLayout.setOnClickListener(createClickListener());
        requiredView.setVisibility(task.isFieldIncomplete(customField, isEditTask) ? View.VISIBLE : View.GONE);
        RealmOperations.updateTask(activity, task);
    }

    /**
     * Reads the stored value and turns it into the picker parts and the display text, then sets
     * the label, the required marker and editability. A null, empty or "Invalid date" value leaves
     * the row blank.
     */
    public View bindField(CustomField customField) {
        this.customField = customField;
        this.customField.setListener(this);
        Calendar c = Calendar.getInstance();
        boolean dateTime = false;
        final String type = this.customField.getDataType();
        // These three types store a time as well and are parsed from the date-time form.
        if (type.equals("Date-Time") || type.equals("Datetime-Future") || type.equals("Datetime-Past")) {
            dateTime = true;
        }
        tvLabel.setText(customField.getDisplayLabel(activity));
        final String value = Utils.valueOrFallback(this.customField.getFleetDataString(), this.customField.getDataString());
        requiredView.setVisibility(task.isFieldIncomplete(this.customField, isEditTask) ? View.VISIBLE : View.GONE);

        if (value == null || value.isEmpty() || value.equalsIgnoreCase("Invalid date")) {
            lastValue = "";
        } else {
            lastValue = value;
        }
        if (!lastValue.isEmpty()) {
            // Stored value is "date hh:mm aa" for date-time fields, otherwise just the date
            try {
                if (dateTime) {
                    String[] time = lastValue.split(" ");
                    String[] hrMin = time[1].split(":");
                    time[1] = time[1] + " " + time[2];
                    final String[] newTime = DateUtils.getInstance()
                            .convertFormat(time[1], "hh:mm aa", "HH:mm")
                            .split(":");
                    String[] date;
                    // The separator is chosen by looking for a slash anywhere in the value, so
                    // dates in both the yyyy/MM/dd and yyyy-MM-dd forms parse. The date is read
                    // year first.
                    if (lastValue.contains("/")) {
                        date = time[0].split("/");
                    } else {
                        date = time[0].split("-");
                    }
                    year = Utils.parseIntOrMinusOne(date[0]);
                    // Stored months are 1-based, so 03 becomes 2 for Calendar.
                    month = Utils.parseIntOrMinusOne(date[1]) - 1;
                    day = Utils.parseIntOrMinusOne(date[2]);
                    // hour and minute keep the 24-hour figures for prefilling the time picker, as
                    // the calendar does. "2024/03/05 02:30 PM" gives hour 14, minute 30.
                    hour = Utils.parseIntOrMinusOne(newTime[0]);
                    minute = Utils.parseIntOrMinusOne(newTime[1]);
                    c.set(year,
                            month,
                            day,
                            Utils.parseIntOrMinusOne(newTime[0]),
                            Utils.parseIntOrMinusOne(newTime[1])
                    );
                    // lastValue is replaced by the display form, so later equality checks compare
                    // display text with display text.
                    lastValue = DateUtils.getInstance().formatWithLocale(c.getTime(), Dependencies.getCurrentDateTime(activity), locale);
                } else {
                    // Date-only values carry no time, so hour and minute keep whatever they held
                    // before.
                    final String[] date = lastValue.split(lastValue.contains("/") ? "/" : "-");
                    year = Utils.parseIntOrMinusOne(date[0]);
                    month = Utils.parseIntOrMinusOne(date[1]) - 1;
                    day = Utils.parseIntOrMinusOne(date[2]);
                    c.set(year, month, day);
                    lastValue = DateUtils.getInstance().formatWithLocale(c.getTime(), Dependencies.getFormattedDate(activity), locale);
                }
            } catch (Exception e) {
                lastValue = "";
                year = 0;
                month = 0;
                day = 0;
                hour = 0;
                minute = 0;
            }
        }

        // Editability is set once lastValue is known, and the display text is written last.
        refreshEditability();
        tvHintText.setText(lastValue);
        return rootView;
    }

    @Override
    public Constants.ActionEvent getStatus() {
        return status;
    }

    @Override
    public Object getView() {
        return this;
    }
}
