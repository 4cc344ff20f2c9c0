/*
 * Shows the driver's vehicles as RecyclerView rows with name, details, type, status and a round
 * photo, and routes taps to the hosting VehicleDetailsActivity. Each bind colours the status green
 * for "approved" and red otherwise, and shows the reject reason only for rejected entries. In
 * select mode the remove control is hidden, and a row tap stores that vehicle in Data.userData and
 * then calls onVehicleSelected. Otherwise a tap calls onVehicleClicked, and the remove control
 * calls removeVehicle with the row position and vehicle id. The list passed to the constructor is
 * read directly by every callback.
 */
package product.clicklabs.jugnoo.driver;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import product.clicklabs.jugnoo.driver.datastructure.DriverVehicleDetails;

import production.moto.driver.R;

class VehicleDetailsAdapter extends RecyclerView.Adapter<VehicleDetailsAdapter.CustomerVh> {

    private ArrayList<DriverVehicleDetails> vehicleList;
    private Activity activity;
    /**
     * Assigned only in the constructor, so every row in the adapter shares one mode.
     */
    private boolean selectMode;

    VehicleDetailsAdapter(Activity activity, ArrayList<DriverVehicleDetails> vehicleList, boolean selectMode) {
        this.selectMode = selectMode;
        this.activity = activity;
        this.vehicleList = vehicleList;
    }

    @Override
    public CustomerVh onCreateViewHolder(ViewGroup parent, int viewType) {
        View customerAddressItemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.content_vehicle_details, parent, false);
        return new CustomerVh(customerAddressItemView);
    }

    @Override
    public void onBindViewHolder(CustomerVh holder, int position) {
        DriverVehicleDetails vehicleDetails = vehicleList.get(position);
        holder.nameText.setText(vehicleDetails.getVehicleName());
        holder.detailsText.setText(vehicleDetails.getVehicleDetails());
        String status = vehicleDetails.getStatus();


        // The else branch must reset visibility because holders are recycled: a row that last
        // showed a rejected vehicle would otherwise keep its reason visible.
        if(vehicleDetails.getStatus().equalsIgnoreCase("Rejected")){
            holder.rejectReasonText.setVisibility(View.VISIBLE);
            holder.rejectReasonText.setText(vehicleDetails.getRejectReason());
        }else {
            holder.rejectReasonText.setVisibility(View.GONE);

        }

        // The comparison ignores case, so "Approved" and "APPROVED" both turn green; any other
        // status, such as "Rejected", turns red.
        if(status.equalsIgnoreCase("approved")) {
            holder.statusText.setTextColor(activity.getResources().getColor(R.color.green_btn));
        }else{
            holder.statusText.setTextColor(activity.getResources().getColor(R.color.red_dark));
        }

        holder.statusText.setText(status);

        String imageUrl = vehicleList.get(position).getImage();

        // With an empty URL, the pending Picasso load for this recycled ImageView is cancelled
        // first, so a late image for an earlier vehicle cannot overwrite the fallback icon.
        if(!imageUrl.isEmpty())
            Picasso.get().load(imageUrl).placeholder(R.drawable.ic_auto_request)
                    .transform(new CircleTransform()).into(holder.profileImage);
        else {
            Picasso.get().cancelRequest(holder.profileImage);
            holder.profileImage.setImageResource(R.drawable.ic_ride_accept_taxi);
        }

        // There is no branch that sets the control visible again; none is needed because
        // selectMode never changes after construction.
        if(selectMode){
            holder.removeLayout.setVisibility(View.GONE);
        }

        holder.typeText.setText(vehicleDetails.getVehicleType());
    }

    @Override
    public int getItemCount() {
        return vehicleList.size();
    }

    class CustomerVh extends RecyclerView.ViewHolder {

        TextView nameText,rejectReasonText, statusText,detailsText,  typeText;
        ImageView profileImage;
        View removeLayout, borderView;

        private CustomerVh(View itemView) {
            super(itemView);
            detailsText = itemView.findViewById(R.id.tvVehicleDetails);
            typeText = itemView.findViewById(R.id.tvVehicleType);
            removeLayout = itemView.findViewById(R.id.rlRemoveVehicle);
            statusText = itemView.findViewById(R.id.tvVehicleStatus);
            nameText = itemView.findViewById(R.id.tvVehicleName);
            rejectReasonText = itemView.findViewById(R.id.tvVehicleRejectReason);
            profileImage = itemView.findViewById(R.id.profileImg);
            // borderView is used only by the select-mode tap, which gives the tapped row an orange
            // border.
            borderView = itemView.findViewById(R.id.border);

            removeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // NO_POSITION occurs while a row is being removed or is not yet bound; reading
                    // the list at that index would fail.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    ((VehicleDetailsActivity)activity).removeVehicle(getAdapterPosition(),
                            vehicleList.get(getAdapterPosition()).getVehicleId());
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps do nothing unless the host is a VehicleDetailsActivity, or while the
                    // row is leaving the list.
                    if(activity instanceof VehicleDetailsActivity && getAdapterPosition() != RecyclerView.NO_POSITION){
                        // In select mode a tap marks this vehicle as the chosen one
                        if(selectMode) {
                            // The chosen vehicle is written into the app-wide user data before the
                            // activity is notified of the selection.
                            Data.userData.setVehicleDetails(vehicleList.get(getAdapterPosition()));
                            ((VehicleDetailsActivity)activity).onVehicleSelected();
                            borderView.setBackground(activity.getResources().getDrawable(R.drawable.background_white_rounded_orange_bordered));
                        }else{
                            ((VehicleDetailsActivity)activity).onVehicleClicked(vehicleList.get(getAdapterPosition()));
                        }
                    }
                }
            });
        }
    }
}
