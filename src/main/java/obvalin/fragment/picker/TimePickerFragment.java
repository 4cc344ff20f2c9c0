/*
 * Keeps the initial hour, minute and clock style for a time dialog and turns them into a
 * TimePickerDialog when the fragment shows it; the three format setters all end in the same flag.
 */
package obvalin.fragment.picker;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

public class TimePickerFragment extends DialogFragment {

    private TimePickerDialog.OnTimeSetListener listener;
    private int hour;
    private int minute;
    private boolean is24Hour;

    /**
     * Defaults to the current time, with the hour on the 0 to 23 scale; the 24-hour flag starts
     * false.
     */
    public TimePickerFragment() {
        final Calendar c = Calendar.getInstance();
        hour = c.get(Calendar.HOUR_OF_DAY);
        minute = c.get(Calendar.MINUTE);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new TimePickerDialog(getActivity(), listener, hour, minute,
                is24Hour);
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public void setListener(TimePickerDialog.OnTimeSetListener listener) {
        this.listener = listener;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public void setIs24HourView(boolean format) {
        this.is24Hour = format;
    }

    public void setIs24HourFormat(boolean format) {
        setIs24HourView(format);
    }

    public void set24HourFormat(boolean format) {
        setIs24HourView(format);
    }

    /**
     * A time pattern with 'H' (for example "HH:mm") shows the 24-hour clock.
     */
    public void setTimeFormat(String timeFormat) {
        // For example "HH:mm" gives true, while "hh:mm a" and null give false; the check is
        // case-sensitive.
        setIs24HourView(timeFormat != null && timeFormat.contains("H"));
    }
}
