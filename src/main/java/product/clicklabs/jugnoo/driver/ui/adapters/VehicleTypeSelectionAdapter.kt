/*
 * RecyclerView adapter that lists vehicle types as rows with an image, a name and a tick, and
 * keeps at most one of them selected. A tap on a row reaches onItemClick through the ItemListener
 * passed to each ViewHolderVehicle. The adapter turns the row view into a position and calls
 * selectPosition, which clears the old item's isSelected, sets the new one and redraws both rows.
 * selectedPosition and each item's isSelected flag must stay in step. updateVehicleTypes resets
 * both before swapping in a new list and then applies a default index.
 */
package product.clicklabs.jugnoo.driver.ui.adapters

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import product.clicklabs.jugnoo.driver.adapters.ItemListener
import product.clicklabs.jugnoo.driver.datastructure.VehicleTypeValue
import product.clicklabs.jugnoo.driver.ui.models.CityResponse
import product.clicklabs.jugnoo.driver.utils.Fonts
import product.clicklabs.jugnoo.driver.utils.setGone
import product.clicklabs.jugnoo.driver.utils.setVisible
import production.moto.driver.R

class VehicleTypeSelectionAdapter(private val context: Context, private val recyclerView: RecyclerView, private var vehicleTypes: MutableList<CityResponse.VehicleType>?) :
        RecyclerView.Adapter<VehicleTypeSelectionAdapter.ViewHolderVehicle>(), ItemListener {
    /**
     * -1 means nothing is selected; it equals RecyclerView.NO_POSITION, which
     * getSelectedVehicleType checks against.
     */
    private var selectedPosition: Int = -1

    private fun clearSelection() {
        vehicleTypes?.let {
            // Only the item's flag is cleared here; selectedPosition is left as it is for the
            // caller to overwrite.
            if (selectedPosition>=0 && selectedPosition<(it.size)) {
                it[selectedPosition].isSelected = false
                notifyItemChanged(selectedPosition)
            }
        }
    }

    private fun selectPosition(pos: Int) {
        // Indexes outside the list are ignored, and so is any index when the list is null (size
        // 0); for example, a defaultIndex of -1 leaves nothing selected.
        if (pos >= 0 && pos<(vehicleTypes?.size?:0)) {
            // Tapping the row that is already selected does nothing, so a tap cannot clear the
            // choice.
            if (selectedPosition != pos) {
                clearSelection()
                (vehicleTypes?.get(pos))?.let {
                    it.isSelected = true
                    selectedPosition = pos
                    notifyItemChanged(selectedPosition)
                }
            }
        }
    }

    override fun onItemClick(parentView: View?, childView: View?) {
        // parentView is the row's whole item view, passed in by the holder's click listener; the
        // !! throws if it is null.
        val pos = recyclerView.getChildAdapterPosition(parentView!!)
        // getChildAdapterPosition returns NO_POSITION for a view that no longer maps to an adapter
        // position, for example while updates are pending.
        if (pos != RecyclerView.NO_POSITION)
            selectPosition(pos)
    }

    fun getSelectedVehicleType(): CityResponse.VehicleType? {
        // Returns null while nothing is selected; the list must be non-null when this is called.
        return if (selectedPosition!=RecyclerView.NO_POSITION && selectedPosition<= vehicleTypes!!.size)
            vehicleTypes!![selectedPosition]
        else null
    }

    override fun onBindViewHolder(holder: ViewHolderVehicle, i: Int) {
        val vehicleType = vehicleTypes!![i]
        vehicleType.let {
            val vehicle = it.vehicleType
            // The auto icon is the fallback for a null or unmatched vehicleType.
            var imageResId = R.drawable.ic_auto_request
            if (vehicle != null && vehicle == VehicleTypeValue.AUTOS.value) {
                imageResId = R.drawable.ic_auto_request
            } else if (vehicle != null && vehicle == VehicleTypeValue.BIKES.value) {
                imageResId = R.drawable.ic_ride_accept_bike
            } else if (vehicle != null && vehicle == VehicleTypeValue.TAXI.value) {
                imageResId = R.drawable.ic_ride_accept_taxi
            } else if (vehicle != null && vehicle == VehicleTypeValue.MINI_TRUCK.value) {
                imageResId = R.drawable.ic_ride_accept_mini_truck
            } else if (vehicle != null && vehicle == VehicleTypeValue.E_RICK.value) {
                imageResId = R.drawable.ic_ride_accept_erick
            }

            // A non-empty driverIcon URL takes priority over the local drawable, and the spinner
            // stays visible until Picasso reports success or failure.
            if (!TextUtils.isEmpty(it.driverIcon)) {
                holder.progressBar.setVisible()
                Picasso.get().load(it.driverIcon)
                        .into(holder.vehicleImage, object : Callback {
                            override fun onSuccess() {
                                holder.progressBar.setGone()
                            }

                            override fun onError(e: Exception) {
                                holder.progressBar.setGone()
                                holder.vehicleImage.setImageResource(R.drawable.ic_error_grey_light)
                            }
                        })
            } else {
                // The holder may be recycled, so a pending load for an earlier item is cancelled;
                // otherwise it could overwrite the local drawable set next.
                Picasso.get().cancelRequest(holder.vehicleImage)
                holder.progressBar.setGone()
                holder.vehicleImage.setImageResource(imageResId)
            }

            // The tick follows the item's isSelected flag, which selectPosition and clearSelection
            // keep up to date.
            holder.tickImage.setImageResource(if (it.isSelected) R.drawable.ic_tick_green_20 else R.drawable.circle_grey_stroke_theme)
            holder.nameText.text = it.vehicleName
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): ViewHolderVehicle {
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.list_item_driver_vehicle, viewGroup, false)
        return ViewHolderVehicle(view, this)
    }

    fun updateVehicleTypes(vehicleTypes: MutableList<CityResponse.VehicleType>?, defaultIndex: Int) {
        // The flag is cleared while the old list is still attached, so the previously selected
        // item does not stay marked.
        clearSelection()
        // selectedPosition is reset because selectPosition skips an index equal to
        // selectedPosition; without this, a defaultIndex equal to the old index would never be
        // marked in the new list.
        this.selectedPosition = -1
        this.vehicleTypes = vehicleTypes
        this.notifyDataSetChanged()
        // This runs after notifyDataSetChanged, so the default row is marked in the new list and
        // redrawn with its tick.
        selectPosition(defaultIndex)
    }

    override fun getItemCount(): Int {
        return vehicleTypes?.size?:0
    }

    /**
     * The holder is an inner class so that it can read the adapter's context for the typeface.
     */
    inner class ViewHolderVehicle(convertView: View, itemListener: ItemListener) : RecyclerView.ViewHolder(convertView) {
        private val rootLayout: ConstraintLayout = itemView.findViewById(R.id.clRoot)

        val vehicleImage: ImageView = itemView.findViewById(R.id.ivVehicle)
        val nameText: TextView = itemView.findViewById(R.id.tvName)
        val tickImage: ImageView = itemView.findViewById(R.id.ivVehicleTick)
        val progressBar: View = itemView.findViewById(R.id.progress_bar)

        init {
            nameText.typeface = Fonts.textTypeface(context)
            // The listener passes convertView as parentView, so the adapter can look up the row's
            // position whichever child was tapped.
            rootLayout.setOnClickListener { view -> itemListener.onItemClick(convertView, view) }
        }
    }
}
