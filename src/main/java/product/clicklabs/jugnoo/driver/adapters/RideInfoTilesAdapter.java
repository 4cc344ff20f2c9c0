/*
 * Fills a RecyclerView with fare tiles, one per FareStructureInfo, each showing an optional label
 * and a formatted amount. onCreateViewHolder inflates list_item_ride_param into a holder that
 * finds the label and value views and sets their font. onBindViewHolder then fills them from the
 * list, so the list passed in must not change size without telling the adapter.
 */
package product.clicklabs.jugnoo.driver.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import product.clicklabs.jugnoo.driver.datastructure.FareStructureInfo;
import product.clicklabs.jugnoo.driver.utils.Fonts;
import product.clicklabs.jugnoo.driver.utils.Utils;

import production.moto.driver.R;

public class RideInfoTilesAdapter extends RecyclerView.Adapter<RideInfoTilesAdapter.rideInfoViewHolder> {

    /**
     * The list passed in, used by reference; its item objects are changed while binding.
     */
    private ArrayList<FareStructureInfo> fareInfos;
    private Context context;

    public RideInfoTilesAdapter(Context context, ArrayList<FareStructureInfo> fareInfos){
        this.fareInfos = fareInfos;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(rideInfoViewHolder holder, int position) {
        FareStructureInfo info = fareInfos.get(position);
        // The font is set again on every bind, on top of the setting made in the holder
        // constructor.
        holder.infoText.setTypeface(Fonts.regular(context));
        holder.infoValue.setTypeface(Fonts.regular(context));

        // A missing label hides the label view; the amount is still shown.
        if(info.getText() != null){
            // replace the brand name with the white-label name
            if(info.getText()!=null && info.getText().contains("Acmeride")){
                // This writes the replaced text back into the FareStructureInfo, so the change
                // lasts beyond this row, and later binds find nothing left to replace.
                info.setText(info.getText().replace("Acmeride", context.getResources().getString(R.string.white_label_name)));
            }
            holder.infoText.setText(info.getText());
            // Set to visible again because a reused row may have been hidden by an earlier item
            // with no label.
            holder.infoText.setVisibility(View.VISIBLE);
        }else{
            holder.infoText.setVisibility(View.GONE);
        }
        // The amount is formatted with the item's own currency unit, so tiles in one list can use
        // different currencies.
        holder.infoValue.setText(Utils.formatCurrencyValue(info.getCurrencyUnit(), info.getValue()));
    }

    @Override
    public rideInfoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_ride_param, parent, false);

        return new rideInfoViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return fareInfos.size();
    }


    /**
     * An inner class rather than static, so its constructor can use the adapter's context to load
     * fonts.
     */
    public class rideInfoViewHolder extends RecyclerView.ViewHolder{

        protected RelativeLayout container;
        protected TextView infoText, infoValue;

        public rideInfoViewHolder(View v){
            super(v);
            container = (RelativeLayout)itemView.findViewById(R.id.relativeLayoutRideItem);
            infoText = (TextView)itemView.findViewById(R.id.textViewInfoText);
            infoText.setTypeface(Fonts.regular(context));
            infoValue = (TextView)itemView.findViewById(R.id.textViewInfoValue);
            infoValue.setTypeface(Fonts.regular(context));
        }
    }
}
