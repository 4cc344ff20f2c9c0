/*
 * Holds the initial date and optional limits for a date dialog, then builds a DatePickerDialog
 * from them when the fragment shows it. Setters only change fields, so they must run before
 * onCreateDialog reads them; the chosen date is passed to the listener.
 */
package obvalin.fragment.picker;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment {

    private DatePickerDialog.OnDateSetListener listener;
    private int year;
    private int month;
    private int day;
    private long minDate;
    private long maxDate;

    /**
     * Defaults to today; Calendar.MONTH is zero-based, the same scale DatePickerDialog and
     * setMonth use, so January is 0.
     */
    public DatePickerFragment() {
        final Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), listener, year, month, day);
        // A limit of 0 or below counts as unset; set limits are epoch milliseconds.
        if (minDate > 0)
            dialog.getDatePicker().setMinDate(minDate);
        if (maxDate > 0)
            dialog.getDatePicker().setMaxDate(maxDate);
        return dialog;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setListener(DatePickerDialog.OnDateSetListener listener) {
        this.listener = listener;
    }

    public void setMaxDate(long maxDate) {
        this.maxDate = maxDate;
    }

    public void setMinDate(long minDate) {
        this.minDate = minDate;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setYear(int year) {
        this.year = year;
    }
}
