/*
 * Builds one input row for a CustomField, picks its keyboard type and icon from the field's data
 * type, and writes every text change back into that field. Date-typed fields cannot be typed into.
 * A tap opens a date picker, and onDateSet either writes the formatted date or, for date-time
 * types, opens a time picker whose onTimeSet checks the chosen time against now before writing
 * text. Barcode fields pass taps to the hosting VerificationActivity. The year, month, day, hour
 * and minute fields remember earlier picks so that reopened pickers start there. bind must run
 * before any listener fires, because it sets customField.
 */
package obvalin.customview;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Locale;

import obvalin.activities.VerificationActivity;
import obvalin.agent.sdk.R;
import obvalin.appdata.Constants;
import obvalin.appdata.Dependencies;
import obvalin.appdata.Restring;
import obvalin.fragment.picker.DatePickerFragment;
import obvalin.fragment.picker.TimePickerFragment;
import obvalin.model.CustomField;
import obvalin.plugin.MaterialEditText;
import obvalin.utility.DateUtils;
import obvalin.utility.Log;
import obvalin.utility.Utils;

/**
 * One instance serves one bound field, and the same object is the text watcher, the picker
 * callback, and the click and focus listener for its inflated row.
 */
public class SignupTemplateTextView implements TextWatcher,
        DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener, View.OnClickListener,
        View.OnFocusChangeListener, CustomField.Listener {
    /**
     * Used as the log tag and as the fragment tag for both pickers.
     */
    private final String tag = getClass().getSimpleName();
    private View view;
    private MaterialEditText editText;
    private VerificationActivity activity;
    /**
     * Zero means no date has been picked yet. The preset check in the click listener tests year >
     * 0 because month 0 is a valid January.
     */
    private int year = 0;
    private int month = 0;
    private int day = 0;
    /**
     * Minus one means no time has been picked yet; showTimePicker only presets when both hour and
     * minute are non-negative.
     */
    private int hour = -1;
    private int minute = -1;
    private String fieldType;
    /**
     * Holds the last date-time text that onTimeSet accepted. It stays null until then, so a
     * rejected first pick leaves the current text as it is.
     */
    private String lastDateText;
    private ImageView iconView;
    private Locale locale;
    private CustomField customField;

    public SignupTemplateTextView(Activity activity) {
        // The activity passed in must be a VerificationActivity, or this cast throws
        // ClassCastException.
        this.activity = (VerificationActivity) activity;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the caller attaches the view that bind returns.
        this.view = inflater.inflate(R.layout.tkn_signup_template_text_item, null);
        editText = (MaterialEditText) view.findViewById(R.id.etCustomFieldValue);
        iconView = (ImageView) view.findViewById(R.id.vCustomFieldsIcon);
        // Used only to format the date text in onDateSet and onTimeSet.
        this.locale = Dependencies.getLocale(activity);
    }

    /**
     * Turns touch focus back on, because Barcode and read-only fields switch it off in bind and
     * onFocusChange switches it off on blur.
     */
    public void requestEditFocus() {
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        editText.setSelected(true);
    }

    public View bind(CustomField customField) {
        this.customField = customField;
        this.customField.setListener(this);
        // Any fieldType the switch below does not name keeps the layout's default input type and
        // icon.
        fieldType = Utils.valueOrDefault(this.customField.getDataType(), "", "text");

        // required
        SpannableStringBuilder spBuilder = new SpannableStringBuilder();
        spBuilder.append(customField.getDisplayLabel(activity));
        if (this.customField.isRequired()) {

            // The asterisk goes after the label and only that one character is red; for the label
            // "Name" the span covers 4 to 5. Exclusive-exclusive bounds keep text added later at
            // either edge uncoloured.
            int startLen = spBuilder.length();
            spBuilder.append("*");
            int endLen = spBuilder.length();
            spBuilder.setSpan(
                    new ForegroundColorSpan(Color.RED),
                    startLen,
                    endLen,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            );

        }

        // Applying required to hint and floating label
        editText.setHint(spBuilder);
        editText.setFloatingLabelText(spBuilder);

        Utils.moveCursorToEnd(editText);

        Utils.attachErrorClearingAll(editText);

        // Pre-Filling data
        editText.setText(Utils.valueOrFallback(Utils.valueOrFallback(this.customField.getFleetDataString(), this.customField.getDataString()), this.customField.getUpdatedValue()));

        // Adding type
        switch (fieldType) {
            // Each case sets the keyboard type and icon. The seven date cases set no input type
            // and instead make the field non-focusable and open a picker on click.
            case "Email":
                editText.setInputType(InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                iconView.setBackgroundResource(R.drawable.custom_field_email_icon);
                break;

            case "Telephone":
                editText.setInputType(InputType.TYPE_CLASS_PHONE);
                iconView.setBackgroundResource(R.drawable.custom_field_call_icon);
                break;

            case "Number":
                editText.setInputType(InputType.TYPE_CLASS_NUMBER
                        | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                iconView.setBackgroundResource(R.drawable.custom_field_display_number);
                break;

            case "Date":
            case "Datetime-Future":
            case "Datetime-Past":
            case "Date-Future":
            case "Date-Past":
            case "Date-Today":
            case "Date-Time":
                iconView.setBackgroundResource(R.drawable.custom_field_date_time);
                // With focus turned off the keyboard never opens, so the date picker is the only
                // way to enter text.
                editText.setFocusable(false);
                editText.setFocusableInTouchMode(false);
                editText.setClickable(true);
                editText.setOnClickListener(createDateClickListener());
                break;

            case "URL":
                editText.setInputType(InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_URI);
                iconView.setBackgroundResource(R.drawable.custom_field_url_icon);
                break;

            case "Barcode":
                iconView.setBackgroundResource(R.drawable.scanner);
                // With touch focus off, a tap arrives as a click in onClick and opens the barcode
                // options.
                editText.setFocusableInTouchMode(false);
                editText.setOnFocusChangeListener(this);
                editText.setOnClickListener(this);
                break;
        }

        // From here on, every setText runs onTextChanged and marks the field for update.
        // Read-only fields get no watcher, so their value is not marked for update.
        if (!this.customField.isReadOnly()) {
            editText.addTextChangedListener(this);
        }

        //when custom field is read only
        if (this.customField.isReadOnly()) {
            // Removing the click listener means neither the date picker nor the barcode options
            // open for a locked field.
            editText.setFocusableInTouchMode(false);
            editText.setOnFocusChangeListener(this);
            editText.setOnClickListener(null);
            iconView.setBackgroundResource(R.drawable.ic_icon_lock_field);
            // No watcher is attached on this path, so setting the value again leaves needsUpdate
            // as it was.
            editText.setText(Utils.valueOrFallback(Utils.valueOrFallback(this.customField.getFleetDataString(), this.customField.getDataString()), this.customField.getUpdatedValue()));
        }

        // Each bind call on an editable field adds this watcher again, so a second call on the
        // same instance would run onTextChanged twice per edit.
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.etCustomFieldValue) {
            // Stores request code 525 and this field on the activity before it shows the barcode
            // options.
            activity.setRequestCode(525);
            activity.setSignupTemplatePosition(customField);
            activity.showBarcodeOptions(Restring.getTranslatedString(activity, R.string.add_barcode));
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear,
                          int dayOfMonth) {
        // DatePicker months are 0-based and so are Calendar months, so the value is stored and
        // passed on unchanged: year Y, month 2, day 5 prints as Y/03/05.
        final Calendar calendar = Calendar.getInstance();
        this.year = year;
        this.month = monthOfYear;
        this.day = dayOfMonth;

        editText.setEnabled(true);
        String dataType = customField.getDataType();
        // Date-time types write no text here; the text comes from onTimeSet. The time picker opens
        // only while the date picker's view is still shown.
        if (dataType.equals("Date-Time") || dataType.equals("Datetime-Past") || dataType.equals("Datetime-Future")) {
            if (view.isShown()) {
                showTimePicker();
            }
        } else {
            // The calendar keeps the current time of day, but the pattern prints only the date.
            calendar.set(this.year, this.month, this.day);
            String currentDate = DateUtils.getInstance().formatDateWithLocale(calendar.getTime(), "yyyy/MM/dd", locale);
            editText.setText(currentDate);
        }

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after every change, including programmatic setText from the pickers, and stamps the
        // field with the current time.
        customField.setPlaceholder(DateUtils.getInstance().getCurrentDateTime("yyyy-MM-dd HH:mm:ss"));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        String enteredText = s.toString();

        // Every change, typed or set in code, marks the field for update and writes the same text
        // to both the fleet data and the updated value.
        customField.setNeedsUpdate(true);
        customField.setFleetData(enteredText);
        customField.setUpdatedValue(enteredText);

        Log.logDebug(tag, "Custom Field: " + customField.getLabel() + ": " + enteredText);

    }

    @Override
    public void onFieldChanged(CustomField customField) {
        // Later writes from the watcher and the pickers go to the object passed here, not to the
        // one given to bind.
        this.customField = customField;
    }

    @Override
    public Constants.ActionEvent getStatus() {
        return null;
    }

    @Override
    public Object getView() {
        // Returns this wrapper object, not the inflated Android view.
        return SignupTemplateTextView.this;
    }

    private void showTimePicker() {
        TimePickerFragment timePicker = new TimePickerFragment();
        timePicker.setIs24HourFormat(Dependencies.is24HourFormat(activity));
        timePicker.setListener(SignupTemplateTextView.this);
        // The earlier time is preset only once a time has been picked. Otherwise the
        // picker keeps its own default.
        if (hour >= 0 && minute >= 0) {
            timePicker.setHour(hour);
            timePicker.setMinute(minute);
        }
        timePicker.show(activity.getSupportFragmentManager(), tag);
    }

    @Override
    public void onTimeSet(TimePicker view, int hour, int min) {
        // Stored before the checks below, so even a rejected time presets the picker the next time
        // it opens.
        this.hour = hour;
        this.minute = min;
        Log.logInfo("Hour", "==" + hour);
        Log.logInfo("Hour", "==" + Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
        Log.logInfo("Data type", "==" + customField.getDataType());

        // Reject a chosen time that is not on the allowed side of the current time
        switch (customField.getDataType()) {
            case "Datetime-Future":
                boolean selectedHourIsCurrent1 = ((this.year <= Calendar.getInstance().get(Calendar.YEAR))
                        && (this.month <= Calendar.getInstance().get(Calendar.MONTH))
                        && (this.day <= Calendar.getInstance().get(Calendar.DATE))
                        && (hour <= Calendar.getInstance().get(Calendar.HOUR_OF_DAY)));
                // When the picked hour equals the current hour, the minutes decide. At 14:30,
                // 14:20 is rejected because 20 is less than 30, while 14:40 is accepted.
                boolean selectedMinIsCurrent1 = (hour == Calendar.getInstance().get(Calendar.HOUR_OF_DAY)) ? ((selectedHourIsCurrent1 && (min < Calendar.getInstance().get(Calendar.MINUTE)))) : selectedHourIsCurrent1;
                // A rejected time puts back the last accepted text, if a time has been accepted.
                // It returns before the text is replaced.
                if (selectedMinIsCurrent1) {
                    if (lastDateText != null) {
                        editText.setText(lastDateText);
                    }
                    Utils.showSnackbarOn(activity, Restring.getTranslatedString(activity, R.string.please_select_future_date_time), editText, 0);
                    return;
                }
                break;
            case "Datetime-Past":
                // This mirrors the future case with reversed comparisons. If today is the picked
                // date and it is now 14:30, then 15:10 is rejected and 14:10 is accepted.
                boolean selectedHourIsCurrent = ((this.year >= Calendar.getInstance().get(Calendar.YEAR))
                        && (this.month >= Calendar.getInstance().get(Calendar.MONTH))
                        && (this.day >= Calendar.getInstance().get(Calendar.DATE))
                        && (hour >= Calendar.getInstance().get(Calendar.HOUR_OF_DAY)));
                boolean selectedMinIsCurrent = (hour == Calendar.getInstance().get(Calendar.HOUR_OF_DAY)) ? ((selectedHourIsCurrent && (min > Calendar.getInstance().get(Calendar.MINUTE)))) : selectedHourIsCurrent;
                if (selectedMinIsCurrent) {
                    if (lastDateText != null) {
                        editText.setText(lastDateText);
                    }
                    Utils.showSnackbarOn(activity, Restring.getTranslatedString(activity, R.string.please_select_past_date_time), editText, 0);
                    return;
                }
                break;
        }
        Calendar calendar = Calendar.getInstance();
        // The hour is in 24-hour form and the pattern prints a 12-hour clock with a marker, so
        // hour 14 and minute 5 give 02:05 plus the PM marker in English.
        calendar.set(this.year, this.month, this.day, hour, min);
        String currentDate = DateUtils.getInstance().formatDateWithLocale(calendar.getTime(), "yyyy/MM/dd hh:mm aa", locale);
        DateUtils.getInstance().formatDate(calendar.getTime(), "yyyy/MM/dd");
        editText.setText(currentDate);
        // Updated only after a time passes the checks, so a later rejection puts back this text.
        lastDateText = currentDate;

    }

    /**
     * Each click removes the listener and installs a new one after 1000 ms on the UI thread's
     * Handler, so several taps within a second open only one picker.
     */
    private View.OnClickListener createDateClickListener() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Utils.hideKeyboardForViews(activity,
                        editText);
                editText.setOnClickListener(null);
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        editText.setOnClickListener(createDateClickListener());
                    }
                }, 1000);
                DatePickerFragment datePickerFragment = new DatePickerFragment();
                datePickerFragment.setListener(SignupTemplateTextView.this);
                long currentTime = System.currentTimeMillis();

                // Date-Today sets both bounds to now, so only today can be picked. Both past types
                // allow up to 60000 ms past now. Date and Date-Time set no bounds.
                switch (customField.getDataType()) {
                    case "Date-Today":
                        datePickerFragment.setMinDate(currentTime);
                        datePickerFragment.setMaxDate(currentTime);
                        break;
                    case "Date-Past":

                        datePickerFragment.setMaxDate(currentTime + 60000);
                        break;
                    case "Date-Future":

                        datePickerFragment.setMinDate(currentTime);
                        break;
                    case "Datetime-Past":

                        datePickerFragment.setMaxDate(currentTime + 60000);
                        break;

                    case "Datetime-Future":
                        datePickerFragment.setMinDate(System.currentTimeMillis());
                        break;

                    default:
                        break;
                }
                // The previous date is preset only once a date has been picked.
                if (year > 0) {
                    datePickerFragment.setDay(day);
                    datePickerFragment.setMonth(month);
                    datePickerFragment.setYear(year);
                }
                datePickerFragment.show(activity.getSupportFragmentManager(), tag);
            }
        };
    }

    /**
     * On an editable field this goes through the watcher, so the text is also marked for update.
     */
    public void setDisplayText(String stringToSetInField) {
        editText.setText(stringToSetInField);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // On blur, touch focus is switched off again, which undoes requestEditFocus until the next
        // call.
        if (!hasFocus) {
            editText.setFocusableInTouchMode(false);
        }
    }
}
