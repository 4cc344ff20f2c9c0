/*
 * Shows a list of Rights as rows of titles in a RecyclerView and reports each tap through
 * OnItemListener with the tapped right's id. Binding reads the constructor's list by adapter
 * position, so the caller keeps that list and must match any change to it with a notify call.
 */
package obvalin.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;

import obvalin.agent.sdk.R;
import obvalin.model.Rights;

public class RightsAdapter extends RecyclerView.Adapter<RightsAdapter.ViewHolder> {

    private ArrayList<Rights> rights;
    private OnItemListener listener;

    public RightsAdapter(OnItemListener listener, ArrayList<Rights> rights) {
        this.rights = rights;
        this.listener = listener;
    }

    @NotNull
    @Override
    public ViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tkn_settings_rights, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NotNull ViewHolder holder, int position) {
        // The vRights view is hidden on the first row only. The else branch is needed because a
        // recycled holder keeps the visibility it had for its previous row.
        if (holder.getAdapterPosition() == 0) {
            holder.rightsView.setVisibility(View.GONE);
        } else {
            holder.rightsView.setVisibility(View.VISIBLE);
        }
        Rights right = rights.get(holder.getAdapterPosition());
        holder.titleText.setText(right.getTitle());

        // The click passes the right's id rather than its position, so the listener gets a value
        // that does not depend on where the row sits.
        holder.parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(right.getId());
            }
        });
    }

    @Override
    public int getItemCount() {
        return rights.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView titleText;
        private View parentLayout, rightsView;

        ViewHolder(@NotNull View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.tv_right);
            parentLayout = itemView.findViewById(R.id.parent_layout);
            rightsView = itemView.findViewById(R.id.vRights);
        }
    }

    /**
     * Implemented by the host to receive the id of the tapped right.
     */
    public interface OnItemListener {
        void onItemClick(int rightId);
    }
}
