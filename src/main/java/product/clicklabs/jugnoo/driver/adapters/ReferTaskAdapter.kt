/*
 * Shows one card per referral entry in a RecyclerView, with rows for name, phone, money, credits
 * and ride counts, plus a colored status label. onCreateViewHolder inflates the row layout, and
 * ViewHolder looks up its views once per inflated row. onBindViewHolder then fills those views
 * from referInfos at the given position. updateList swaps the backing list and redraws all rows.
 * Holders are recycled, so each bind sets each group's visibility itself rather than relying on
 * the layout default.
 */
package product.clicklabs.jugnoo.driver.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView
import product.clicklabs.jugnoo.driver.MyApplication
import product.clicklabs.jugnoo.driver.R.id
import product.clicklabs.jugnoo.driver.retrofit.model.ReferInfo
import product.clicklabs.jugnoo.driver.utils.Prefs
import product.clicklabs.jugnoo.driver.utils.Utils
import product.clicklabs.jugnoo.driver.utils.setGone
import product.clicklabs.jugnoo.driver.utils.setVisible
import production.moto.driver.R

class ReferTaskAdapter (list: List<ReferInfo>) :
        RecyclerView.Adapter<ReferTaskAdapter.ViewHolder>() {


    /**
     * Reassigned by updateList; every bind reads the entry at the given position from whichever
     * list is current.
     */
    private var referInfos = list

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_refer_task, parent, false)
        return ViewHolder(itemView)
    }

    /**
     * notifyDataSetChanged redraws every row with no per-item diffing, so callers pass the
     * complete new list, not just changed entries.
     */
    fun updateList(list: List<ReferInfo>) {
        referInfos = list
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Context is taken from a bound view and serves both the Prefs currency lookup and the
        // color and drawable lookups below.
        val context = holder.driverNameValue.context

        // A null or empty name hides the whole name group rather than showing a blank label.
        if(referInfos[position].name.isNullOrEmpty()) {
            setGone(holder.groupName)
        }
        else {
            setVisible(holder.groupName)
            holder.driverNameValue.text = referInfos[position].name
        }
        holder.driverNoValue.text = referInfos[position].phoneNo

        // A zero amount hides its row. A nonzero one is formatted with the currency saved in Prefs
        // under "currency", falling back to the resource string. For example, totalMoney 150 is
        // shown as formatCurrency(currency, "150").
        if (referInfos[position].totalMoney == 0) {
            setGone(holder.groupTotalMoney)
        } else {
            setVisible(holder.groupTotalMoney)
            holder.totalMoneyValue.text = Utils.formatCurrency(
                    Prefs.with(context).getString("currency", MyApplication.getInstance().resources.getString(R.string.currency_fallback)!!),
                    "${referInfos[position].totalMoney}"
            )
        }

        // Credits are shown as a plain number with no currency formatting.
        if (referInfos[position].totalCredits == 0) {
            setGone(holder.groupTotalCredits)
        } else {
            setVisible(holder.groupTotalCredits)
            holder.totalCreditsValue.text = "${referInfos[position].totalCredits}"
        }

        if (referInfos[position].processedMoney == 0) {
            setGone(holder.groupMoneyProcessed)
        } else {
            setVisible(holder.groupMoneyProcessed)
            holder.moneyProcessedValue.text = Utils.formatCurrency(
                    Prefs.with(context).getString("currency",
                            MyApplication.getInstance().resources.getString(R.string.currency_fallback)!!),
                    "${referInfos[position].processedMoney}"
            )
        }

        if (referInfos[position].processedCredits == 0) {
            setGone(holder.groupCreditsProcessed)
        } else {
            setVisible(holder.groupCreditsProcessed)
            holder.creditsProcessedValue.text = "${referInfos[position].processedCredits}"
        }

        if (referInfos[position].userNumRides == 0) {
            setGone(holder.groupTotalTargets)
        } else {
            setVisible(holder.groupTotalTargets)
            holder.totalTargetsValue.text = "${referInfos[position].userNumRides}"
        }

        // Label styling is chosen by comparing status with the TaskType codes: SUCCESS, then
        // PENDING, with every other value falling through to else.
        holder.status2.apply {

            when {
                referInfos[position].status == TaskType.SUCCESS.i -> {
                    // The label is hidden only when nextTarget exists and its numRides is 0. A
                    // null nextTarget makes the comparison null == 0, which is false, so the label
                    // stays visible.
                    if(referInfos[position].nextTarget?.numRides == 0) holder.status2.visibility = View.GONE
                    else visibility = View.VISIBLE

                    // Green styling is the default for success but is replaced by theme styling
                    // whenever nextTarget is non-null.
                    setTextColor(context.resources.getColor(R.color.green_online))
                    background = context.resources.getDrawable(R.drawable.green_rounded_with_dim_green)

                    if(referInfos[position].nextTarget != null) {
                        setTextColor(context.resources.getColor(R.color.themeColor))
                        background = context.resources.getDrawable(R.drawable.theme_stroke_alpha_background)
                    }

                    // These repeat the visibility already set above for the same nonzero values,
                    // so success leaves those rows as the earlier checks decided.
                    if (referInfos[position].processedCredits != 0)
                    {
                        setVisible(holder.groupCreditsProcessed)
                    }
                    if (referInfos[position].processedMoney != 0)
                    {
                        setVisible(holder.groupMoneyProcessed)
                    }
                    if (referInfos[position].userNumRides != 0)
                    {
                        setVisible(holder.groupTotalTargets)
                    }
                }

                referInfos[position].status == TaskType.PENDING.i -> {
                    visibility = View.VISIBLE

                    // Pending hides the processed and ride-count rows even when their nonzero
                    // values made them visible a few lines earlier.
                    setGone(holder.groupCreditsProcessed)
                    setGone(holder.groupMoneyProcessed)
                    setGone(holder.groupTotalTargets)

                    setTextColor(context.resources.getColor(R.color.themeColor))
                    background = context.resources.getDrawable(R.drawable.theme_stroke_alpha_background)
                }

                else -> {
                    // Any status that is neither SUCCESS nor PENDING gets the same hidden rows as
                    // pending, but red styling.
                    visibility = View.VISIBLE

                    setGone(holder.groupCreditsProcessed)
                    setGone(holder.groupMoneyProcessed)
                    setGone(holder.groupTotalTargets)

                    setTextColor(context.resources.getColor(R.color.red_offline))
                    background = context.resources.getDrawable(R.drawable.red_rounded_with_alpha_background)
                }
            }

            // The message text is set after the branch for every status, even when the success
            // case has hidden the label.
            text = referInfos[position].taskMessage
        }
    }

    override fun getItemCount(): Int {
        // Both branches return referInfos.size; an empty list yields 0.
        return if (referInfos.isNotEmpty()) referInfos.size else 0
    }

    /**
     * The row layout comes from production.moto.driver.R, while the view ids come from
     * product.clicklabs.jugnoo.driver.R.id. Each findViewById runs once per inflated row, so later
     * binds reuse these references.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val groupTotalMoney: Group = itemView.findViewById(id.groupTotalMoney)
        val groupTotalCredits: Group = itemView.findViewById(id.groupTotalCredits)
        val groupMoneyProcessed: Group = itemView.findViewById(id.groupMoneyProcessed)
        val groupCreditsProcessed: Group = itemView.findViewById(id.groupCreditsProcessed)
        val groupTotalTargets: Group = itemView.findViewById(id.groupTotalTargets)
        val groupName: Group = itemView.findViewById(id.groupName)
        val groupNo: Group = itemView.findViewById(id.groupNo)
        val creditsProcessedValue: TextView = itemView.findViewById(id.tvCreditsProcessedValue)
        val moneyProcessedValue: TextView = itemView.findViewById(id.tvMoneyProcessedValue)
        val totalCreditsValue: TextView = itemView.findViewById(id.tvTotalCreditsValue)
        val totalMoneyValue: TextView = itemView.findViewById(id.tvTotalMoneyValue)
        val totalTargetsValue: TextView = itemView.findViewById(id.tvTotalTargetsValue)
        val driverNoValue: TextView = itemView.findViewById(id.tvDriverNoValue)
        val driverNameValue: TextView = itemView.findViewById(id.tvDriverNameValue)
        val status2: TextView = itemView.findViewById(id.tvStatus2)
    }
}
