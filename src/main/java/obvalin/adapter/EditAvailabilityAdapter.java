/*
 * Lets the user toggle the selection state of one day's availability slots and shows save actions
 * once the edited slots differ from a stored copy. The stored day is read from Prefs under
 * "current_day_slots" in the constructor and again in reloadDay. Each tap flips a slot between a
 * status and its selected variant, redraws all rows, then compares the two slot lists index by
 * index.
 */
package obvalin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import obvalin.activities.EditScheduleActivity;
import obvalin.agent.sdk.R;
import obvalin.appdata.Constants;
import obvalin.model.availability.Day;
import obvalin.model.availability.Slot;
import obvalin.utility.Prefs;

public final class EditAvailabilityAdapter extends RecyclerView.Adapter<EditAvailabilityAdapter.ViewHolder> {
    private EditScheduleActivity scheduleActivity;
    /**
     * The constructor and replaceSlots copy element references into this list, so the Slot objects
     * are shared with the caller, but later additions or removals on the caller's list do not
     * reach the adapter.
     */
    private List<Slot> slots = new ArrayList<>();
    private Day currentDay;

    public EditAvailabilityAdapter(EditScheduleActivity scheduleActivity, ArrayList<Slot> slots) {
        this.scheduleActivity = scheduleActivity;
        this.slots.addAll(slots);
        currentDay = Prefs.with(scheduleActivity).getObject("current_day_slots", Day.class);
    }

    // Shows the save actions only when a slot status differs from the stored day
    private void checkForChanges() {
        Boolean changed = true;
        for (int i = 0; i < currentDay.getSlots().size(); i++) {
            // Indices run over the stored day's slot count, so the adapter's list needs at least
            // that many slots; the first mismatching status ends the loop.
            if (((Slot) currentDay.getSlots().get(i)).getAvailableStatus() != slots.get(i).getAvailableStatus()) {
                changed = false;
                break;
            }
        }
        scheduleActivity.setActionsVisible(!changed);
    }

    public final class ViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout childLayout;
        private ImageView lockIcon;

        ViewHolder(View itemView) {
            super(itemView);
            childLayout = (RelativeLayout) itemView.findViewById(R.id.rlChild);
            lockIcon = (ImageView) itemView.findViewById(R.id.imgLock);
        }
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Slot slot = slots.get(position);
        // Both drawables come from the same Constants.AvailableStatus entry looked up by the
        // slot's code, so the background and centre icon always agree.
        holder.childLayout.setBackgroundResource(Constants.AvailableStatus.getStatusByCode(slot.getAvailableStatus()).background);
        holder.lockIcon.setBackgroundResource(Constants.AvailableStatus.getStatusByCode(slot.getAvailableStatus()).centreImageBackground);

        holder.childLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips between a base status and its selected variant, so two taps
                // restore the original code; a status outside these four cases is left unchanged,
                // with no redraw and no change check.
                switch (Constants.AvailableStatus.getStatusByCode(slot.getAvailableStatus())) {
                    case AVAILABLE:
                        // The status is written before the redraw and the comparison so both see
                        // the new value.
                        slot.setAvailableStatus(Constants.AvailableStatus.AVAILABLE_SELECTED.status);
                        notifyDataSetChanged();
                        checkForChanges();
                        break;

                    case UNAVAILABLE:
                        slot.setAvailableStatus(Constants.AvailableStatus.UNAVAILABLE_SELECTED.status);
                        notifyDataSetChanged();
                        checkForChanges();
                        break;

                    case AVAILABLE_SELECTED:
                        slot.setAvailableStatus(Constants.AvailableStatus.AVAILABLE.status);
                        notifyDataSetChanged();
                        checkForChanges();
                        break;

                    case UNAVAILABLE_SELECTED:
                        slot.setAvailableStatus(Constants.AvailableStatus.UNAVAILABLE.status);
                        notifyDataSetChanged();
                        checkForChanges();
                        break;
                }
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) scheduleActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.tkn_edit_availability_item, parent, false);
        return new ViewHolder(layout);
    }

    public void replaceSlots(ArrayList<Slot> slots){
        this.slots.clear();
        this.slots.addAll(slots);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return slots.size();
    }

    /**
     * Re-reads the stored day so later comparisons use the freshly stored slots; rows are not
     * redrawn here.
     */
    public void reloadDay() {
        currentDay = Prefs.with(scheduleActivity).getObject("current_day_slots", Day.class);

    }
}
