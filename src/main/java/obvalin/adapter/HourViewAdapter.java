/*
 * Shows a fixed column of 24 hour labels, one per row, taking the row index as the hour and
 * formatting it through DateUtils' shared instance.
 */
package obvalin.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import obvalin.agent.sdk.R;
import obvalin.utility.DateUtils;

public class HourViewAdapter extends RecyclerView.Adapter<HourViewAdapter.ViewHolder> {

    private Activity activity;

    public HourViewAdapter(Activity activity) {
        this.activity = activity;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView timeText;

        ViewHolder(View itemView) {
            super(itemView);
            timeText = (TextView) itemView.findViewById(R.id.tvTime);
        }
    }

    private String formatTime(int time) {
        // The index becomes minutes of the day and is split back into hour and minute; example:
        // position 13 gives 780 minutes, so hour 13 and minute 0, and every row here has minute 0.
        int val = time * 60;

        int min = val % 60;
        int hour = val / 60;

        return DateUtils.getInstance().getTimeString(hour, min);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.tkn_hour_view_item, parent, false);
        return new ViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.timeText.setText(formatTime(position));
    }

    @Override
    public int getItemCount() {
        // One row per hour, indices 0 to 23, so no bound row passes an hour above 23.
        return 24;
    }
}
