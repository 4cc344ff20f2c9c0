/*
 * Shows the details of one incentive program. Once the view exists, it takes the program from the
 * hosting IncentiveActivity, fills the text fields and lists the thresholds through the nested
 * adapter. It also sets a step progress bar: its total is the largest threshold ride count, it has
 * one marker per threshold, and its current value is the completed rides. bindProgramData uses the
 * synthetic view references, so it only works after onCreateView has inflated the layout.
 */
package product.clicklabs.jugnoo.driver.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.synthetic.main.fragment_program_details.*

import params.com.stepprogressview.StepProgressView

import product.clicklabs.jugnoo.driver.IncentiveActivity
import product.clicklabs.jugnoo.driver.ui.models.ProgramModel
import product.clicklabs.jugnoo.driver.utils.DateOperations
import product.clicklabs.jugnoo.driver.utils.inflateLayout

import production.moto.driver.R

class ProgramDetailFragment : Fragment() {

    /**
     * Running maximum of threshold ride counts. It starts at 0 and is kept across calls to
     * bindProgramData.
     */
    private var maxThreshold: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // When there is no container, the safe call returns null, so the fragment then has no
        // view.
        return container?.inflateLayout(R.layout.fragment_program_details)
    }



    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * One adapter per fragment instance, attached again on each bind.
     */
    private val thresholdAdapter = ThresholdAdapter()

    /**
     * Shows or hides, as one group, the views that only make sense for a running program.
     */
    fun setExpiredVisibility(isExpired : Boolean){

        if(isExpired) {
            tvTodayDate.visibility = View.GONE
            tvCompleted.visibility = View.GONE
            tvCompletedRides.visibility = View.GONE
            pbRides.visibility = View.GONE
            vwBottom.visibility = View.GONE

        }else{
            tvTodayDate.visibility = View.VISIBLE
            tvCompleted.visibility = View.VISIBLE
            tvCompletedRides.visibility = View.VISIBLE
            pbRides.visibility = View.VISIBLE
            vwBottom.visibility = View.VISIBLE

        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The cast throws ClassCastException if the host activity is not an IncentiveActivity.
        bindProgramData((activity as IncentiveActivity).getProgramData())
    }

    fun bindProgramData(programData: ProgramModel.Data) {

        // Builds the program_dur text, then the formatted start date, a hyphen and the formatted
        // end date.
        tvDates.text = getString(R.string.program_dur) + DateOperations.formatDate(DateOperations.parseDate(programData.startDate)) + "-" + DateOperations.formatDate(
            DateOperations.parseDate(
                programData.endDate
            )
        )
        tvTodayDate.text = DateOperations.getTodayDate()


        tvProgramName.text = programData.progName
        tvDescription.text = programData.description
        tvCompletedRides.text = programData.ridesCompleted.toString() + " " + getString(R.string.rides)


        rvThresholds.layoutManager = LinearLayoutManager(activity)
        rvThresholds.adapter = thresholdAdapter
        thresholdAdapter.setThresholds(programData.incentive)

        val status : Int = programData.status

        // Only status 0 counts as expired; every other value shows the progress views.
        setExpiredVisibility((status == 0))


        // For thresholds with 10, 25 and 40 rides, the total becomes 40 and the markers are [10,
        // 25, 40]. An empty list leaves the bar's total and markers unchanged.
        if(programData.incentive.size > 0){
            // The highest ride threshold sets the total of the progress bar
            for(i in 0..programData.incentive.size-1){
                if(maxThreshold < programData.incentive.get(i).rides)
                    maxThreshold = programData.incentive.get(i).rides

            }
            pbRides.totalProgress = maxThreshold
            pbRides.markers = programData.incentive.map{it -> it.rides}.toMutableList()
        }

        // Set even when there are no thresholds.
        pbRides.currentProgress = programData.ridesCompleted
    }


    class ThresholdAdapter :
        RecyclerView.Adapter<ThresholdAdapter.ProgramViewHolder>() {

        inner class ProgramViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val valueView: TextView = view.findViewById<View>(R.id.tvThresholdValue) as TextView
            val priceView: TextView = view.findViewById<View>(R.id.tvThresholdPrice) as TextView
        }

        /**
         * Stays null until setThresholds is called. getItemCount then reports 0, so the non-null
         * assertions in onBindViewHolder are not reached.
         */
        private var thresholds: java.util.ArrayList<ProgramModel.Thresholds>? = null



        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProgramViewHolder {
            return ProgramViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.list_item_threshold, parent, false)
            )
        }

        override fun onBindViewHolder(holder: ProgramViewHolder, position: Int) {
            holder.valueView.text = thresholds!![position].rides.toString()
            holder.priceView.text = thresholds!![position].amount.toString()
        }

        override fun getItemCount() = if (thresholds == null) 0 else thresholds!!.size


        /**
         * Keeps a reference to the caller's list rather than a copy, and redraws all rows.
         */
        fun setThresholds(details: java.util.ArrayList<ProgramModel.Thresholds>) {
            this.thresholds = details
            notifyDataSetChanged()
        }
    }

}
