/*
 * Lists driver tasks, choosing the message text and icon by task type and showing an optional
 * expiry line. `setDetails` supplies the tasks and currency and redraws; until then the list
 * counts as empty. For the three known types, the message is built from the type's string resource
 * and the task's advertise credits formatted with the currency. That message is replaced by the
 * task's own show text when that text is non-empty. Tapping a row casts the row's context to
 * `DriverTasksListener` and passes the task, so that context must implement the interface.
 */
package product.clicklabs.jugnoo.driver.adapters

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import product.clicklabs.jugnoo.driver.datastructure.DriverTaskTypes
import product.clicklabs.jugnoo.driver.retrofit.model.drivertaks.Tasks
import product.clicklabs.jugnoo.driver.utils.DateOperations
import product.clicklabs.jugnoo.driver.utils.Fonts
import product.clicklabs.jugnoo.driver.utils.Utils
import production.moto.driver.R

class DriverTasksAdapter
    : RecyclerView.Adapter<DriverTasksAdapter.FareDetailViewHolder>() {

    // Null means no data has been set; `getItemCount` then returns 0, so `onBindViewHolder` is
    // never reached with a null list.
    private var details: ArrayList<Tasks>? = null
    private var currency: String? = null
    interface DriverTasksListener{
        fun onTaskSelected(task: Tasks)
    }

    class FareDetailViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val brandingOffer: TextView = itemView.findViewById(R.id.tvBrandingOffer)
        val validTill: TextView = itemView.findViewById(R.id.tvValidTill)
        val separator: ImageView = itemView.findViewById(R.id.ivSeparator)
        val tasksImage: ImageView = itemView.findViewById(R.id.ivTasksImage)
        val mainView: View = itemView.findViewById(R.id.viewMain)

    }

    override fun onBindViewHolder(holder: FareDetailViewHolder, position: Int) {
        val context = holder.brandingOffer.context
        val task = details!![position]
        val taskType = task.getTaskType()
        // Task types are compared with the type values in `DriverTaskTypes`. An unknown type gets
        // empty text and the self-branding icon.
        if (taskType == DriverTaskTypes.SELF_BRANDING.type) {
            holder.brandingOffer.text = context.getString(R.string.branding_msg, Utils.formatCurrencyText(currency, task.getAdvertiseCredits().toString()))
            holder.tasksImage.setImageResource(R.drawable.ic_self_branding)
        } else if (taskType == DriverTaskTypes.OTHER_BRANDING.type) {
            holder.brandingOffer.text = context.getString(R.string.branding_msg_autos, Utils.formatCurrencyText(currency, task.getAdvertiseCredits().toString()))
            holder.tasksImage.setImageResource(R.drawable.ic_other_autos_branding)
        } else if (taskType == DriverTaskTypes.HERE_MAPS_FEEDBACK.type) {
            holder.brandingOffer.text = context.getString(R.string.branding_msg_here_maps, Utils.formatCurrencyText(currency, task.getAdvertiseCredits().toString()))
            holder.tasksImage.setImageResource(R.drawable.ic_marker_on_map)
        } else {
            holder.brandingOffer.text = ""
            holder.tasksImage.setImageResource(R.drawable.ic_self_branding)
        }
        // Show text supplied with the task overrides the type-based message, including the empty
        // text for unknown types.
        if(!TextUtils.isEmpty(task.getShowText())){
            holder.brandingOffer.text = task.getShowText()
        }
        holder.brandingOffer.typeface = Fonts.defaultTypeface(holder.brandingOffer.context)
        holder.separator.visibility = View.VISIBLE
        // A null end time hides the expiry line with INVISIBLE rather than GONE, so the row keeps
        // the same layout space.
        if(task.getEndTime() != null){
            holder.validTill.visibility = View.VISIBLE
            // The end time is formatted by `DateOperations.formatDate` into the valid-till string.
            holder.validTill.text = context.getString(R.string.valid_till, DateOperations.formatDate(task.getEndTime()))
            holder.validTill.typeface = Fonts.defaultTypeface(holder.brandingOffer.context)
        }else{
            holder.validTill.visibility = View.INVISIBLE
        }
        // the hosting context is expected to implement DriverTasksListener
        holder.mainView.setOnClickListener { (context as DriverTasksListener).onTaskSelected(task) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FareDetailViewHolder {
        return FareDetailViewHolder(LayoutInflater.from(parent.context)
                .inflate(R.layout.list_item_tasks, parent, false))
    }

    override fun getItemCount(): Int {
        var itemCount = 0
        itemCount = if (details != null) details!!.size else 0
        return itemCount
    }

    // The list is stored, not copied, so later changes made by the caller need another notify
    // before they show.
    fun setDetails(details: ArrayList<Tasks>?, currency: String?) {
        this.details = details
        this.currency = currency
        notifyDataSetChanged()
    }
}
