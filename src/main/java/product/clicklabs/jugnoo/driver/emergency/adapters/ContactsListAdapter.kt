/*
 * A RecyclerView adapter that binds each ContactBean of a caller-owned list to one row inflated
 * from the given layout. The adapter keeps no copy of the list. Callers change the list or the
 * isSelected flags in place and then call refresh to redraw. A tap is resolved to the row's
 * current position and handed, with its bean, to the callback, so the caller decides whether a tap
 * toggles, calls or sends.
 */
package product.clicklabs.jugnoo.driver.emergency.adapters

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import product.clicklabs.jugnoo.driver.emergency.models.ContactBean
import product.clicklabs.jugnoo.driver.utils.Fonts
import production.moto.driver.R

/**
 * Rows of contacts (name, number and relation); a tap goes to the callback. In the picking modes
 * the option mark shows which contacts are picked.
 */
class ContactsListAdapter(
    private val contacts: ArrayList<ContactBean>,
    private val activity: Activity,
    private val layoutRes: Int,
    private val callback: Callback,
    private val listMode: ListMode?
) : RecyclerView.Adapter<ContactsListAdapter.ViewHolder>() {

    /**
     * Only ADD_CONTACTS and SEND_RIDE_STATUS show the selection mark; the other modes, and a null
     * listMode, never do.
     */
    enum class ListMode {
        ADD_CONTACTS, EMERGENCY_CONTACTS, DELETE_CONTACTS, CALL_CONTACTS, SEND_RIDE_STATUS
    }

    interface Callback {
        fun onItemClick(position: Int, contactBean: ContactBean)
    }

    /**
     * Every layout passed to the adapter needs these three ids, since each row is looked up here
     * once when it is inflated.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.textViewContactName)
        val numberType: TextView = view.findViewById(R.id.textViewContactNumberType)
        val option: ImageView = view.findViewById(R.id.imageViewOption)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(activity).inflate(layoutRes, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val contactBean = contacts[position]
        holder.name.typeface = Fonts.typefaceRegular(activity)
        holder.numberType.typeface = Fonts.typefaceRegular(activity)
        holder.name.text = contactBean.name
        // Example: phone "98765" and relation "Mother" show as "98765 Mother"; an empty relation
        // leaves a trailing space.
        holder.numberType.text = contactBean.phone + " " + contactBean.relation
        val picking = listMode == ListMode.ADD_CONTACTS || listMode == ListMode.SEND_RIDE_STATUS
        // Visibility is set in both branches because a recycled row may still carry the mark of
        // the contact it showed before.
        holder.option.visibility = if (picking && contactBean.isSelected) View.VISIBLE else View.GONE
        holder.itemView.setOnClickListener {
            // The position is read at tap time rather than captured at bind, so the bean handed
            // over is the one now at that row; NO_POSITION, for a row being removed, is ignored.
            val pos = holder.adapterPosition
            if (pos != RecyclerView.NO_POSITION) callback.onItemClick(pos, contacts[pos])
        }
    }

    override fun getItemCount(): Int = contacts.size

    /**
     * Redraws every row; callers use it after changing the list or any isSelected flag, since no
     * finer change notification is sent.
     */
    fun refresh() {
        notifyDataSetChanged()
    }
}
