/*
 * Binds a list of date strings into tappable rows for a schedule screen. Each row shows one
 * DateData's date text and is enabled only when the hosting ScheduleActivity reports its
 * availability data as editable. Tapping a row logs an analytics event and opens
 * EditScheduleActivity for a result with request code 528. It passes the Day at the same index
 * from the activity's availability data, so the date list and that day list must share their
 * ordering.
 */
package obvalin.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

import obvalin.activities.EditScheduleActivity;
import obvalin.activities.ScheduleActivity;
import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Dependencies;
import obvalin.model.availability.DateData;
import obvalin.model.availability.Day;
import obvalin.utility.Transition;

public class DateViewAdapter extends RecyclerView.Adapter<DateViewAdapter.ViewHolder> {
    private Activity activity;
    private ArrayList<DateData> dateList;
    private Locale locale;

    public DateViewAdapter(Activity activity, ArrayList<DateData> dateList) {
        this.activity = activity;
        this.dateList = dateList;
        locale = Dependencies.getLocale(activity);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView dateText;

        ViewHolder(View itemView) {
            super(itemView);
            dateText = (TextView) itemView.findViewById(R.id.tvDate);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        DateData currentData = dateList.get(position);
        String dateText = currentData.getDate();
        holder.dateText.setText(dateText);

        // The cast requires the adapter's activity to be a ScheduleActivity; any other Activity
        // throws ClassCastException on the first bind.
        final ScheduleActivity scheduleActivity = (ScheduleActivity) activity;

        // Enabled state is set on every bind, so recycled rows always reflect the current editable
        // flag rather than the one from the row they last showed.
        holder.dateText.setEnabled(scheduleActivity.getAvailabilityData().isEditable());

        holder.dateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppManager.getInstance().logEvent("sched_date_selected");
                Bundle bundle = new Bundle();
                // The Day is looked up by the bound position, not through DateData, so entry N of
                // dateList must match day N of getDays(); the element must also be Serializable or
                // the cast fails at tap time.
                bundle.putSerializable(Day.class.getName(), (Serializable) scheduleActivity.getAvailabilityData().getDays().get(position));
                Transition.openForResult(scheduleActivity, EditScheduleActivity.class, 528, bundle);
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.tkn_date_view_item, parent, false);
        return new ViewHolder(layout);
    }

    @Override
    public int getItemCount() {
        return dateList.size();
    }
}
