/*
 * Lists toll charges with a name and a formatted amount, and lets the driver open or delete each
 * toll. updateTolls rebuilds the shown list from the caller's data, skipping edited tolls whose
 * edited value is not positive, and stores the currency used for formatting. Row taps and delete
 * taps both go through onChildClick, which turns the row into a position and calls Callback. The
 * list the callback hands back, returned by removeToll or passed later to onResult, is fed back
 * into updateTolls, so the adapter always shows the callee's latest list.
 */
package product.clicklabs.jugnoo.driver.adapters

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import production.moto.driver.R
import product.clicklabs.jugnoo.driver.retrofit.model.TollData
import product.clicklabs.jugnoo.driver.utils.DialogPopup
import product.clicklabs.jugnoo.driver.utils.Utils

class TollDataAdapter(
    private val activity: Activity,
    private val recyclerView: RecyclerView,
    private val callback: Callback
) :
    RecyclerView.Adapter<TollDataAdapter.FareDetailViewHolder>(), ItemListener {

    /**
     * Positions index this filtered copy, not the caller's list: if the caller has [A edited to
     * 0.0, B], B shows at position 0 while it is index 1 in the source, which is why callbacks
     * also receive the TollData object.
     */
    private val tolls = arrayListOf<TollData>()

    /**
     * Binding a row before the first updateTolls call throws, since this is lateinit.
     */
    private lateinit var currency: String

    fun updateTolls(tollData: ArrayList<TollData>?, currency: String) {
        // Clearing first makes each call a replacement rather than an append.
        this.tolls.clear()
        // Edited tolls are only shown when their edited value is positive
        tollData!!.forEach {
            // An unedited toll is kept whatever its value; an edited one with editedToll 0.0 is
            // skipped.
            if (!it.isEdited || it.editedToll > 0.0)
                this.tolls.add(it)
        }
        this.currency = currency
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FareDetailViewHolder {
        return FareDetailViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.list_item_toll, parent, false),
            this
        )
    }

    override fun onChildClick(parentView: View?, childView: View?) {
        recyclerView.getChildLayoutPosition(parentView!!).let { position ->
            if (position != RecyclerView.NO_POSITION.toInt()) {
                when (childView!!.id) {
                    R.id.clRoot -> {
                        // The callee may invoke onResult later with a fresh list and currency,
                        // which rebuild the adapter.
                        callback.onTollSelected(position, tolls[position]) { tollData, currency ->
                            updateTolls(tollData, currency)
                        }
                    }
                    R.id.ivDelete -> {
                        // Deletion runs only once the user confirms the dialog; position is
                        // captured at click time, while tolls[position] is read when the confirm
                        // runs.
                        DialogPopup.showInfoDialog(
                            activity,
                            activity.getString(R.string.are_you_sure_you_want_to_delete_this_toll)
                        ) {
                            // The stored currency is reused because removeToll returns only the
                            // list.
                            updateTolls(callback.removeToll(position, tolls[position]), currency)
                        }
                    }
                }
            }
        }

    }

    override fun onBindViewHolder(holder: FareDetailViewHolder, position: Int) {
        holder.name.text = tolls[position].tollName
        holder.value.text = Utils.formatCurrencyAmount(currency, tolls[position].effectiveToll)
        // The divider is hidden on the last row: with 3 tolls, row 2 has none.
        holder.divider.visibility = if (position == itemCount - 1) View.GONE else View.VISIBLE
    }

    override fun getItemCount(): Int = tolls.size

    inner class FareDetailViewHolder(view: View, listener: ItemListener) :
        RecyclerView.ViewHolder(view) {
        private val root: ConstraintLayout = view.findViewById(R.id.clRoot)
        val name: TextView = view.findViewById(R.id.tvTollName)
        val value: TextView = view.findViewById(R.id.tvTollValue)
        private val deleteButton: ImageView = view.findViewById(R.id.ivDelete)
        val divider: View = view.findViewById(R.id.vDiv)

        init {
            // Both listeners pass the row view so onChildClick can find the position, and the
            // child view whose id picks the action.
            root.setOnClickListener { listener.onChildClick(view, root) }
            deleteButton.setOnClickListener { listener.onChildClick(view, deleteButton) }
        }
    }

    interface Callback {
        fun onTollSelected(
            pos: Int,
            tollData: TollData,
            onResult: (tollData: ArrayList<TollData>?, currency: String) -> Unit
        )


        /**
         * Returns the full remaining list, which updateTolls filters again.
         */
        fun removeToll(pos: Int, tollData: TollData): ArrayList<TollData>

    }
}
