/*
 * Shows ringtones as radio-button rows in a RecyclerView and reports which one the user picks. The
 * list starts empty, so no rows appear until setRingtones supplies models. Each view holder sends
 * its button's click back to the adapter's onChildClick, which gets the row position from the
 * RecyclerView, clears every model's checked flag, marks the clicked one, redraws and then
 * notifies Callback. After any click only one model is checked, even if the list arrived with
 * several.
 */
package product.clicklabs.jugnoo.driver.adapters

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import production.moto.driver.R

class RingtoneSelectionAdapter(private val activity: Activity, private val recyclerView: RecyclerView,
                               private val callback: Callback) :
    RecyclerView.Adapter<RingtoneSelectionAdapter.RingtoneViewHolder>(), ItemListener {

	/**
	 * The caller's list is kept by reference, so clicks change the checked flags on the caller's
	 * own models.
	 */
	private var ringtones: List<RingtoneModel> = ArrayList()

    interface Callback {
        fun onRingtoneSelected(pos: Int, category: RingtoneModel)
    }
	
	/**
	 * Replaces the whole list and redraws every row.
	 */
	fun setRingtones(ringtones: List<RingtoneModel>) {
        this.ringtones  = ringtones
		notifyDataSetChanged()
	}


	override fun getItemCount(): Int {
		return ringtones.size
	}

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RingtoneViewHolder {
		val view: View = LayoutInflater.from(parent.context).inflate(R.layout.list_item_ringtone,
            parent, false)
		return RingtoneViewHolder(view, this)
	}

	override fun onBindViewHolder(holder: RingtoneViewHolder, position: Int) {
		// State and label are both set on each bind, so a recycled row never keeps another
		// position's check mark.
		holder.radioButton.isChecked = ringtones[position].checked
		holder.radioButton.text = ringtones[position].ringName
	}

	inner class RingtoneViewHolder(itemView: View, listener: ItemListener) : RecyclerView.ViewHolder(itemView) {
		/**
		 * The row layout's root view must be the RadioButton itself, or this cast throws.
		 */
		val radioButton: RadioButton = itemView as RadioButton

		init {

			radioButton.setOnClickListener { listener.onChildClick(itemView, radioButton) }

		}

	}

    override fun onChildClick(parentView: View?, childView: View?) {
        // The position comes from the RecyclerView's layout of the row view, not from the holder.
        val position: Int = recyclerView.getChildLayoutPosition(parentView!!)
        // When getChildLayoutPosition yields NO_POSITION the click is dropped instead of indexing the list.
        if (position == RecyclerView.NO_POSITION.toInt()) {
            return
        }
        // The clicked view's id must be rbRingtone for anything to happen, so the row's root
        // RadioButton needs that id.
        when (childView!!.id) {
            R.id.rbRingtone -> {
                // Only one ringtone can be selected at a time
                for (model in ringtones) {
                    model.checked = false
                }
                ringtones[position].checked = true
                notifyDataSetChanged()
                // The callback runs after the list is redrawn and receives the now-checked model.
                callback.onRingtoneSelected(position, ringtones[position])
            }
        }
    }
}
