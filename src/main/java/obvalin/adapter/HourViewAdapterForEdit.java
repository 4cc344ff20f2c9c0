/*
 * Shows a fixed column of 96 time labels, one for each quarter hour of a day, each formatted
 * through DateUtils' shared instance from the row index.
 */
package obvalin.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;

import obvalin.agent.sdk.R;
import obvalin.utility.DateUtils;

public class HourViewAdapterForEdit extends RecyclerView.Adapter<HourViewAdapterForEdit.ViewHolder> {
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm\na");
    private Activity activity;

    public HourViewAdapterForEdit(Activity activity) {
        this.activity = activity;
    }

    public final class ViewHolder extends RecyclerView.ViewHolder {
        private TextView timeText;

        ViewHolder(View itemView) {
            super(itemView);
            timeText = (TextView) itemView.findViewById(R.id.tvTime);
        }
    }

    private String formatTime(int time) {
        // Each index step is 15 minutes; example: position 37 gives 555 minutes, which splits into
        // hour 9 and minute 15, and the last row, 95, gives 1425 minutes, hour 23 and minute 45.
        int val = time * 15;

        int min = val % 60;
        int hour = val / 60;

        return DateUtils.getInstance().getTimeString(hour, min);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.tkn_hour_view_item_edit, parent, false);
        return new ViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // The label depends only on the position, so recycled rows need no other state reset.
        holder.timeText.setText(formatTime(position));
    }

    @Override
    public int getItemCount() {
        return 24 * 4; // 24 hours, 4 slots per hour
    }
}
