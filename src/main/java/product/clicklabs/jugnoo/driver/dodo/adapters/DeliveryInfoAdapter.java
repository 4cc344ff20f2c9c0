/*
 * Shows an ordered list of delivery stops between a fixed start row and a fixed end row in a
 * RecyclerView. Adapter positions are shifted by one for the start row: getItemViewType,
 * getDeliveryInfo and the button tags all depend on that offset. Each stop card is styled by its
 * status and by whether HomeActivity reports it as the current delivery. Tapping a pending card
 * marks it active on the shared DeliveryInfo objects and rebinds the list to reveal its select and
 * cancel buttons. Those buttons report the stop's data index through Callback. The adapter keeps
 * the caller's list, so the active flags it sets are visible to the caller.
 */
package product.clicklabs.jugnoo.driver.dodo.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import product.clicklabs.jugnoo.driver.HomeActivity;
import product.clicklabs.jugnoo.driver.dodo.datastructure.DeliveryInfo;
import product.clicklabs.jugnoo.driver.dodo.datastructure.DeliveryStatus;
import product.clicklabs.jugnoo.driver.utils.ASSL;
import product.clicklabs.jugnoo.driver.utils.Fonts;

import production.moto.driver.R;

public class DeliveryInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private HomeActivity activity;
    /**
     * The empty list here is replaced by the constructor argument, which is kept as given. Changes
     * the caller makes to that list appear after a notify call.
     */
    private ArrayList<DeliveryInfo> deliveryInfos = new ArrayList<>();
    private Callback callback;

    /**
     * The HomeActivity is used both for resources and for getCurrentDeliveryPosition when
     * highlighting the current stop.
     */
    public DeliveryInfoAdapter(HomeActivity activity, ArrayList<DeliveryInfo> deliveryInfos, Callback callback) {
        this.activity = activity;
        this.deliveryInfos = deliveryInfos;
        this.callback = callback;
    }


    @Override
    public int getItemCount() {
        // One extra row each for the header and the footer
        return deliveryInfos == null ? 0 : deliveryInfos.size() + 2;
    }

    /**
     * Maps an adapter position to a stop, or null for the start and end rows. For example, with 3
     * stops, positions 1 to 3 return indices 0 to 2, while positions 0 and 4 return null.
     */
    public DeliveryInfo getDeliveryInfo(int position){
        if(isFooterPosition(position) || isHeaderPosition(position))
            return null;
        else {
            return deliveryInfos.get(position - 1);
        }
    }


    private boolean isFooterPosition(int position) {
        // The end row sits one past the last stop. With 3 stops it is position 4, which is also
        // the last valid position since the count is 5.
        return position == deliveryInfos.size()+1;
    }

    private boolean isHeaderPosition(int position) {
        return position == 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            if (holder instanceof ViewListHolder) {
                ViewListHolder viewHolder = (ViewListHolder) holder;
                // Non-null here, because list holders are only created for positions that
                // getItemViewType maps to type 1, that is, neither the start nor the end row.
                final DeliveryInfo deliveryInfo = getDeliveryInfo(position);


                // The badge uses the stop's own position field, not the adapter position.
                // Arithmetic happens before string concatenation, so a stop at position 2 shows
                // "3".
                viewHolder.orderId.setText(deliveryInfo.getPosition() + 1 + "");

                // An empty contact name marks a return-to-merchant stop: the badge shows "R" in
                // place of the number set just above.
                if (deliveryInfo.getContactName().equalsIgnoreCase("")) {
                    viewHolder.customerName.setText(activity.getResources().getString(R.string.return_to_merchant));
                    viewHolder.orderId.setText("R");
                } else {
                    viewHolder.customerName.setText(deliveryInfo.getContactName());
                }

                viewHolder.address.setText(deliveryInfo.getAddress());
                // Holders are recycled and the else branch below can hide the status and its icon,
                // so both are made visible again on every bind.
                viewHolder.status.setVisibility(View.VISIBLE);
                viewHolder.statusImage.setVisibility(View.VISIBLE);
                // Statuses are compared by DeliveryStatus ordinal. A pending stop keeps
                // full-strength text, and every other status is dimmed in the else branch.
                if(deliveryInfo.getStatus() == DeliveryStatus.PENDING.getOrdinal() ){
                    viewHolder.customerName.setTextColor(activity.getResources().getColor(R.color.black_text_v2));
                    viewHolder.address.setTextColor(activity.getResources().getColor(R.color.black_text_v2));
                    viewHolder.statusImage.setBackgroundResource(R.drawable.delivery_pending_clock);
                    // Among pending stops, only the one matching HomeActivity's current delivery
                    // position gets the orange border, the "in progress" text and the in-progress
                    // icon.
                    if(activity.getCurrentDeliveryPosition() == deliveryInfo.getPosition()){
                        viewHolder.cardLayout.setBackgroundResource(R.drawable.background_white_rounded_orange_bordered);
                        viewHolder.status.setText(activity.getResources().getString(R.string.in_progress));
                        viewHolder.status.setTextColor(activity.getResources().getColor(R.color.themeColor));
                        viewHolder.statusImage.setBackgroundResource(R.drawable.delivery_in_progress);
                    }
                    else {
                        viewHolder.statusImage.setBackgroundResource(R.drawable.delivery_pending_clock);
                        viewHolder.status.setText(activity.getResources().getString(R.string.pending));
                        viewHolder.status.setTextColor(activity.getResources().getColor(R.color.black_text_v2));
                        viewHolder.cardLayout.setBackgroundResource(R.drawable.background_white_rounded_grey_alpha_bordered);
                    }
                }
                else
                {
                    // Completed and cancelled stops share this dimmed grey card and differ only in
                    // their status text and icon.
                    viewHolder.cardLayout.setBackgroundResource(R.drawable.background_grey_deivery_list_rounded_bordered);
                    viewHolder.customerName.setTextColor(activity.getResources().getColor(R.color.black_text_v2_50op));
                    viewHolder.address.setTextColor(activity.getResources().getColor(R.color.black_text_v2_50op));
                    if(deliveryInfo.getStatus() == DeliveryStatus.COMPLETED.getOrdinal()){
                        viewHolder.status.setText(activity.getResources().getString(R.string.delivered));
                        viewHolder.status.setTextColor(activity.getResources().getColor(R.color.green_delivery));
                        viewHolder.statusImage.setBackgroundResource(R.drawable.delivery_green_tick);

                    }
                    else if(deliveryInfo.getStatus() == DeliveryStatus.CANCELLED.getOrdinal()){
                        viewHolder.status.setText(activity.getResources().getString(R.string.failed));
                        viewHolder.status.setTextColor(activity.getResources().getColor(R.color.red_status));
                        viewHolder.statusImage.setBackgroundResource(R.drawable.delivery_red_cross);
                    }
                    else {
                        // Any status that is neither pending, completed nor cancelled shows no
                        // status text or icon.
                        viewHolder.status.setVisibility(View.GONE);
                        viewHolder.statusImage.setVisibility(View.GONE);
                    }

                }


                // The tag stores the adapter position at bind time, so a rebind refreshes it when
                // rows shift.
                viewHolder.root.setTag(position);
                viewHolder.root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Clearing every flag first keeps at most one card active. A tap on a
                        // non-pending card only clears the current selection and opens nothing.
                        for (int i = 0; i < deliveryInfos.size(); i++) {
                            deliveryInfos.get(i).setActive(false);
                        }

                        if(deliveryInfo.getStatus() == DeliveryStatus.PENDING.getOrdinal()) {
                            deliveryInfo.setActive(true);
                        }
                        // A full rebind is needed because the previously active card elsewhere in
                        // the list must also hide its buttons.
                        notifyDataSetChanged();
                    }
                });

                // Set on every bind so that a recycled holder does not keep the buttons of the
                // card it showed before.
                if (deliveryInfo.isActive()) {
                    viewHolder.selectionLayout.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.selectionLayout.setVisibility(View.GONE);
                }

                viewHolder.selectButton.setTag(position);

                viewHolder.selectButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The tag is the adapter position, so subtracting one for the start row
                        // gives the data index. For example, a tap on position 1 reports index 0.
                        int pos = (int) view.getTag();
                        callback.onItemAction(pos - 1);
                    }
                });

                viewHolder.cancelButton.setTag(position);

                viewHolder.cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int pos = (int) view.getTag();
                        // Makes the same callback call as the select button, with the same data
                        // index.
                        callback.onItemAction(pos - 1);
                    }
                });

            } else if (holder instanceof ViewFooterHolder) {
                ViewFooterHolder viewHolder = (ViewFooterHolder) holder;
            } else if (holder instanceof ViewHeaderHolder) {
                ViewHeaderHolder viewHolder = (ViewHeaderHolder) holder;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {


        // View types 2 and 3 must match what getItemViewType returns for the end and start rows;
        // anything else inflates a stop card.
        if(viewType == 2){
            View layoutView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_delivery_list_end, viewGroup, false);
            // Each row is given a fixed width of 720 before ASSL.scaleView is applied, the same as
            // the other two row types.
            layoutView.setLayoutParams(new RecyclerView.LayoutParams(720, RecyclerView.LayoutParams.WRAP_CONTENT));
            ASSL.scaleView(layoutView);
            return new ViewFooterHolder(layoutView, activity);
        }
        else  if(viewType == 3){
            View layoutView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_delivery_list_start, viewGroup, false);
            layoutView.setLayoutParams(new RecyclerView.LayoutParams(720, RecyclerView.LayoutParams.WRAP_CONTENT));
            ASSL.scaleView(layoutView);
            return new ViewHeaderHolder(layoutView, activity);
        }
        else {
            View layoutView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_delivery_info, viewGroup, false);
            layoutView.setLayoutParams(new RecyclerView.LayoutParams(720, RecyclerView.LayoutParams.WRAP_CONTENT));
            ASSL.scaleView(layoutView);
            return new ViewListHolder(layoutView, activity);
        }
    }

    /**
     * Looks up each stop card's views once and applies the text typeface; onBindViewHolder only
     * fills in content.
     */
    public class ViewListHolder extends RecyclerView.ViewHolder {

        public TextView customerName;
        public TextView address;
        public TextView status;
        public TextView orderId;

        public RelativeLayout root;
        public LinearLayout selectionLayout;
        public Button selectButton;
        public Button cancelButton;
        public ImageView statusImage;
        public ImageView fakeBottomImage;
        public ImageView statusCircle;
        public LinearLayout cardLayout;

        public ViewListHolder(View itemView, Activity activity) {
            super(itemView);

            orderId = itemView.findViewById(R.id.textViewOrderIdValue);
            orderId.setTypeface(Fonts.textTypeface(activity));
            customerName = itemView.findViewById(R.id.textViewCustomerNameValue);
            customerName.setTypeface(Fonts.textTypeface(activity));
            address = itemView.findViewById(R.id.textViewCustomerDeliveryAddressValue);
            address.setTypeface(Fonts.textTypeface(activity));
            status = itemView.findViewById(R.id.textViewOrderStatus);
            status.setTypeface(Fonts.textTypeface(activity));
            root = itemView.findViewById(R.id.rootLinear);
            selectionLayout = itemView.findViewById(R.id.linearLayoutSelection1);
            cardLayout = itemView.findViewById(R.id.linearLayoutCard1);
            selectButton = itemView.findViewById(R.id.buttonSelect);
            cancelButton = itemView.findViewById(R.id.buttonCancel);
            statusImage = itemView.findViewById(R.id.imageViewStatus);
            fakeBottomImage = itemView.findViewById(R.id.imageViewFakeBottom);
            statusCircle = itemView.findViewById(R.id.imageViewStatusCircle);

        }
    }

    public class ViewFooterHolder extends RecyclerView.ViewHolder{

        public TextView title;
        public RelativeLayout root;
        public ImageView circle;
        public ImageView line;




        public ViewFooterHolder(View itemView, Activity activity) {
            super(itemView);

            root = itemView.findViewById(R.id.relativeLayoutEnd);
            title = itemView.findViewById(R.id.textViewDeliveryStop);
            // Text comes from the adapter's own activity rather than the constructor's activity
            // parameter.
            title.setText(DeliveryInfoAdapter.this.activity.getResources().getString(R.string.delivery_end));

            circle = itemView.findViewById(R.id.imageViewDeliverycircle2);
            line = itemView.findViewById(R.id.imageViewDeliveryline2);
        }
    }
    public class ViewHeaderHolder extends RecyclerView.ViewHolder{

        public TextView title;
        public RelativeLayout root;
        public ImageView circle;
        public ImageView line;


        public ViewHeaderHolder(View itemView, Activity activity) {
            super(itemView);

            root = itemView.findViewById(R.id.relativeLayoutStart);
            title = itemView.findViewById(R.id.textViewDeliveryStart);
            title.setText(DeliveryInfoAdapter.this.activity.getResources().getString(R.string.delivery_start));

            circle = itemView.findViewById(R.id.imageViewDeliverycircle);
            line = itemView.findViewById(R.id.imageViewDeliveryline1);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The end row is checked first. With an empty list, position 1 is the end row and position
        // 0 the start row, so only those two rows show.
        if(position == deliveryInfos.size()+1){
            return 2;

        }
        else if(position == 0){
            return 3;
        }
        else{
            return 1;
        }
    }


    public interface Callback{
        /**
         * Receives the stop's index in the data list, already adjusted for the start row.
         */
        void onItemAction(int position);
    }
}
