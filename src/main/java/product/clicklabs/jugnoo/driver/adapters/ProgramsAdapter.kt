/*
 * Shows incentive programs in a RecyclerView as one flat list that mixes section headers with
 * program rows. updateItems rebuilds that list and keeps only ProgramModel.Data entries. It puts a
 * header before the first status-1 program and before the first status-0 program, and
 * getItemViewType picks the layout by whether an entry is a HeaderData. Program rows show the
 * name, rides, dates and a step progress bar whose total is the highest ride threshold, with a
 * marker at each threshold. The details icon calls back into the stored activity, which is
 * assigned only in updateItems and only when its input is non-empty.
 */
package product.clicklabs.jugnoo.driver.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import params.com.stepprogressview.StepProgressView
import product.clicklabs.jugnoo.driver.IncentiveActivity
import product.clicklabs.jugnoo.driver.ui.models.ProgramModel
import product.clicklabs.jugnoo.driver.utils.DateOperations
import production.moto.driver.R
import java.util.Collections

class ProgramsAdapter :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Holds HeaderData and ProgramModel.Data objects in display order.
     */
    private var items: ArrayList<Any> = ArrayList()
    lateinit var activity: IncentiveActivity
    private val headerViewType = 1
    private val programViewType = 2

    override fun getItemViewType(position: Int): Int {
        // Anything that is not a HeaderData counts as a program row; updateItems adds only these
        // two kinds.
        return if (items[position] is HeaderData) {
            headerViewType
        } else {
            programViewType
        }
    }

    inner class HeaderData(val text: String)

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        if (holder is ProgramViewHolder) {
            // A ProgramViewHolder is created only for programViewType, which is used only for
            // non-header entries.
            val programModel = items[position] as ProgramModel.Data
            holder.programNameView.text = programModel.progName
            holder.completedRidesView.text = programModel.ridesCompleted.toString()
            if (items.size > 0) {
                // The bottom divider is hidden on the last row only; with 5 items, position 4 is
                // invisible and positions 0 to 3 are visible.
                if (position == items.size - 1) holder.bottomView.visibility =
                    View.INVISIBLE else holder.bottomView.visibility =
                    View.VISIBLE
            } else {
                holder.bottomView.visibility = View.VISIBLE
            }
            holder.detailsIcon.tag = position
            // The listener is replaced on every bind, so it always refers to the program currently
            // shown in this recycled holder.
            holder.detailsIcon.setOnClickListener { view -> openProgramDetails(this, programModel, view) }
            // Status 1 shows the current date range and the progress bar. Any other status shows
            // the program_dur text followed by the formatted start and end dates joined by "-",
            // and hides the bar.
            if (programModel.status == 1) {
                holder.datesView.text = DateOperations.currentDateRange()
                holder.ridesProgress.visibility = View.VISIBLE
            } else {
                holder.datesView.text = activity.getString(R.string.program_dur) +
                        DateOperations.formatDate(DateOperations.convertDate(programModel.startDate)) +
                        "-" + DateOperations.formatDate(DateOperations.convertDate(programModel.endDate))
                holder.ridesProgress.visibility = View.GONE
            }
            holder.ridesProgress.setCurrentProgress(programModel.ridesCompleted)
            if (programModel.incentive.size > 0) {
                // Despite its name, this tracks the largest rides threshold; thresholds 10, 25 and
                // 15 give a total of 25.
                var maxHours = 0
                for (i in 0 until programModel.incentive.size) {
                    if (maxHours < programModel.incentive[i].rides) {
                        maxHours = programModel.incentive[i].rides
                    }
                }
                holder.ridesProgress.setTotalProgress(maxHours)

                // Sorting ascending by rides happens in place on the model's own list, so the
                // order persists. The markers for the example become [10, 15, 25].
                Collections.sort(
                    programModel.incentive,
                    Comparator<ProgramModel.Thresholds> { lhs, rhs -> lhs.rides.compareTo(rhs.rides) }
                )
                holder.ridesProgress.setMarkers(programModel.incentive.map { it.rides }.toMutableList())
            }
        } else if (holder is HeaderViewHolder) {
            val headerData = items[position] as HeaderData
            holder.typeView.text = headerData.text
        }
    }

    fun updateItems(
        details: ArrayList<Any>?,
        activity: IncentiveActivity
    ) {
        // The list is cleared first. With null or empty details it stays empty, no change
        // notification is sent and activity is left as it was.
        items.clear()
        if (details != null && details.size > 0) {
            // A header goes before the first current and the first expired program
            var current = false
            var expired = false
            // Headers land where the first program of each status appears. Statuses [1, 1, 0] give
            // [current header, p1, p2, expired header, p3], and [0, 1] gives [expired header, p0,
            // current header, p1]. A status other than 0 or 1 gets no header.
            for (`object` in details) {
                if (`object` is ProgramModel.Data) {
                    val programModel = `object`
                    if (!current && programModel.status == 1) {
                        current = true
                        val headerData = HeaderData(activity.getString(R.string.current_program))
                        items.add(headerData)
                    }
                    if (!expired && programModel.status == 0) {
                        expired = true
                        val headerData = HeaderData(activity.getString(R.string.expired_programs))
                        items.add(headerData)
                    }
                    items.add(`object`)
                }
            }
            // The activity is stored for getString during binding and for handling the details
            // icon.
            this.activity = activity
            notifyDataSetChanged()
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return if (viewType == headerViewType) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.list_item_program_header, parent, false)
            HeaderViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.list_item_program, parent, false)
            ProgramViewHolder(view)
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    inner class ProgramViewHolder(view: View) :
        RecyclerView.ViewHolder(view) {
        val datesView: TextView = view.findViewById(R.id.tvDates)
        val programNameView: TextView = view.findViewById(R.id.tvProgramName)
        val completedRidesView: TextView = view.findViewById(R.id.tvCompletedRides)
        val bottomView: View = view.findViewById(R.id.vwBottom)
        val ridesProgress: StepProgressView = view.findViewById(R.id.pbRides)
        val detailsIcon: ImageView = view.findViewById(R.id.ivProgramDetails)
    }

    inner class HeaderViewHolder(view: View) :
        RecyclerView.ViewHolder(view) {
        val typeView: TextView = view.findViewById(R.id.tvProgramType)
    }

    companion object {
        /**
         * Reads the adapter's activity at click time, so it uses whichever activity the latest
         * non-empty updateItems call set.
         */
        private fun openProgramDetails(
            programsAdapter: ProgramsAdapter,
            programModel: ProgramModel.Data,
            view: View
        ) {
            programsAdapter.activity.showProgramDetails(programModel)
        }
    }
}
