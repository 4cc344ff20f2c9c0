/*
 * Shows a list of strings as tappable rows in a RecyclerView and reports taps back by row
 * position. Each ViewHolder gets the callback when it is created, sets the font once and attaches
 * its click listener in init. Binding then only swaps the text, so the same listener serves the
 * holder through every rebind.
 */
package product.clicklabs.jugnoo.driver.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import product.clicklabs.jugnoo.driver.utils.Fonts
import production.moto.driver.R

class IncomeDetailsAdapter(
    listIncome: List<String>,
    private val callback: Callback
) : RecyclerView.Adapter<IncomeDetailsAdapter.ViewHolder>() {

    /**
     * Keeps the caller's list reference, so getItemCount and binding read whatever that list holds
     * at the time.
     */
    private val items = listIncome

    interface Callback {
        fun onItemSelected(position: Int)
    }

    class ViewHolder(
        itemView: View,
        callback: Callback
    ) : RecyclerView.ViewHolder(itemView) {
        val nameView = itemView.findViewById<TextView>(R.id.tvName)

        init {
            nameView.typeface = Fonts.textTypeface(itemView.context)
            // The listener captures the holder itself, not a bound position, so the position is
            // looked up only when the tap happens.
            nameView.setOnClickListener { view -> onItemClicked(callback, this, view) }
        }

        companion object {
            private fun onItemClicked(
                callback: Callback,
                holder: ViewHolder,
                view: View
            ) {
                // adapterPosition is read at click time, so it reflects the row's current place in
                // the adapter rather than the position it was first bound at.
                callback.onItemSelected(holder.adapterPosition)
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_support_option, parent, false)
        return ViewHolder(view, callback)
    }

    override fun onBindViewHolder(
        holder: ViewHolder,
        position: Int
    ) {
        holder.nameView.text = items[position]
    }

    override fun getItemCount() = items.size
}
