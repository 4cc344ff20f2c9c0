/*
 * A Dialog is built on each show call, with an inline adapter that makes one RadioButton per
 * reason. The checked index lives in a local var shared by the row click handlers and the OK
 * handler. The reasons' own checked flags are kept in step with it, so the caller's list holds the
 * last choice after the dialog closes. Back presses and outside taps are ignored, so only the two
 * buttons close the dialog.
 */
package obvalin.dialog

import android.app.Activity
import android.app.Dialog
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import obvalin.agent.sdk.R
import obvalin.appdata.Restring
import obvalin.listener.OnItemCheckedListener
import obvalin.model.CancelReason

/**
 * Titled list of reasons with one radio button each. OK passes the checked reason on (nothing
 * happens until one is checked); cancel calls onCancel. Both close the dialog.
 */
class DialogWithListAndRadioButton private constructor(private val activity: Activity) {

    companion object {
        fun with(activity: Activity): DialogWithListAndRadioButton = DialogWithListAndRadioButton(activity)
    }

    fun show(title: String, reasons: ArrayList<CancelReason>, listener: OnItemCheckedListener) {
        val dialog = Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar)
        dialog.setContentView(R.layout.dialog_tkn_list_with_radio_buttons)
        dialog.window?.let {
            it.attributes.dimAmount = 0.6f
            it.attributes.windowAnimations = R.style.CustomDialogStyle
            it.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        }
        dialog.setCancelable(false)
        dialog.findViewById<TextView>(R.id.dialog_radio_buttons_tv_header).text = title

        // Starts from the first reason already flagged checked, or -1 when none is. If several are
        // flagged, only that first one shows as checked.
        var checked = reasons.indexOfFirst { it.isChecked }
        val list = dialog.findViewById<RecyclerView>(R.id.dialog_radio_buttons_rv_list)
        list.layoutManager = LinearLayoutManager(activity)
        list.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
                object : RecyclerView.ViewHolder(RadioButton(parent.context).apply {
                    layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT)
                }) {}

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                val radio = holder.itemView as RadioButton
                radio.text = reasons[position].reason
                radio.isChecked = position == checked
                radio.setOnClickListener {
                    // Unflags the previously chosen reason before flagging the tapped one. This
                    // keeps the list flags matching the single checked index.
                    if (checked >= 0) reasons[checked].setChecked(false)
                    // Reads the holder's current position at tap time instead of the position
                    // captured at bind time, which can be stale after rows change.
                    checked = holder.adapterPosition
                    reasons[checked].setChecked(true)
                    // Rebinds every row so the old button is drawn unchecked and the new one
                    // checked.
                    notifyDataSetChanged()
                }
            }

            override fun getItemCount(): Int = reasons.size
        }

        val ok = dialog.findViewById<Button>(R.id.dialog_radio_buttons_btn_ok)
        val cancel = dialog.findViewById<Button>(R.id.dialog_radio_buttons_btn_cancel)
        ok.text = Restring.getTranslatedString(activity, R.string.submit)
        cancel.text = Restring.getTranslatedString(activity, R.string.cancel_text)
        ok.setOnClickListener {
            // With nothing checked, OK does nothing and the dialog stays open.
            if (checked >= 0) {
                dialog.dismiss()
                listener.onItemChecked(checked, reasons[checked].reason)
            }
        }
        cancel.setOnClickListener {
            dialog.dismiss()
            listener.onCancel()
        }
        dialog.show()
    }
}
