/*
 * Lists fare lines, each shown as a name and a currency-formatted value. `setDetails` stores the
 * list and currency and redraws. Before that call, or after passing null, the item count is 0.
 * `onBindViewHolder` relies on this, since it dereferences the list with `!!`.
 */
package product.clicklabs.jugnoo.driver.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import product.clicklabs.jugnoo.driver.datastructure.FareDetail
import product.clicklabs.jugnoo.driver.utils.Utils
import production.moto.driver.R

class FareDetailsAdapter
    : RecyclerView.Adapter<FareDetailsAdapter.FareDetailViewHolder>() {

    private var details: ArrayList<FareDetail>? = null
    private var currency: String? = null

    class FareDetailViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val nameView: TextView = itemView.findViewById(R.id.tvName)
        val valueView: TextView = itemView.findViewById(R.id.tvValue)
    }

    override fun onBindViewHolder(holder: FareDetailViewHolder, position: Int) {
        holder.nameView.text = details!![position].name
        // Each value is formatted with the currency last passed to `setDetails`. Handling of a
        // null currency is left to `Utils.formatCurrencyAmount`.
        holder.valueView.text =
                Utils.formatCurrencyAmount(currency,
                    details!!.get(
                            position
                        ).value
                )
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FareDetailViewHolder {
        return FareDetailViewHolder(LayoutInflater.from(parent.context)
                .inflate(R.layout.list_item_fare_detail, parent, false))
    }

    override fun getItemCount(): Int {
        var itemCount = 0
        // A null list counts as zero rows.
        itemCount = if (details != null) details!!.size else 0
        return itemCount
    }

    // The list is stored, not copied, so later changes made by the caller need another notify
    // before they show.
    fun setDetails(details: ArrayList<FareDetail>?, currency: String?) {
        this.details = details
        this.currency = currency
        notifyDataSetChanged()
    }
}
