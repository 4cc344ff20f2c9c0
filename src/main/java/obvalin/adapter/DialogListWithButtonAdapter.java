/*
 * Shows a single-choice list of task statuses. Each row shows its passive label and a checked or
 * unchecked icon, depending on whether its index equals selectedPosition. A row tap hands the
 * index and the status's value to the supplied OnListItemClickListener. The adapter never changes
 * the selection itself, so the caller updates it through setSelectedPosition.
 */
package obvalin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import obvalin.agent.sdk.R;
import obvalin.appdata.Constants;
import obvalin.listener.OnListItemClickListener;

public final class DialogListWithButtonAdapter extends RecyclerView.Adapter<DialogListWithButtonAdapter.ViewHolder> {
    private ArrayList<Constants.TaskStatus> statuses;
    private Context context;
    private OnListItemClickListener listener;
    private int selectedPosition;

    public DialogListWithButtonAdapter(Context context,
                                       OnListItemClickListener listener,
                                       ArrayList<Constants.TaskStatus> statuses,
                                       int selectedPosition) {
        this.context = context;
        this.listener = listener;
        this.statuses = statuses;
        this.selectedPosition = selectedPosition;
    }

    public final class ViewHolder extends RecyclerView.ViewHolder {

        private TextView nameText;
        private ImageView selectedIcon;

        ViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.dialog_list_button_tv_name);
            selectedIcon = (ImageView) itemView.findViewById(R.id.dialog_list_button_iv_selected);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.nameText.setText(statuses.get(position).getPassive(context));
        // Only the row whose index matches gets the check icon; a selectedPosition outside 0 to
        // size-1, such as -1, leaves every row unchecked.
        if (selectedPosition == position) {
            holder.selectedIcon.setBackgroundResource(R.drawable.ic_icon_filter_check);
        } else {
            holder.selectedIcon.setBackgroundResource(R.drawable.ic_icon_filter_uncheck);
        }
        // The lambda captures the position passed to this bind, so the index reported on tap is
        // the one the row was last bound with.
        holder.itemView.setOnClickListener(view -> onItemClicked(position, view));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_tkn_dialog_list_with_buttons, parent, false);
        return new ViewHolder(view);
    }

    private void onItemClicked(int position, View view) {
        // The listener gets both the index and the status's value, so callers can act on either
        // without holding their own copy of the list.
        listener.onListItemClick(position, statuses.get(position).value);
    }

    @Override
    public int getItemCount() {
        return statuses.size();
    }

    /**
     * Only stores the index; rows keep their old icons until they are rebound, so the caller must
     * notify the adapter for the change to show.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }
}
