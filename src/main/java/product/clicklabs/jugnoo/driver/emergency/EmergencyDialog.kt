/*
 * Builds and shows a full-screen, non-cancelable emergency options dialog and passes every tap to
 * a caller-supplied CallBack. showDialog inflates the layout, sets the fonts and shows the chat
 * option only when the "chat_support" feature is on. It also labels and colours the emergency-mode
 * row from modeEnabled. One shared click listener dispatches by view id: each action row calls its
 * CallBack method and then dismisses the dialog, while taps on the two container layouts do
 * nothing. If any setup step throws, the exception is printed and null is returned instead of a
 * dialog.
 */
package product.clicklabs.jugnoo.driver.emergency

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import product.clicklabs.jugnoo.driver.JSONParser
import product.clicklabs.jugnoo.driver.utils.ASSL
import product.clicklabs.jugnoo.driver.utils.Fonts

import production.moto.driver.R

/**
 * engagementId is used only when the emergency-mode row is tapped while mode 1 is active, and it
 * is passed to onDisableEmergencyMode.
 */
class EmergencyDialog(private val activity: Activity,private val engagementId: String, private val callBack: CallBack) {



    /**
     * modeEnabled == 1 makes the emergency row read as "disable" and route to
     * onDisableEmergencyMode, and any other value (for example 0) makes it read as "enable" and
     * route to onEnableEmergencyModeClick. Returns the dialog already shown, or null on failure.
     */
    fun showDialog(modeEnabled:Int): Dialog? {
        try {
            val dialog = Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar)
            dialog.window!!.attributes.windowAnimations = R.style.Animations_LoadingDialogFade
            dialog.setContentView(R.layout.dialog_emergency)

            val relative = dialog.findViewById(R.id.relative) as RelativeLayout
            ASSL(activity, relative, 1134, 720, true)


            dialog.window!!.attributes.dimAmount = 0.6f
            dialog.window!!.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            // Back press and outside touches cannot close the dialog, so the user has to pick a
            // row or press Cancel.
            dialog.setCancelable(false)
            dialog.setCanceledOnTouchOutside(false)

            val linearLayoutInner = dialog.findViewById(R.id.linearLayoutInner) as LinearLayout

            val enabledTxt = dialog.findViewById(R.id.textViewEnableEmergencyMode) as TextView
            enabledTxt.typeface = Fonts.bodyTypeface(activity)

            val statusTxt = dialog.findViewById(R.id.textViewSendRideStatus) as TextView
            statusTxt.typeface = Fonts.bodyTypeface(activity)

            val inAppSupportTxt = dialog.findViewById(R.id.textViewInAppCustomerSupport) as TextView
            inAppSupportTxt.typeface = Fonts.bodyTypeface(activity)
            // The chat row and its divider are shown or hidden together, so no stray divider is
            // left when the feature is off.
            if (JSONParser.isFeatureEnabled(activity, "chat_support")) {
                inAppSupportTxt.visibility = View.VISIBLE
                inAppSupportTxt.setText(R.string.chat_with_us)
                dialog.findViewById<View>(R.id.vDivChat).visibility = View.VISIBLE
            } else {
                inAppSupportTxt.visibility = View.GONE
                dialog.findViewById<View>(R.id.vDivChat).visibility = View.GONE
            }

            val callSupportTxt = dialog.findViewById(R.id.tvCallSupport) as TextView
            callSupportTxt.typeface = Fonts.bodyTypeface(activity)

            val cancelTxt = dialog.findViewById(R.id.btnCancel) as Button
            cancelTxt.typeface = Fonts.bodyTypeface(activity)

            // A single listener serves all seven views and tells them apart by id, so any newly
            // wired view needs its own branch here.
            val onClickListener = View.OnClickListener { v ->
                when (v.id) {

                    R.id.textViewInAppCustomerSupport ->{
                        callBack.onChatSupportClick(v)
                        dialog.dismiss()
                    }

                    R.id.textViewEnableEmergencyMode -> {
                        // The same row toggles in either direction, and the branch is chosen by
                        // the value captured when showDialog was called, not by any later state.
                        if(modeEnabled == 1){
                            callBack.onDisableEmergencyMode(engagementId)
                        }
                        else{
                            // emergency mode
                            callBack.onEnableEmergencyModeClick(v)
                        }
                        dialog.dismiss()
                    }

                    R.id.textViewSendRideStatus -> {
                        callBack.onSendRideStatusClick(v)
                        dialog.dismiss()
                    }

                    R.id.btnCancel -> {
                        callBack.onCancelClick(v)
                        dialog.dismiss()
                    }

                    // These empty branches swallow taps on the container layouts so that touching
                    // the background or the content area neither closes the dialog nor triggers an
                    // action.
                    R.id.linearLayoutInner -> {
                    }

                    R.id.tvCallSupport -> {
                        callBack.onCallSupportClick(v)
                        dialog.dismiss()
                    }

                    R.id.relative -> {
                    }
                }
            }

            enabledTxt.setOnClickListener(onClickListener)
            statusTxt.setOnClickListener(onClickListener)
            inAppSupportTxt.setOnClickListener(onClickListener)
            callSupportTxt.setOnClickListener(onClickListener)
            cancelTxt.setOnClickListener(onClickListener)
            linearLayoutInner.setOnClickListener(onClickListener)
            relative.setOnClickListener(onClickListener)

            // dismiss() in the click handlers does not run this listener. It fires only if the
            // returned dialog is cancelled through cancel(), because back press and outside
            // touches are disabled above.
            dialog.setOnCancelListener {
                callBack.onDialogDismissed()
            }

            // This runs after the listeners are attached but before show(), so the label and
            // colour are already correct on the first frame.
            if(modeEnabled == 1){
                enabledTxt.setTextColor(activity.resources.getColorStateList(R.color.text_color_light_selector))
                enabledTxt.text = activity.resources.getString(R.string.disable_emergency_mode)
            }
            else{
                enabledTxt.setTextColor(activity.resources.getColorStateList(R.color.text_color_red_dark_aplha_selector))
                enabledTxt.text = activity.resources.getString(R.string.enable_emergency_mode)
            }

            dialog.show()
            return dialog

        } catch (e: Exception) {
            // A failed cast from findViewById or a missing window lands here, and the caller then
            // receives null.
            e.printStackTrace()
        }
        return null

    }


    interface CallBack{
        fun onEnableEmergencyModeClick(viewClicked:View)

        fun onChatSupportClick(viewClicked:View)

        fun onDialogDismissed()

        fun onCallSupportClick(viewClicked:View)

        fun onCancelClick(viewClicked:View)

        fun onDisableEmergencyMode(engagementId: String)

        fun onSendRideStatusClick(viewClicked:View)

    }
}
