/*
 * Shows a cancelable confirmation dialog saying emergency mode has been disabled, with the app
 * name inserted into the message. show builds a fresh dialog, keeps it in a field and returns
 * this, so the call can be chained. The OK button, a tap on the outer layout, back press and
 * outside touches all close the dialog. The inner layout absorbs taps, so touching the message
 * itself leaves the dialog open. Setup errors are printed, and the instance is returned either
 * way.
 */
package product.clicklabs.jugnoo.driver.emergency

import android.app.Activity
import android.app.Dialog
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import product.clicklabs.jugnoo.driver.utils.ASSL
import product.clicklabs.jugnoo.driver.utils.Fonts

import production.moto.driver.R

class EmergencyDisableDialog(private val activity: Activity) {
    /**
     * Null until show runs, and each call to show replaces it with a new Dialog without closing
     * the earlier one.
     */
    private var dialog: Dialog? = null
    private val tag: String = EmergencyDisableDialog::class.java.simpleName

    fun show(): EmergencyDisableDialog {
        try {
            dialog = Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar)
            dialog!!.apply {
                this.window!!.attributes.windowAnimations = R.style.Animations_LoadingDialogFade
                this.setContentView(R.layout.dialog_emergency_disable)

                val relative = findViewById(R.id.relative) as RelativeLayout
                ASSL(activity, relative, 1134, 720, false)


                this.window!!.attributes.dimAmount = 0.6f
                this.window!!.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                // Unlike EmergencyDialog, this one can be closed by back press or an outside
                // touch, since it only confirms what happened.
                this.setCancelable(true)
                this.setCanceledOnTouchOutside(true)

                val linearLayoutInner = findViewById(R.id.linearLayoutInner) as LinearLayout

                val ok = findViewById(R.id.btnOk) as Button
                ok.typeface = Fonts.bodyTypeface(activity)


                val text = findViewById(R.id.textHead) as TextView
                text.typeface = Fonts.headingTypeface(activity)

                val textMessage = findViewById(R.id.textMessage) as TextView
                textMessage.typeface = Fonts.bodyTypeface(activity)
                // The message resource receives the app name as its first format argument.
                textMessage.text =  activity.getString(R.string.you_have_disabled_jugnoo_emergency,activity.getString(R.string.appname))

                ok.setOnClickListener {
                    this.dismiss()
                }

                // Consumes clicks so they don't reach the outer layout
                linearLayoutInner.setOnClickListener {

                }

                // Taps that miss the inner layout fall through to this outer layout and close the
                // dialog.
                relative.setOnClickListener {
                    this.dismiss()
                }

                this.show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Returns this even when setup failed, so callers cannot tell from the result whether
        // anything was shown.
        return this
    }

}
