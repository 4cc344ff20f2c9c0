/*
 * Shows a dialog where the user picks which of the seven days after a start date should repeat an
 * availability slot, and whether the repeat runs once within the next seven days or every week.
 * The Builder stores the activity, listener and start date, and build() inflates the layout,
 * labels the seven day views and wires their clicks. Each day click flips that day's tag between
 * selected and unselected and rebuilds the summary text. Changing the radio group also rebuilds
 * the summary and shows or hides the date labels. Done dismisses the dialog and hands the summary,
 * a weekly flag and the selected dates to the listener in a Bundle.
 */
package obvalin.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.content.ContextCompat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Restring;
import obvalin.utility.Log;
import obvalin.utility.Utils;

public class RepeatAvailabilityDialog implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private static final String TAG = RepeatAvailabilityDialog.class.getSimpleName();
    // Tag values stored on each day view to mark it as selected or not
    private final int selectedValue = 1;
    private final int unselectedValue = 0;
    /**
     * The seven day views stand for start date plus 1 through plus 7, in that order.
     * collectRepeatDates and updateSummary rely on this order to work out each view's date from
     * its position in the argument list.
     */
    private View day1View, day2View, day3View, day4View, day5View, day6View, day7View;
    private Activity activity;
    private Dialog dialog;
    private Listener listener;
    private int callbackId;
    private String emptyText;
    private String confirmText;
    private String positiveText;
    private String negativeText;
    /**
     * Set by Builder.setStartDate and read by bindDayLabels during build, so it must be set before
     * build(). Otherwise Calendar.setTime throws, and buildDialog's catch stops the setup at that
     * point.
     */
    private Date startDate;
    private AppCompatRadioButton sevenDaysRadio, foreverRadio;
    private TextView repeatDaysText;
    private LinearLayout repeatDaysLayout;
    private RadioGroup frequencyGroup;

    public RepeatAvailabilityDialog() {
    }

    /**
     * Called from updateSummary, so the frequency choices can only be changed while at least one
     * day is selected.
     */
    private void setButtonsEnabled(boolean isEnable) {
        sevenDaysRadio.setEnabled(isEnable);
        foreverRadio.setEnabled(isEnable);
    }

    /**
     * Returns one "yyyy-MM-dd HH:mm:ss" string per selected view, keeping the time of day of
     * startDate. daysForward rises for every view, selected or not, so when only the third view is
     * selected the result holds startDate plus 3 days.
     */
    private ArrayList<String> collectRepeatDates(View... views) {
        ArrayList<String> dates = new ArrayList<>();

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startDate);

        // Fixing the locale keeps the output the same whatever the device locale is.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

        int daysForward = 1;
        for (View view : views) {
            if (((int) view.getTag()) == selectedValue) {
                // The calendar is reset to startDate each time, so the offset counts from the
                // start and is not added on top of the previous selected day.
                calendar.setTime(startDate);
                calendar.add(Calendar.DAY_OF_MONTH, daysForward);

                String formattedDate = simpleDateFormat.format(calendar.getTime());
                dates.add(formattedDate);
            }

            daysForward++;
        }

        return dates;
    }

    /**
     * Any exception during setup is printed and logged rather than thrown. The method returns this
     * either way, so it can end the Builder chain.
     */
    private RepeatAvailabilityDialog buildDialog() {
        try {
            dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
            dialog.setContentView(R.layout.dialog_tkn_repeat_availablity);
            final Window window = dialog.getWindow();
            // dimAmount only takes effect together with FLAG_DIM_BEHIND, which is added below; 0.6
            // darkens the screen behind the dialog by 60%.
            window.getAttributes().dimAmount = 0.6f;
            window.getAttributes().windowAnimations = R.style.CustomDialogStyle;
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            TextView tvTitle = ((TextView) dialog.findViewById(R.id.tvTitle));
            LinearLayout llClose = ((LinearLayout) dialog.findViewById(R.id.llClose));
            Button btnDone = ((Button) dialog.findViewById(R.id.btnDone));
            tvTitle.setText(Restring.getTranslatedString(activity, R.string.repeat_on_text));
            btnDone.setText(Restring.getTranslatedString(activity, R.string.done_text));

            // Must run before any day can be clicked. It sets each day view's tag to the
            // unselected value, and the click and summary code cast that tag to int.
            initDayViews();

            ((TextView) dialog.findViewById(R.id.tvFrequency)).setText(Restring.getTranslatedString(activity, R.string.frequency));
            frequencyGroup = ((RadioGroup) dialog.findViewById(R.id.radioGroup));
            // Each frequency change re-runs updateSummary, which also reads the radio buttons and
            // summary views assigned just below.
            frequencyGroup.setOnCheckedChangeListener(this);
            sevenDaysRadio = ((AppCompatRadioButton) dialog.findViewById(R.id.rb7Days));
            foreverRadio = ((AppCompatRadioButton) dialog.findViewById(R.id.rbForever));
            repeatDaysText = ((TextView) dialog.findViewById(R.id.tvDays));

            repeatDaysLayout = ((LinearLayout) dialog.findViewById(R.id.llRepeatDays));

            sevenDaysRadio.setText(Restring.getTranslatedString(activity, R.string.within_next_7_days));
            foreverRadio.setText(Restring.getTranslatedString(activity, R.string.forever));

            btnDone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses first; the day views' tags and the summary text stay readable
                    // after dismissal for building the result.
                    dialog.dismiss();

                    AppManager.getInstance().logAnalyticsEvent("sched_repeat_on_done");
                    Bundle bundle = new Bundle();
                    bundle.putString("repeat_availability_text", repeatDaysText.getText().toString());
                    // 1 means the forever radio is checked. 0 covers the seven-day option and also
                    // the case where no radio is checked.
                    bundle.putInt("every_week_status", foreverRadio.isChecked() ? 1 : 0);
                    // Dates are listed in day order; with the second and fifth views selected, the
                    // list holds startDate plus 2 days, then startDate plus 5 days.
                    bundle.putStringArrayList("repeat_json", collectRepeatDates(day1View, day2View, day3View, day4View, day5View, day6View, day7View));

                    // The listener is either the activity, when it implements Listener, or the one
                    // passed to setListener.
                    if (listener != null) {
                        listener.onRepeatResult(callbackId, bundle);
                    }
                }
            });

            llClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppManager.getInstance().logAnalyticsEvent("sched_repeat_on_cross");
                    dialog.dismiss();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            Log.logDebug(TAG, "OPTIONS DIALOG: " + e.getMessage());
        }
        return this;
    }

    /**
     * Shows or hides the tvDate child of every given view together.
     */
    private void setDateLabelsVisible(boolean isVisible, View... views) {
        for (View view : views) {
            ((TextView) view.findViewById(R.id.tvDate)).setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    private void initDayViews() {
        day1View = dialog.findViewById(R.id.vDay1);
        day2View = dialog.findViewById(R.id.vDay2);
        day3View = dialog.findViewById(R.id.vDay3);
        day4View = dialog.findViewById(R.id.vDay4);
        day5View = dialog.findViewById(R.id.vDay5);
        day6View = dialog.findViewById(R.id.vDay6);
        day7View = dialog.findViewById(R.id.vDay7);

        Utils.setOnClickListeners(this, day1View, day2View, day3View, day4View, day5View, day6View, day7View);
        bindDayLabels(day1View, day2View, day3View, day4View, day5View, day6View, day7View);
    }

    /**
     * Starts at startDate and advances the calendar one day before labelling each view, so the
     * first view shows the day after startDate. For a Monday start the views read TUE through MON.
     * Every view also starts unselected.
     */
    private void bindDayLabels(View... views) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startDate);

        // Day and month names use the device's default locale; the day name is upper-cased for the
        // label but not in the summary.
        SimpleDateFormat dayFormat = new SimpleDateFormat("EEE");
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd");
        String dayString;
        String dateString;
        for (View view : views) {
            TextView dayLabel = ((TextView) view.findViewById(R.id.tvDay));
            TextView dateLabel = ((TextView) view.findViewById(R.id.tvDate));

            calendar.add(Calendar.DAY_OF_MONTH, 1);
            dayString = dayFormat.format(calendar.getTime()).toUpperCase();
            dateString = dateFormat.format(calendar.getTime());

            dayLabel.setText(dayString);
            dateLabel.setText(dateString);

            view.setTag(unselectedValue);
        }
    }

    /**
     * Rebuilds the summary line from the current tags and radio choice. It writes the lead-in
     * text, then each selected day's short name followed by ", ", then either "till" with
     * startDate plus 7 days or the every-week text. With Tue and Thu selected and the seven-day
     * radio checked, it reads lead-in, "Tue, Thu, ", then till and the date a week after the
     * start. If no radio is checked, no suffix is added.
     */
    private void updateSummary(View... views) {
        StringBuilder summaryBuilder = new StringBuilder();

        summaryBuilder.append(Restring.getTranslatedString(activity, R.string.repeat_this_day_on) + " ");

        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat dayFormat = new SimpleDateFormat("EEE");
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd");

        int daysForward = 1;
        boolean isAnyDaySelected = false;

        for (View view : views) {
            if (((int) view.getTag()) == selectedValue) {
                calendar.setTime(startDate);
                calendar.add(Calendar.DAY_OF_MONTH, daysForward);

                String day = dayFormat.format(calendar.getTime());
                summaryBuilder.append(day + ", ");

                isAnyDaySelected = true;
            }

            daysForward++;
        }

        calendar.setTime(startDate);
        int checkedRadioId = frequencyGroup.getCheckedRadioButtonId();

        if (checkedRadioId == R.id.rb7Days) {
            // startDate plus 7 is the date of the seventh day view, the last day the seven-day
            // option covers.
            calendar.add(Calendar.DATE, 7);
            String date = dateFormat.format(calendar.getTime());
            summaryBuilder.append(Restring.getTranslatedString(activity, R.string.till) + " " + date);
        } else if (checkedRadioId == R.id.rbForever) {
            summaryBuilder.append(Restring.getTranslatedString(activity, R.string.every_week));
        }

        // With no day selected, the summary row is hidden and both radios are disabled.
        repeatDaysLayout.setVisibility(isAnyDaySelected ? View.VISIBLE : View.GONE);
        setButtonsEnabled(isAnyDaySelected);
        repeatDaysText.setText(summaryBuilder.toString());
    }

    /**
     * Does nothing if no activity was given or no dialog was created; exceptions from showing are
     * printed, not thrown.
     */
    public void show() {
        try {
            if (activity != null && dialog != null)
                dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Runs on every change, so switching between the two options rewrites the till or
        // every-week suffix.
        updateSummary(day1View, day2View, day3View, day4View, day5View, day6View, day7View);
        // Date labels are shown only for the seven-day option; for forever or any other id they
        // are GONE.
        setDateLabelsVisible(checkedId == R.id.rb7Days, day1View, day2View, day3View, day4View, day5View, day6View, day7View);

        AppManager.getInstance().logAnalyticsEvent(checkedId == R.id.rb7Days ? "sched_repeat_on_once" : "sched_repeat_on_forever");
    }

    /**
     * Handles clicks on the seven day views, which are the only views registered with this
     * listener.
     */
    @Override
    public void onClick(View clickedDay) {
        TextView dayLabel = ((TextView) clickedDay.findViewById(R.id.tvDay));
        TextView dateLabel = ((TextView) clickedDay.findViewById(R.id.tvDate));
        RelativeLayout ringLayout = ((RelativeLayout) clickedDay.findViewById(R.id.rlDay));

        // The colours and background are picked from the old tag. A day that was selected gets the
        // stroke colour and plain oval, and an unselected one gets the accent colour and the
        // selected oval. The tag flip must come after these lines, or the look would invert.
        dayLabel.setTextColor(ContextCompat.getColor(activity, (int) clickedDay.getTag() == selectedValue ? R.color.repeat_day_stroke_color : R.color.accent));
        dateLabel.setTextColor(ContextCompat.getColor(activity, (int) clickedDay.getTag() == selectedValue ? R.color.repeat_day_stroke_color : R.color.accent));
        ringLayout.setBackgroundResource((int) clickedDay.getTag() == selectedValue ? R.drawable.repeat_day_oval : R.drawable.repeat_day_oval_selected);
        clickedDay.setTag(((int) clickedDay.getTag()) == selectedValue ? unselectedValue : selectedValue);

        updateSummary(day1View, day2View, day3View, day4View, day5View, day6View, day7View);

        AppManager.getInstance().logAnalyticsEvent("sched_repeat_on_day_click");
    }

    public interface Listener {
        void onRepeatResult(int callbackId, Bundle bundle);
    }

    /**
     * The constructor stores the activity and uses it as the default listener when it implements
     * Listener; setListener replaces that. Call setStartDate before build().
     */
    public static class Builder {
        private RepeatAvailabilityDialog dialog;

        public Builder(Activity activity) {
            dialog = new RepeatAvailabilityDialog();
            dialog.activity = activity;
            if (activity instanceof Listener)
                dialog.listener = (Listener) activity;
        }

        /**
         * Fills the text fields with translated fallback strings, then inflates the dialog and
         * returns it.
         */
        public RepeatAvailabilityDialog build() {
            dialog.emptyText = Utils.valueOrFallback(dialog.emptyText, Restring.getTranslatedString(dialog.activity, R.string.empty));
            dialog.confirmText = Utils.valueOrFallback(dialog.confirmText, Restring.getTranslatedString(dialog.activity, R.string.are_you_sure_text));
            dialog.positiveText = Utils.valueOrFallback(dialog.positiveText, Restring.getTranslatedString(dialog.activity, R.string.yes_text));
            dialog.negativeText = Utils.valueOrFallback(dialog.negativeText, Restring.getTranslatedString(dialog.activity, R.string.no_text));
            return dialog.buildDialog();
        }

        /**
         * The trailing 'Z' is matched as a literal, so the time is read in the device's default
         * time zone. On a parse error the exception is printed and startDate keeps its previous
         * value.
         */
        public Builder setStartDate(String date) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            try {
                dialog.startDate = simpleDateFormat.parse(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return this;
        }

        public Builder setListener(Listener listener) {
            dialog.listener = listener;
            return this;
        }
    }
}
