/*
 * Fills a calendar grid from DateInfo entries, one cell per day, and routes day taps to a
 * CalenderListener that must also be the hosting Activity. Each bind shows the day number, a
 * pickup dot on HomeActivity when the pickup count is positive, and a highlight when the listener
 * calls the date selectable; disabled days are hidden. selectedDayView holds the one highlighted
 * day text, so a new selection can clear the old one. Taps from a FreeLancerTaskActivity report
 * the date. Other hosts need the day's tasks loaded; otherwise a fetching message is shown.
 */
package obvalin.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Locale;

import obvalin.activities.FreeLancerTaskActivity;
import obvalin.activities.HomeActivity;
import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Restring;
import obvalin.dialog.AlertDialog;
import obvalin.listener.CalenderListener;
import obvalin.model.DateInfo;
import obvalin.model.DateItem;
import obvalin.model.DateTasks;
import obvalin.utility.Utils;

public class CalendarAdapter extends BaseAdapter {

    private ArrayList<DateInfo> dateInfos;
    private Activity activity;
    private Context context;

    public CalendarAdapter(CalenderListener listener, ArrayList<DateInfo> dateInfos) {
        this.dateInfos = dateInfos;
        // The listener doubles as the activity; a listener that is not an Activity throws
        // ClassCastException here.
        activity = (Activity) listener;
        this.listener = listener;
    }

    private static class ViewHolder {
        TextView dayText;
        ImageView dotImage;
        int position;
        RelativeLayout dateLayout;
    }

    @Override
    public int getCount() {
        return dateInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return dateInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    private CalenderListener listener;

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final ViewHolder holder;
        // The context is refreshed on every getView, so bindDateItem and later click handling
        // resolve drawables and colours with the grid's context.
        context = parent.getContext();
        // New cells get a ViewHolder stored as the view tag and recycled cells reuse it; the
        // position is updated before each bind.
        if (view == null) {
            view = LayoutInflater.from(context)
                    .inflate(R.layout.layout_tkn_date_item, parent, false);
            holder = new ViewHolder();
            holder.dayText = view.findViewById(R.id.tvDay);
            holder.dotImage = view.findViewById(R.id.imgDotPickup);
            holder.dateLayout = view.findViewById(R.id.rlDateItem);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.position = position;
        bindDateItem(holder);

        return view;
    }

    private AlertDialog dialog;

    private void bindDateItem(final ViewHolder holder) {
        DateInfo dateInfo = dateInfos.get(holder.position);
        final DateItem item = dateInfo.getDateItem();
        final DateTasks dateTasks = dateInfo.getDateTasks();

        if (activity instanceof HomeActivity) {
            // The pickup count arrives as a string and is parsed. For "3" the dot shows, for "0"
            // or a null count it is cleared, and non-numeric text throws NumberFormatException.
            if(dateTasks!=null && dateTasks.getPickupCount()!=null && Integer.parseInt(dateTasks.getPickupCount()) > 0) {
                holder.dotImage.setImageResource(R.drawable.accent_color_oval);
            } else {
                holder.dotImage.setImageDrawable(null);
            }

        } else {
            holder.dotImage.setImageDrawable(null);
        }

        if (listener != null) {
            // A selectable date is highlighted, and when its tasks are present they go to
            // onTasksLoaded on every bind, so rebinding the same cell reports the same tasks
            // again.
            if(listener.isDateSelectable(item)){
                holder.dayText.setBackground(ContextCompat.getDrawable(context, R.drawable.black_20_color_oval));
                holder.dayText.setTextColor(ContextCompat.getColor(context, R.color.white));
                if(dateTasks!=null) {
                    listener.onTasksLoaded(dateTasks);
                }
                selectedDayView = holder.dayText;
            }

            else{

                    holder.dayText.setBackground(null);
                    holder.dayText.setTextColor(ContextCompat.getColor(context, R.color.black));
                }
        } else {
            holder.dayText.setBackground(null);
            holder.dayText.setTextColor(ContextCompat.getColor(context, R.color.black));
        }
        // INVISIBLE keeps the cell's space in the grid, and the disabled layout stops the click
        // listener set below from firing.
        if (dateInfo.isDisabled()) {
            holder.dayText.setTextColor(Color.LTGRAY);
            holder.dateLayout.setEnabled(false);
            holder.dayText.setVisibility(View.INVISIBLE);
        } else {
            holder.dateLayout.setEnabled(true);
            if(dateTasks!=null){
                if (!dateTasks.getTaskCount().equals("0")) {
                    holder.dateLayout.setEnabled(true);
                }
                if (dialog != null) {
                    dialog.dismissDialog();
                }
                holder.dayText.setVisibility(View.VISIBLE);
            } else {
              holder.dayText.setVisibility(View.VISIBLE);
            }

        }
        holder.dateLayout.setOnClickListener(view -> handleDateClick(holder, item, dateTasks, view));

        // The day number is formatted with the default locale, so its digits follow the device
        // locale.
        holder.dayText.setText(String.format(Locale.getDefault(), "%d", item.getDay()));
        Log.e("date: ", Integer.toString(item.getDay()));
    }

    private TextView selectedDayView;

    private void handleDateClick(ViewHolder holder, DateItem item, DateTasks dateTasks, View view) {

        // The freelancer host needs only the date, so the day is selected even when no tasks are
        // loaded for it.
        if (listener instanceof FreeLancerTaskActivity) {
            if (selectedDayView != null) {
                selectedDayView.setBackground(null);
                selectedDayView.setTextColor(ContextCompat.getColor(context, R.color.black));
            }
            selectedDayView = holder.dayText;
            selectedDayView.setBackground(ContextCompat.getDrawable(context, R.drawable.black_20_color_oval));
            holder.dayText.setTextColor(ContextCompat.getColor(context, R.color.white));
            listener.onDateSelected(item.getDate());
        } else {
            if (dateTasks == null) {
                // This is the default message for hosts other than HomeActivity. On HomeActivity,
                // when a custom task name is set, the message uses that name, lowercased with the
                // app language locale.
                String message = activity.getString(R.string.fetching_transaction_please_wait);
                if (activity instanceof HomeActivity) {
                    if (AppManager.getInstance().hasCustomTaskName(context)) {
                        message = Restring.getString(context, R.string.fetching) + " " + (AppManager.getInstance().getTaskName(context)).toLowerCase(new Locale(AppManager.getInstance().getLanguage(context))) + "...." + Restring.getString(context, R.string.please_wait_text);
                    } else {
                        message = Restring.getString(context, R.string.fetching_task_please_wait);
                    }
                }
                Utils.showMessage(activity, message, 2);
            } else {
                // The previous highlight is cleared first so only one day shows as selected; then
                // this day is marked and its tasks are passed on.
                if (selectedDayView != null) {
                    selectedDayView.setBackground(null);
                    selectedDayView.setTextColor(ContextCompat.getColor(context, R.color.black));
                }
                selectedDayView = holder.dayText;
                selectedDayView.setBackground(ContextCompat.getDrawable(context, R.drawable.black_20_color_oval));
                holder.dayText.setTextColor(ContextCompat.getColor(context, R.color.white));
                listener.onTasksLoaded(dateTasks);
            }
        }
    }


}
