/*
 * Shows place predictions in a RecyclerView as rows of main and secondary text, and reports a
 * tapped row to an OnItemListener. A tap first checks connectivity, then empties the list, and
 * only then notifies the listener, so the suggestions disappear while the listener fetches
 * details. The owner replaces the rows through updatePredictions.
 */
package obvalin.utility.placeapi;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import obvalin.agent.sdk.R;
import obvalin.utility.NetworkUtils;
import obvalin.utility.Utils;

public class PlaceSearchAdapter extends RecyclerView.Adapter<PlaceSearchAdapter.ViewHolder> {

    private ArrayList<Predictions> predictions;
    private OnItemListener listener;
    /**
     * Taken from the parent's context when a row is created; the click handler casts it to
     * Activity to show messages.
     */
    private Context context;

    public PlaceSearchAdapter(OnItemListener listener, ArrayList<Predictions> predictions) {
        // A null list becomes an empty one; updatePredictions keeps the field non-null as well, so
        // getItemCount never reads null.
        this.predictions = predictions != null ? predictions : new ArrayList<Predictions>();
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final int position1 = holder.getAdapterPosition();
        final Predictions prediction = predictions.get(position1);
        holder.addressText.setText(prediction.getStructuredFormatting().getMainText());
        holder.descriptionText.setText(prediction.getStructuredFormatting().getSecondaryText());
        holder.parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    Utils.showMessage((Activity) context, context.getString(R.string.not_connected_to_internet_text));
                    return;
                }
                // The tapped prediction is held in a final variable, so emptying the list before
                // calling the listener does not lose it.
                updatePredictions(null);
                listener.onPlaceSelected(prediction);
            }
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.item_tkn_place_search, parent, false);
        return new ViewHolder(view);
    }

    /**
     * A null argument puts a new empty list in place. Otherwise the items are copied into the
     * existing list, so later changes to the caller's list do not affect the rows. Either way,
     * every row is redrawn.
     */
    public void updatePredictions(ArrayList<Predictions> predictions) {
        if (predictions == null) {
            this.predictions = new ArrayList<>();
        } else {
            this.predictions.clear();
            this.predictions.addAll(predictions);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return predictions.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private AppCompatTextView addressText;
        private AppCompatTextView descriptionText;
        private LinearLayout parentLayout;

        public ViewHolder(View view) {
            super(view);
            addressText = view.findViewById(R.id.tvAddress);
            descriptionText = view.findViewById(R.id.tvAddressDescription);
            parentLayout = view.findViewById(R.id.llPlaceParent);
        }
    }

    public interface OnItemListener {

        void onPlaceSelected(Predictions predictions);
    }
}
