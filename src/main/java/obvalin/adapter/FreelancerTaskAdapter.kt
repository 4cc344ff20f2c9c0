package obvalin.adapter

import android.app.Activity
import android.content.Context
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.text.DecimalFormat
import java.text.NumberFormat
import obvalin.agent.sdk.R
import obvalin.appdata.AppManager
import obvalin.appdata.Constants
import obvalin.appdata.Dependencies
import obvalin.appdata.Restring
import obvalin.listener.OnJobStatusChangedListener
import obvalin.location.LocationUtils
import obvalin.metering.utils.MapUtils
import obvalin.model.FreeLancerTaskModel.FreelancerTask
import obvalin.model.NewTask
import obvalin.utility.Utils

/**
 * Adapter that lists freelancer task offers in one of three card layouts: pickup only, delivery
 * only, or a pickup together with a delivery. Each card shows time and type, address, distance, a
 * count of further stops, extra key and value rows, and accept and decline buttons that report
 * back through listener. The list is read by position on every bind, so it must stay in step with
 * what the RecyclerView was last notified of.
 */
class FreelancerTaskAdapter(
    private val listener: OnJobStatusChangedListener,
    private val activity: Activity,
    private var allFreelancerTaskList: ArrayList<FreelancerTask>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Taken from the parent in onCreateViewHolder. RecyclerView always creates a holder before
     * binding one, so the bind helpers that read this field see it set.
     */
    private var context: Context? = null

    /**
     * These three values are both what getItemViewType returns and the keys onCreateViewHolder and
     * onBindViewHolder switch on, so they must stay distinct.
     */
    private var pickupViewType: Int = 0
    private val deliveryViewType: Int = 1
    private val bothViewType: Int = 2

    /**
     * Scratch builder shared by both detail methods. It is reassigned before each use, so no value
     * carries over between rows.
     */
    private lateinit var spannableString: SpannableStringBuilder

    /**
     * isSinglePickup is checked first, so a task with both flags set is shown as a pickup card. A
     * task with neither flag uses the combined layout, which reads both pickups[0] and
     * deliveries[0].
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            allFreelancerTaskList[position].isSinglePickup -> pickupViewType
            allFreelancerTaskList[position].isSingleDelivery -> deliveryViewType
            else -> bothViewType
        }
    }

    /**
     * Each view type gets its own layout and matching holder class. onBindViewHolder relies on
     * this pairing when it casts the holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        context = parent.context
        return when (viewType) {
            pickupViewType -> {
                val itemView =
                    LayoutInflater.from(parent.context).inflate(R.layout.layout_pickup_task_item, parent, false)
                SinglePickUp(itemView)
            }
            deliveryViewType -> {
                val itemView =
                    LayoutInflater.from(parent.context).inflate(R.layout.layout_delivery_task_item, parent, false)
                SingleDelivery(itemView)
            }
            else -> {
                val itemView =
                    LayoutInflater.from(parent.context).inflate(R.layout.layout_freelancer_task_item, parent, false)
                BothPickUpAndDelivery(itemView)
            }
        }
    }

    override fun getItemCount(): Int {
        return allFreelancerTaskList.size
    }

    /**
     * The adapter keeps the list it is given and redraws every row. Later changes to that list
     * show only after another notify call.
     */
    fun updateList(allFreelancerTaskList: ArrayList<FreelancerTask>) {
        this.allFreelancerTaskList = allFreelancerTaskList
        notifyDataSetChanged()
    }

    /**
     * Each branch fills the text views, rebuilds the extra rows, sets the status, and then
     * replaces the click listeners. Replacing them on every bind means a recycled holder reports
     * the current job and position, not those of the row it showed before.
     */
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val currentJob: NewTask

        when (viewHolder.itemViewType) {
            pickupViewType -> {
                currentJob = allFreelancerTaskList[position].pickups[0]
                if (viewHolder is SinglePickUp) {
                    bindTaskInfo(
                        currentJob = currentJob,
                        tvTimeAndType = viewHolder.timeAndTypeView,
                        tvAddress = viewHolder.addressView,
                        tvDistance = viewHolder.distanceView,
                        tvCount = viewHolder.countView
                    )
                }
                // addPickupDetails takes the plain holder type and picks the target layout itself.
                addPickupDetails(allFreelancerTaskList[position], viewHolder)
                bindStatus(viewHolder, currentJob)

                viewHolder.itemView.findViewById<LinearLayout>(R.id.llAcceptPickUp).setOnClickListener {
                    acceptTask(currentJob, position)
                }
                viewHolder.itemView.findViewById<LinearLayout>(R.id.llDeclinePickUp).setOnClickListener {
                    declineTask(currentJob, position)
                }
            }
            deliveryViewType -> {
                currentJob = allFreelancerTaskList[position].deliveries[0]
                if (viewHolder is SingleDelivery) {
                    bindTaskInfo(
                        currentJob = currentJob,
                        tvTimeAndType = viewHolder.timeAndTypeView,
                        tvAddress = viewHolder.addressView,
                        tvDistance = viewHolder.distanceView,
                        tvCount = viewHolder.countView
                    )
                }
                // The delivery view type is always created as SingleDelivery in
                // onCreateViewHolder, so this cast matches the holder built for this type.
                addDeliveryDetails(allFreelancerTaskList[position], viewHolder as SingleDelivery)
                bindStatus(viewHolder, currentJob)

                viewHolder.itemView.findViewById<LinearLayout>(R.id.llAcceptDelivery).setOnClickListener {
                    acceptTask(currentJob, position)
                }
                viewHolder.itemView.findViewById<LinearLayout>(R.id.llDeclineDelivery).setOnClickListener {
                    declineTask(currentJob, position)
                }
            }
            // The combined card needs both lists to be non-empty. Status, accept and decline all
            // use the pickup job only, while the delivery job is used only for display.
            bothViewType -> {
                currentJob = allFreelancerTaskList[position].pickups[0]
                val currentJob2: NewTask = allFreelancerTaskList[position].deliveries[0]
                if (viewHolder is BothPickUpAndDelivery) {
                    bindTaskInfo(
                        currentJob = currentJob,
                        tvTimeAndType = viewHolder.pickupTimeAndTypeView,
                        tvAddress = viewHolder.pickupAddressView,
                        tvDistance = viewHolder.pickupDistanceView,
                        tvCount = viewHolder.countView
                    )
                    bindTaskInfo(
                        currentJob = currentJob2,
                        tvTimeAndType = viewHolder.deliveryTimeAndTypeView,
                        tvAddress = viewHolder.deliveryAddressView,
                        tvDistance = viewHolder.deliveryDistanceView,
                        tvCount = viewHolder.deliveryCountView
                    )
                }

                // Pickup and delivery rows go into separate containers of the same holder, so
                // neither call clears the other's rows.
                addPickupDetails(allFreelancerTaskList[position], viewHolder)
                addDeliveryDetails(allFreelancerTaskList[position], viewHolder)
                bindStatus(viewHolder, currentJob)

                viewHolder.itemView.findViewById<LinearLayout>(R.id.llAcceptPickAndDel).setOnClickListener {
                    acceptTask(currentJob, position)
                }
                viewHolder.itemView.findViewById<LinearLayout>(R.id.llDeclinePickAndDel).setOnClickListener {
                    declineTask(currentJob, position)
                }
            }
        }
    }

    /**
     * Turns the first pickup's extrasString into bold "key: value" rows. Before adding new rows it
     * clears the target container, because a recycled holder still holds the rows from its
     * previous task, which would otherwise pile up.
     */
    private fun addPickupDetails(
        freelancerTask: FreelancerTask,
        viewHolder: RecyclerView.ViewHolder
    ) {
        val layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        // These margin settings are computed but never attached to any view, so they have no
        // effect on the rows added below.
        layoutParams.setMargins(0, -Utils.dpToPx(context, 20f), 0, 0)
        val nestedLayoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        nestedLayoutParams.setMargins(0, Utils.dpToPx(context, 9f), 0, 0)

        val isSinglePickup = viewHolder is SinglePickUp

        if (isSinglePickup) {
            (viewHolder as SinglePickUp).keyValueLayout.removeAllViews()
        } else if (viewHolder is BothPickUpAndDelivery) {
            viewHolder.pickupKeyValueLayout.removeAllViews()
        }

        val pickupKeyValue = freelancerTask.pickups[0].extrasString
        if (Utils.isNotBlank(pickupKeyValue)) {
            // Only trailing empty pieces are dropped. For example, "Size|L|Color||" gives
            // ["Size","L","Color"], which has an odd count, so no rows are shown. Empty entries in
            // the middle are kept as values.
            val keyValuePairs: Array<String?> = pickupKeyValue.split("\\|".toRegex())
                .dropLastWhile { it.isEmpty() }
                .toTypedArray()
            // Keys and values alternate, so only an even count is shown
            if (keyValuePairs.size % 2 == 0) {
                // i moves two steps per pass: once inside the pre-increment that reads the value,
                // and once at the end. For "Size|L|t_d|Fragile" this gives two rows: "Size: L" and
                // the localized description label followed by ": Fragile".
                var i = 0
                while (i < keyValuePairs.size) {
                    val extrasTextView = TextView(context)
                    spannableString =
                        if (keyValuePairs[i] == "t_d") SpannableStringBuilder(context?.getString(R.string.description) + ": ")
                        else SpannableStringBuilder(keyValuePairs[i] + ": ")
                    // The span ends at length - 1, so it covers the key and the colon but not the
                    // trailing space. For "Size: " (length 6) it covers "Size:".
                    spannableString.setSpan(
                        StyleSpan(Typeface.BOLD),
                        0,
                        spannableString.length - 1,
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE
                    )
                    extrasTextView.text = spannableString

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // The style is applied before setTextSize, so the 14sp set below takes the
                        // place of any size the style defines.
                        extrasTextView.setTextAppearance(R.style.CustomTextAppearance_Bold)
                    }
                    // The value is appended after the bold key text, so the key and the value
                    // share one TextView on one line.
                    extrasTextView.append(keyValuePairs[++i])
                    extrasTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)

                    if (isSinglePickup) {
                        (viewHolder as SinglePickUp).keyValueLayout.addView(extrasTextView)
                    } else if (viewHolder is SingleDelivery) {
                        viewHolder.keyValueLayout.addView(extrasTextView)
                    } else if (viewHolder is BothPickUpAndDelivery) {
                        viewHolder.pickupKeyValueLayout.addView(extrasTextView)
                    }
                    i++
                }
            }
        }
    }

    /**
     * Same parsing and row building as addPickupDetails, but it reads deliveries[0] and writes
     * into the delivery container of either holder type.
     */
    private fun addDeliveryDetails(
        freelancerTask: FreelancerTask,
        viewHolder: RecyclerView.ViewHolder
    ) {
        val layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        layoutParams.setMargins(0, -Utils.dpToPx(context, 20f), 0, 0)
        val nestedLayoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        nestedLayoutParams.setMargins(0, Utils.dpToPx(context, 9f), 0, 0)

        val isSingleDelivery = viewHolder is SingleDelivery
        if (isSingleDelivery) {
            (viewHolder as SingleDelivery).keyValueLayout.removeAllViews()
        } else if (viewHolder is BothPickUpAndDelivery) {
            viewHolder.deliveryKeyValueLayout.removeAllViews()
        }

        // Clearing happens before the blank check, so a task with no extras also removes any rows
        // left over from a recycled holder.
        val deliveryKeyValue = freelancerTask.deliveries[0].extrasString
        if (Utils.isNotBlank(deliveryKeyValue)) {
            val keyValuePairs: Array<String?> = deliveryKeyValue.split("\\|".toRegex())
                .dropLastWhile { it.isEmpty() }
                .toTypedArray()

            // Keys and values alternate, so only an even count is shown
            if (keyValuePairs.size % 2 == 0) {
                var i = 0
                // Keys sit at even indexes and values at odd ones. The pre-increment below reads
                // the value and the final i++ moves to the next key.
                while (i < keyValuePairs.size) {
                    val extrasTextView = TextView(context)
                    spannableString =
                        if (keyValuePairs[i] == "t_d") SpannableStringBuilder(context?.getString(R.string.description) + ": ")
                        else SpannableStringBuilder(keyValuePairs[i] + ": ")
                    spannableString.setSpan(
                        StyleSpan(Typeface.BOLD),
                        0,
                        spannableString.length - 1,
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE
                    )
                    extrasTextView.setText(spannableString)

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        extrasTextView.setTextAppearance(R.style.CustomTextAppearance_Bold)
                    }
                    extrasTextView.append(keyValuePairs[++i])
                    extrasTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)

                    if (isSingleDelivery) {
                        (viewHolder as SingleDelivery).keyValueLayout.addView(extrasTextView)
                    } else if (viewHolder is BothPickUpAndDelivery) {
                        viewHolder.deliveryKeyValueLayout.addView(extrasTextView)
                    }

                    i++
                }
            }
        }
    }

    /**
     * Sets the accept label from the job status and shows decline only when the status is 1. If
     * the task or its jobStatus is null, the !! throws inside the try. The exception is printed
     * and the holder keeps whatever status it showed before.
     */
    private fun bindStatus(viewHolder: RecyclerView.ViewHolder, currentTask: NewTask?) {
        try {
            val taskStatus: Int = currentTask?.jobStatus!!

            // Decline is offered only for status 1
            if (viewHolder is SinglePickUp) {
                viewHolder.acceptView.text = getStatusText(taskStatus)
                viewHolder.declineLabel.text =
                    Restring.getString(activity, R.string.decline_text)
                if (taskStatus != 1) {
                    viewHolder.declineLayout.visibility = View.GONE
                } else {
                    viewHolder.declineLayout.visibility = View.VISIBLE
                }
            } else if (viewHolder is SingleDelivery) {
                viewHolder.acceptView.text = getStatusText(taskStatus)
                viewHolder.declineLabel.text =
                    Restring.getString(activity, R.string.decline_text)

                if (taskStatus != 1) {
                    viewHolder.declineLayout.visibility = View.GONE
                } else {
                    viewHolder.declineLayout.visibility = View.VISIBLE
                }
            } else if (viewHolder is BothPickUpAndDelivery) {
                viewHolder.acceptView.text = getStatusText(taskStatus)
                viewHolder.declineLabel.text =
                    Restring.getString(activity, R.string.decline_text)

                if (taskStatus != 1) {
                    viewHolder.declineLayout.visibility = View.GONE
                } else {
                    viewHolder.declineLayout.visibility = View.VISIBLE
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Fills the time and type, address, distance and count views for one job. The combined card
     * calls it twice, once with the pickup job and once with the delivery job.
     */
    private fun bindTaskInfo(
        currentJob: NewTask,
        tvTimeAndType: TextView,
        tvAddress: TextView,
        tvDistance: TextView,
        tvCount: TextView
    ) {
        //Show time and type of task
        if (currentJob.isTimeHidden) {
            // When time is hidden only the type is shown. Pickup and delivery jobs show "time -
            // type", and every other type shows time alone.
            tvTimeAndType.text = currentJob.getTaskTypeText(activity)
        } else if (currentJob.taskType == Constants.TaskType.DELIVERY || currentJob.taskType == Constants.TaskType.PICK_UP) {
            tvTimeAndType.text = currentJob.getTimeText(activity) + " - " + currentJob.getTaskTypeText(activity)
        } else {
            tvTimeAndType.text = currentJob.getTimeText(activity)
        }
        //Set address of the task
        if (currentJob.customerName.isNotEmpty()) {
            // Newline characters are removed without adding a space. For example, "12 Main St\nApt
            // 4" for customer "Ann" becomes "Ann, 12 Main StApt 4".
            tvAddress.text = "${currentJob.customerName}, ${currentJob.jobAddress.replace("\\n".toRegex(), "")}"
        } else {
            tvAddress.text = currentJob.jobAddress.replace("\\n".toRegex(), "")
        }
        if (isPickUpOrDelivery(currentJob.taskType)) {
            tvDistance.visibility = View.VISIBLE
            val distance = formatDistance(currentJob)
            // formatDistance returns an empty string on any failure, and that empty result hides
            // the distance view.
            if (distance.isEmpty()) {
                tvDistance.visibility = View.GONE
            } else {
                tvDistance.visibility = View.VISIBLE
            }
            tvDistance.text = distance
        } else {
            tvDistance.visibility = View.GONE
        }

        // For appointment and mobile workforce jobs the count view is left as it was. The count is
        // shown only for the other types.
        if (currentJob.taskType == Constants.TaskType.APPOINTMENT || currentJob.taskType == Constants.TaskType.MOBILE_WORKFORCE) {
            //Do nothing
        } else {
            if (currentJob.taskCount > 1) {
                tvCount.visibility = View.VISIBLE
                var actionString: String?
                //Show other pickups string for a pickup task, other deliveries string otherwise.
                actionString = if (currentJob.taskType == Constants.TaskType.PICK_UP) {
                    Restring.getString(activity, R.string.more_pickup)
                } else {
                    Restring.getString(activity, R.string.more_delivery)
                }
                // taskCount includes this job, so it is reduced by one. For example, a pickup with
                // taskCount 3 shows "2" followed by the more_pickup text.
                tvCount.text = "${currentJob.taskCount - 1} $actionString"
            } else {
                tvCount.visibility = View.GONE
            }
        }
    }

    /**
     * Measures from the last known device position to the task. It uses miles when the fleet's
     * distanceLabel is "MILE" and kilometres otherwise, then multiplies by the fleet rating. Any
     * exception, including a null fleetInfo, is sent as an analytics event and ends with "".
     */
    private fun formatDistance(task: NewTask): String = try {
        val distance: Double = if (AppManager.getInstance().fleetInfo!!.distanceLabel == "MILE") {
            MapUtils.distanceMiles(
                LocationUtils.getLastLatLng(activity),
                task.latLng
            )
        } else {
            MapUtils.distanceKm(
                LocationUtils.getLastLatLng(activity),
                task.latLng
            )
        }

        // The raw distance is multiplied by fleetInfo.rating. With distance 1.5 and rating 2, the
        // value 3.0 is formatted below as "3.00", or "3,00" in locales that use a comma as the
        // decimal separator.
        val distanceInKm: Double = distance * AppManager.getInstance().fleetInfo!!.rating
        // The cast to DecimalFormat is inside the try, so if the locale's instance is not a
        // DecimalFormat the failure is caught and "" is returned.
        val numberFormat: DecimalFormat = NumberFormat.getNumberInstance(
            Dependencies.getLocale(
                activity
            )
        ) as DecimalFormat

        Log.wtf("ContentValues", "Last Latlng :: " + LocationUtils.getLastLatLng(activity))
        // The pattern keeps exactly two decimal places. The unit text is chosen by the same MILE
        // check used for the measurement, so the number and the label agree.
        numberFormat.applyPattern("0.00")
        numberFormat.format(distanceInKm) + " " + if (AppManager.getInstance().fleetInfo!!.distanceLabel == "MILE") Restring.getString(
            activity,
            R.string.miles_away
        )
        else Restring.getString(
            activity,
            R.string.km_away
        )
    } catch (e: Exception) {
        val bundle = Bundle()
        bundle.putString("exception_message", e.message)
        AppManager.getInstance()
            .logAnalyticsEvent("double_distance_parse_exception", bundle)
        e.printStackTrace()
        ""
    }

    /**
     * Maps 0, 1 and 2 to acknowledged, accepted and ok. Any other status falls back to
     * acknowledged.
     */
    private fun getStatusText(taskStatus: Int): String = when (taskStatus) {
        0 -> Constants.TaskStatus.ACKNOWLEDGED.getActive(context)
        1 -> Constants.TaskStatus.ACCEPTED.getActive(context)
        2 -> Constants.TaskStatus.OK.getActive(context)
        else -> Constants.TaskStatus.ACKNOWLEDGED.getActive(context)
    }

    /**
     * Sends true with the job and the adapter position as it was at bind time. The listener
     * decides what changes in the list.
     */
    private fun acceptTask(currentJob: NewTask, position: Int) {
        listener.onJobStatusChanged(true, currentJob, position)
    }

    /**
     * Sends false to the same listener callback that acceptTask uses.
     */
    private fun declineTask(currentJob: NewTask, position: Int) {
        listener.onJobStatusChanged(false, currentJob, position)
    }

    /**
     * Holder for the delivery-only layout. Its fields are looked up once, when the holder is
     * created, and reused on every bind.
     */
    inner class SingleDelivery(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var timeAndTypeView: TextView = itemView.findViewById(R.id.tvDTimeAndType)
        var distanceView: TextView = itemView.findViewById(R.id.tvDTaskDistance)
        var declineLabel: TextView = itemView.findViewById(R.id.tvDeclineLabelDelivery)
        var acceptView: TextView = itemView.findViewById(R.id.tvAcceptDelivery)
        var addressView: TextView = itemView.findViewById(R.id.tvDAddress)
        var declineLayout: LinearLayout = itemView.findViewById(R.id.llDeclineDelivery)
        var keyValueLayout: LinearLayout = itemView.findViewById(R.id.llKeyValueD)
        var countView: TextView = itemView.findViewById(R.id.tvDeliveryCountDelivery)
    }

    /**
     * Holder for the pickup-only layout. Its field names mirror SingleDelivery so that bindStatus
     * and bindTaskInfo treat both the same way.
     */
    inner class SinglePickUp(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var countView: TextView = itemView.findViewById(R.id.tvCountPickUp)
        var keyValueLayout: LinearLayout = itemView.findViewById(R.id.llKeyValuePickup)
        var addressView: TextView = itemView.findViewById(R.id.tvPickUpAddress)
        var timeAndTypeView: TextView = itemView.findViewById(R.id.tvPickUpTimeAndType)
        var distanceView: TextView = itemView.findViewById(R.id.tvPickUpTaskDistance)
        var declineLabel: TextView = itemView.findViewById(R.id.tvDeclineLabel)
        var acceptView: TextView = itemView.findViewById(R.id.tvAcceptPickup)
        var declineLayout: LinearLayout = itemView.findViewById(R.id.llDeclinePickUp)
    }

    /**
     * Holder for the combined layout. It has separate address, time, distance, count and extras
     * views for the pickup and the delivery, but only one accept view and one decline view.
     */
    inner class BothPickUpAndDelivery(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Count view for the pickup half. The delivery half uses deliveryCountView.
         */
        var countView: TextView = itemView.findViewById(R.id.tvCountPickUpPickAndDel)
        var pickupKeyValueLayout: LinearLayout =
            itemView.findViewById(R.id.llKeyValuePickupPickAndDel)
        var pickupAddressView: TextView = itemView.findViewById(R.id.tvPickUpAddressPickAndDel)
        var pickupTimeAndTypeView: TextView =
            itemView.findViewById(R.id.tvPickUpTimeAndTypePickAndDel)
        var pickupDistanceView: TextView =
            itemView.findViewById(R.id.tvPickUpTaskDistancePickAndDel)
        var deliveryTimeAndTypeView: TextView =
            itemView.findViewById(R.id.tvDTimeAndTypeDeliveryPickAndDel)
        var deliveryDistanceView: TextView =
            itemView.findViewById(R.id.tvTaskDistancePickAndDel)
        var declineLabel: TextView = itemView.findViewById(R.id.tvDeclineLabelPickAndDel)
        var acceptView: TextView = itemView.findViewById(R.id.tvAcceptPickAndDel)
        var deliveryAddressView: TextView = itemView.findViewById(R.id.tvDeliveryAddressPickAndDel)
        var declineLayout: LinearLayout = itemView.findViewById(R.id.llDeclinePickAndDel)
        var deliveryKeyValueLayout: LinearLayout =
            itemView.findViewById(R.id.llKeyValuePickAndDel)
        var deliveryCountView: TextView = itemView.findViewById(R.id.tvDCountPickAndDel)
    }

    /**
     * In bindTaskInfo this decides whether a distance is shown at all.
     */
    private fun isPickUpOrDelivery(taskType: Constants.TaskType): Boolean =
        (taskType == Constants.TaskType.PICK_UP || taskType == Constants.TaskType.DELIVERY)
}
