/*
 * Shows a row of bid amounts, each a percentage step above an initial bid, and reports which one
 * the user taps. `populate` builds the list and marks the entry equal to the current bid as
 * selected. Each view holder forwards clicks through `ItemListener` to `onItemClick`. That method
 * finds the row position in the RecyclerView, moves the single selection there, redraws, and calls
 * `Callback.onBidSelected` with the id given to `populate`. The list starts empty, so no rows
 * appear until `populate` runs.
 */
package product.clicklabs.jugnoo.driver.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import product.clicklabs.jugnoo.driver.MyApplication
import product.clicklabs.jugnoo.driver.utils.Utils
import production.moto.driver.R

class BidIncrementAdapter(
    private var recyclerView: RecyclerView,
    private val callback:BidIncrementAdapter.Callback
)
    : RecyclerView.Adapter<BidIncrementAdapter.BidValViewHolder>(), ItemListener {

    interface Callback{
        fun onBidSelected(incrementVal: BidIncrementVal, adapterId:Int)
    }

    class BidValViewHolder (view: View, listener: ItemListener) :
        RecyclerView.ViewHolder(view) {
        val textView: TextView = view as TextView

        init {
            textView.setOnClickListener { view1 -> listener.onItemClick(view, view1) }
        }
    }

    private var bidValues = ArrayList<BidIncrementVal>()
    /**
     * Used only until `populate` replaces it with the caller's currency.
     */
    private var currency: String? = MyApplication.getInstance().resources.getString(R.string.currency_fallback)
    private var parentId = 0
    /**
     * Index of the highlighted row, or NO_POSITION when none is highlighted; it is kept in step
     * with the selected flags in `bidValues`.
     */
    private var selectedPos = RecyclerView.NO_POSITION

    override fun onItemClick(parentView: View?, childView: View?) {
        // The position comes from whichever RecyclerView was last passed to `populate`. A detached
        // view yields NO_POSITION, and the click is then ignored.
        val position = recyclerView.getChildLayoutPosition(parentView!!)
        if (position != RecyclerView.NO_POSITION) {
            when (childView!!.id) {
                R.id.tvBidVal -> {
                    // Every flag is cleared before one is set, so at most one entry is ever
                    // selected.
                    bidValues.forEach { it.setSelected(false) }
                    bidValues[position].setSelected(true)
                    selectedPos = position
                    // A full rebind is needed so the previously highlighted row also loses its
                    // selected state.
                    notifyDataSetChanged()
                    callback.onBidSelected(bidValues[position], parentId)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BidValViewHolder {
        val layoutView = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_bid_increment, parent, false)
        // 10dp is converted to pixels and applied to the start, end and bottom margins of every
        // item.
        val spacing: Int = Utils.dpToPx(parent.context, 10f)

        (layoutView.layoutParams as ViewGroup.MarginLayoutParams).apply {
            marginStart = spacing
            marginEnd = spacing
            bottomMargin = spacing
            layoutView.layoutParams = this
        }

        return BidValViewHolder(layoutView, this)
    }


    override fun onBindViewHolder(holder: BidValViewHolder, position: Int) {
        holder.textView.text =
            Utils.formatCurrencyAmount(currency, bidValues[position].getValue()!!)
        // The selection is shown only through the TextView's selected state, which the item layout
        // can style.
        holder.textView.isSelected = position == selectedPos
    }


    fun populate(
        id: Int,
        currency: String?,
        initialBidVal: Double,
        bidIncPerInc: Double,
        currentBidValue: Double,
        bidIncCount: Int,
        rv: RecyclerView
    ) {
        recyclerView = rv
        parentId = id
        this@BidIncrementAdapter.currency = currency
        bidValues.clear()
        selectedPos = RecyclerView.NO_POSITION
        for (i in 1..bidIncCount) {
            // Each step is a percentage of the initial bid, not compounded. For example, an
            // initial bid of 100, a step of 5 and a count of 3 give 105, 110 and 115. A count of 0
            // or less leaves the list empty.
            val value: Double = initialBidVal + i * bidIncPerInc * initialBidVal / 100
            bidValues.add(BidIncrementVal(value, (currentBidValue == value)))
            // This uses exact double equality, so only a current value computed the same way
            // matches. With the example above, a current bid of 110.0 matches i = 2 and gives
            // selectedPos 1.
            if (currentBidValue == value) selectedPos = i - 1
        }
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        var itemCount = 0
        itemCount = bidValues.size
        return itemCount
    }
}
