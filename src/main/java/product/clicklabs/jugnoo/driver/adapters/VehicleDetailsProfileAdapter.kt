/*
 * Shows vehicle details as label and value rows, keeping only entries whose value is non-empty.
 * updateDetails stores the filtered list and redraws. Until it is first called, details is
 * uninitialised and getItemCount reports 0, so no row is ever bound against the missing list.
 */
package product.clicklabs.jugnoo.driver.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import production.moto.driver.R

class VehicleDetailsProfileAdapter : RecyclerView.Adapter<VehicleDetailsProfileAdapter.VehicleDetailViewHolder>() {

    lateinit var details: List<VehicleDetail>

    override fun onBindViewHolder(holder: VehicleDetailViewHolder, position: Int) {
        holder.label.text = details[position].name
        holder.value.text = details[position].value
        // The separator is hidden under the last row only.
        holder.separator.run { visibility = if (position == details.size - 1) View.GONE else View.VISIBLE }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VehicleDetailViewHolder =
        VehicleDetailViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_profile_vehicle_details, parent, false)
        )

    fun updateDetails(details: List<VehicleDetail>) {
        // For [Color with null, Doors with "4"], only the Doors row is kept.
        this.details = details.filter { !it.value.isNullOrEmpty() }
        notifyDataSetChanged()
    }

    /**
     * The isInitialized check keeps the RecyclerView from reading details before the first update.
     */
    override fun getItemCount(): Int = if (this::details.isInitialized) details.size else 0

    inner class VehicleDetailViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val label: TextView = view.findViewById(R.id.tvLabel)
        val value: TextView = view.findViewById(R.id.tvValue)
        val separator: View = view.findViewById(R.id.sep)
    }
}
