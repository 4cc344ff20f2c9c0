/*
 * Shows the driver's rate card (base, distance and time fares) and lets the driver edit and save
 * it. onCreate wires the listeners, starts in read mode (edit icon shown, save hidden, fields
 * disabled) and calls fetchRateCard, which keeps the response and fills the fields with
 * currency-formatted text. onEditClicked switches to edit mode and replaces that text with plain
 * decimals from the kept response. onSaveClicked parses the fields and updateFares posts them,
 * closing the screen on success. The keyboard action moves focus from base to distance to time,
 * and from time it triggers save.
 */
package product.clicklabs.jugnoo.driver

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import kotlinx.android.synthetic.main.activity_edit_rate_card.*
import product.clicklabs.jugnoo.driver.retrofit.model.RateCardResponse
import product.clicklabs.jugnoo.driver.ui.api.APICommonCallback
import product.clicklabs.jugnoo.driver.ui.api.APICommonCallbackKotlin
import product.clicklabs.jugnoo.driver.ui.api.ApiCommon
import product.clicklabs.jugnoo.driver.ui.api.ApiCommonKt
import product.clicklabs.jugnoo.driver.ui.api.ApiName
import product.clicklabs.jugnoo.driver.ui.models.FeedCommonResponseKotlin
import product.clicklabs.jugnoo.driver.utils.BaseFragmentActivity
import product.clicklabs.jugnoo.driver.utils.Utils
import product.clicklabs.jugnoo.driver.utils.gone
import product.clicklabs.jugnoo.driver.utils.visible
import production.moto.driver.R

class EditRateCardActivity : BaseFragmentActivity() {

    /**
     * Null until a fetch succeeds; while it is null, edit mode keeps whatever the fields already
     * show.
     */
    private var rateCardResponse: RateCardResponse? = null

    /**
     * The save success path also leaves through here, so both exits use the same left slide
     * animation.
     */
    override fun onBackPressed() {
        finish()

        overridePendingTransition(R.anim.left_in, R.anim.left_out)
    }

     override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_rate_card)

        findViewById<TextView>(R.id.title).text = getString(R.string.rate_card)

        // Each handler is passed the activity explicitly and reads its views through that
        // parameter.
        findViewById<ImageView>(R.id.backBtn).setOnClickListener { onBackClicked(this@EditRateCardActivity, it) }
        bSave.setOnClickListener { onSaveClicked(this@EditRateCardActivity, it) }
        ivEdit.setOnClickListener { onEditClicked(this@EditRateCardActivity, it) }

        ivEdit.visible()
        bSave.gone()

        // Fields stay disabled until the edit icon is tapped, so read mode shows only formatted
        // text.
        etBaseFare.isEnabled = false
        etDistanceFare.isEnabled = false
        etTimeFare.isEnabled = false

        etBaseFare.setOnEditorActionListener { v, actionId, event -> onBaseFareEditorAction(this@EditRateCardActivity, v, actionId, event)}
        etDistanceFare.setOnEditorActionListener  { v, actionId, event -> onDistanceFareEditorAction(this@EditRateCardActivity, v, actionId, event)}
        etTimeFare.setOnEditorActionListener  { v, actionId, event -> onTimeFareEditorAction(this@EditRateCardActivity, v, actionId, event)}

        fetchRateCard()
    }


    private fun fetchRateCard() {
        // Without user data there is no access token, so nothing is requested and the fields keep
        // their layout contents.
        if (Data.userData == null) {
            return
        }

        val params = HashMap<String, String>()
        params["access_token"] = Data.userData.accessToken

        ApiCommon<RateCardResponse>(this@EditRateCardActivity).request(params, ApiName.SHOW_RATE_CARD, object : APICommonCallback<RateCardResponse>() {
            override fun onOtherFlag(t: RateCardResponse?, message: String?, flag: Int): Boolean {
                return false
            }
            override fun onSuccess(t: RateCardResponse?, message: String?, flag: Int) {
                // A null body is ignored, leaving the fields unchanged.
                if (t != null) {
                    rateCardResponse = t
                    // The label is the distance string, a space, and per_format applied to the
                    // unit text returned by Utils.getDistanceUnitText.
                    tvDistanceFare.text = getString(R.string.distance) +
                            " " + getString(R.string.per_format, Utils.getDistanceUnitText(t.rates.distanceUnit))

                    // These are display strings; onEditClicked rewrites them before the driver can
                    // reach save.
                    etBaseFare.setText(Utils.formatCurrency(t.rates.currencyUnit, t.rates.baseFare, false))
                    etDistanceFare.setText(Utils.formatCurrency(t.rates.currencyUnit, t.rates.farePerKm, false))
                    etTimeFare.setText(Utils.formatCurrency(t.rates.currencyUnit, t.rates.farePerMin, false))
                }
            }
        })
    }

    private fun onBackClicked(activity: EditRateCardActivity, view: View) {
        activity.onBackPressed()
    }

    private fun onSaveClicked(activity: EditRateCardActivity, view: View) {
        // Save is only visible in edit mode, so these fields hold user or formatDecimal text; a
        // field that holds no number goes empty, and the server answers that the fares are invalid.
        val baseFare: Double? = activity.etBaseFare.text.toString().toDoubleOrNull()
        val farePerKm: Double? = activity.etDistanceFare.text.toString().toDoubleOrNull()
        val farePerMin: Double? = activity.etTimeFare.text.toString().toDoubleOrNull()

        // For example, "12.50" parses to 12.5, while "12,50" or blank text becomes null.
        updateFares(baseFare, farePerKm, farePerMin)
    }

    private fun onEditClicked(activity: EditRateCardActivity, view: View) {
        // Swapping the icon for the save button enters edit mode; the shown code has no way back
        // to read mode except leaving the screen.
        activity.ivEdit.gone()
        activity.bSave.visible()

        activity.etBaseFare.setEnabled(true)
        activity.etDistanceFare.setEnabled(true)
        activity.etTimeFare.setEnabled(true)

        // The fields are refilled only once a response has arrived, so the text that reaches save
        // comes from formatDecimal rather than the currency format.
        if (activity.rateCardResponse != null && activity.rateCardResponse?.rates != null) {
            activity.etBaseFare.setText(Utils.formatDecimal(activity.rateCardResponse?.rates!!.baseFare).toString())
            activity.etDistanceFare.setText(Utils.formatDecimal(activity.rateCardResponse?.rates!!.farePerKm).toString())
            activity.etTimeFare.setText(Utils.formatDecimal(activity.rateCardResponse?.rates!!.farePerMin).toString())
        }

        // The cursor goes to the end of the base fare and the keyboard opens, so the driver types
        // straight into the first field.
        activity.etBaseFare.requestLayout()
        activity.etBaseFare.setSelection(activity.etBaseFare.text.length)
        Utils.showSoftKeyboard(activity, activity.etBaseFare)
    }


    private fun onBaseFareEditorAction(activity: EditRateCardActivity, textView: TextView, actionId: Int, event: KeyEvent?): Boolean {
        activity.etDistanceFare.requestFocus()
        activity.etDistanceFare.setSelection(activity.etDistanceFare.text.length)
        // Returning false leaves the action unconsumed for the framework's default handling.
        return false
    }

    private fun onDistanceFareEditorAction(activity: EditRateCardActivity, textView: TextView, actionId: Int, event: KeyEvent?): Boolean {
        activity.etTimeFare.requestFocus()
        activity.etTimeFare.setSelection(activity.etTimeFare.text.length)
        return false
    }

    private fun onTimeFareEditorAction(activity: EditRateCardActivity, textView: TextView, actionId: Int, event: KeyEvent?): Boolean {
        // The fields accept input only in edit mode, so this is reached only when the save button
        // is visible.
        activity.bSave.performClick()
        return false
    }

    private fun updateFares(fareFixed: Double?, farePerKm: Double?, farePerMin: Double?) {
        if (Data.userData == null)
            return

        val params = java.util.HashMap<String, String>()
        params["access_token"] = Data.userData.accessToken
        // A null fare is sent as an empty string; a parsed value uses Double.toString, so 100 is
        // sent as "100.0".
        params["fare_fixed"] = fareFixed?.toString() ?: ""
        params["fare_per_km"] = farePerKm?.toString() ?: ""
        params["fare_per_min"] = farePerMin?.toString() ?: ""

        ApiCommonKt<FeedCommonResponseKotlin>(this@EditRateCardActivity)
            .execute(params, ApiName.UPDATE_FARES, object : APICommonCallbackKotlin<FeedCommonResponseKotlin>()


            {
                // On success the server's message is shown as a toast and the screen closes
                // through onBackPressed.
                override fun onSuccess(t: FeedCommonResponseKotlin, message: String?, flag: Int) {
                    Utils.showToast(this@EditRateCardActivity, t.message)
                    this@EditRateCardActivity.onBackPressed()
                }

                override fun onOtherFlag(t: FeedCommonResponseKotlin?, message: String?, flag: Int): Boolean {
                    return false
                }
            })
    }

}
