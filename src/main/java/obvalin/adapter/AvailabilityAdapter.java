/*
 * Renders each AvailabilityCustomData row as up to four coloured status dots, one per child, and
 * turns a row tap into a day edit. Binding first restores each dot's original background, then
 * paints dot i from child i's status code. A tap is allowed only when AccessControl accepts the
 * schedule's rule value. It then logs an event and starts EditScheduleActivity for a result,
 * passing the matching Day. Taps work only when the host activity is a ScheduleActivity, and
 * updateList swaps in a new list with a full refresh.
 */
package obvalin.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.io.Serializable;
import java.util.ArrayList;

import obvalin.activities.EditScheduleActivity;
import obvalin.activities.ScheduleActivity;
import obvalin.agent.sdk.R;
import obvalin.appdata.AccessControl;
import obvalin.appdata.AppManager;
import obvalin.appdata.Constants;
import obvalin.model.availability.AvailabilityCustomData;
import obvalin.model.availability.Day;
import obvalin.utility.Transition;

public final class AvailabilityAdapter extends RecyclerView.Adapter<AvailabilityAdapter.ViewHolder> {

    private Activity activity;
    private ArrayList<AvailabilityCustomData> items;

    public class ViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout parentLayout;

        View statusView1;
        View statusView2;
        View statusView3;
        View statusView4;

        /**
         * These are the backgrounds of the freshly inflated layout, kept so resetStatusViews can
         * restore them. Without the reset, a recycled row would keep colours from its previous
         * item; for example, a row with two children would still show the dots painted for a row
         * with four.
         */
        private final Drawable[] defaultBackgrounds = new Drawable[4];

        ViewHolder(View view) {
            super(view);
            parentLayout = view.findViewById(R.id.llParent);
            statusView1 = view.findViewById(R.id.vStatus);
            statusView2 = view.findViewById(R.id.vStatus2);
            statusView3 = view.findViewById(R.id.vStatus3);
            statusView4 = view.findViewById(R.id.vStatus4);
            defaultBackgrounds[0] = statusView1.getBackground();
            defaultBackgrounds[1] = statusView2.getBackground();
            defaultBackgrounds[2] = statusView3.getBackground();
            defaultBackgrounds[3] = statusView4.getBackground();
        }

        private void resetStatusViews() {
            statusView1.setBackground(defaultBackgrounds[0]);
            statusView2.setBackground(defaultBackgrounds[1]);
            statusView3.setBackground(defaultBackgrounds[2]);
            statusView4.setBackground(defaultBackgrounds[3]);
        }
    }

    public AvailabilityAdapter(Activity activity, ArrayList<AvailabilityCustomData> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        ArrayList<AvailabilityCustomData> customDataList = items.get(position).getChildren();
        View indicatorView=null;
        holder.resetStatusViews();
        // The child index picks the dot. Indexes from 4 up match no case, so later children
        // repaint the fourth dot and the last one decides its colour.
        for (int i = 0; i < customDataList.size(); i++) {
            switch(i){
                case 0:
                    indicatorView = holder.statusView1;
                    break;
                case 1:
                    indicatorView = holder.statusView2;
                    break;
                case 2:
                    indicatorView = holder.statusView3;
                    break;
                case 3:
                    indicatorView = holder.statusView4;
                    break;

            }
            // A status other than these three leaves the dot's background as set before this child.
            switch(Constants.AvailableStatus.getStatusByCode(customDataList.get(i).getValue())) {
                case UNAVAILABLE:
                    indicatorView.setBackgroundResource(R.drawable.unavailable_oval);
                    break;
                case AVAILABLE:
                    indicatorView.setBackgroundResource(R.drawable.available_oval);
                    break;
                case BUSY:
                    indicatorView.setBackgroundResource(R.drawable.busy_oval);
                    break;
            }
        }

        holder.parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This cast throws ClassCastException when the adapter was built with another
                // activity type.
                ScheduleActivity scheduleActivity = ((ScheduleActivity) activity);

                if (!AccessControl.hasAccess(activity, scheduleActivity.getAvailabilityData().getRuleValue())) {
                    return;
                }

                AppManager.getInstance().logEvent("sched_date_selected");
                Bundle bundle = new Bundle();
                // Positions beyond the number of days wrap around to the matching day
                int position1 = position;
                // Example: with dayCount 7, position 9 maps to 9 % 7 = 2, the third day, and
                // position 5 is used as is. A dayCount of 0 passes this check for every position,
                // and the modulo then throws ArithmeticException.
                if(position>=scheduleActivity.dayCount){
                    position1=position%scheduleActivity.dayCount;
                }
                bundle.putSerializable(Day.class.getName(), (Serializable) scheduleActivity.getAvailabilityData().getDays().get(position1));
                // Request code 528 is what the activity's result handler receives when the edit
                // screen closes.
                Transition.startActivityForResult(activity, EditScheduleActivity.class, 528, bundle);
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.tkn_availability_item, parent, false);
        // The fixed minimum width is in pixels, the unit setMinimumWidth takes, so it does not
        // scale with screen density.
        view.setMinimumWidth(600);
        return new ViewHolder(view);
    }

    public void updateList(ArrayList<AvailabilityCustomData> items){
        // The new list replaces the old reference, and every row is rebound.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
