/*
 * Shows a background-check disclosure that must be acknowledged before AuthorizationActivity
 * opens. Opening the screen logs an analytics event. The document URL from the fleet info is then
 * loaded into a WebView, which stays hidden, with its checkbox disabled, until the page finishes.
 * Pressing next opens the authorization screen when the checkbox is ticked; otherwise it tints the
 * checkbox red and shows a message, and ticking it later restores the normal tint.
 */
package obvalin.activities

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.core.content.ContextCompat
import obvalin.agent.sdk.R
import obvalin.appdata.AppManager
import obvalin.appdata.Restring
import obvalin.structure.BaseActivity
import obvalin.utility.logDebug
import obvalin.utility.Transition
import obvalin.utility.Utils

class BackgroundCheckActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tkn_disclosure)
        // The event is logged on every onCreate, including when the activity is recreated.
        AppManager.getInstance().logAnalyticsEvent("open_checkr_authorization")
        setupDisclosureView()
        setupClickListeners()
    }

    private fun setupDisclosureView() {
        findViewById<TextView>(R.id.tvDisclosureHeader).text = Restring.getTranslatedString(this@BackgroundCheckActivity, R.string.background_check)
        findViewById<AppCompatCheckBox>(R.id.cbDisclosure).text = Restring.getTranslatedString(this@BackgroundCheckActivity, R.string.i_achknowledge_receipt_of_the_summary)
        findViewById<Button>(R.id.btnNext).text = Restring.getTranslatedString(this@BackgroundCheckActivity, R.string.next_text)
        // The back link is hidden on this screen, so it offers no back control of its own.
        findViewById<LinearLayout>(R.id.llBack).visibility = View.GONE
        // The checkbox stays disabled until the document has finished loading
        val pbchecker: AppCompatCheckBox = findViewById(R.id.cbDisclosure)
        pbchecker.setEnabled(false)
        val wvPrivacy: WebView = findViewById(R.id.webDocument)
        wvPrivacy.getSettings().setAppCacheEnabled(true)
        wvPrivacy.getSettings().setJavaScriptEnabled(true)
        // Loads getUrl() rather than the preview URL used by the authorization screen, with the
        // same company_name parameter.
        wvPrivacy.loadUrl(appManager.getFleetInfo().getCheckerDocumentUrl().getUrl() + "?company_name=" + appManager.getFleetInfo().getDistanceUnit())
        logDebug("Url", "Checkr Url :: " + wvPrivacy.getUrl())
        wvPrivacy.visibility = View.GONE
        val pBar: ProgressBar = findViewById(R.id.pbWebLoader)
        pBar.setVisibility(View.VISIBLE)
        wvPrivacy.setWebViewClient(object: WebViewClient() {
            // The page is revealed, the progress bar hidden and the checkbox enabled only after
            // loading ends.
            override fun onPageFinished(view: WebView, url: String) {
                val wvPrivacy: WebView = findViewById(R.id.webDocument)
                wvPrivacy.setVisibility(View.VISIBLE)
                val pBar: ProgressBar = findViewById(R.id.pbWebLoader)
                pBar.setVisibility(View.GONE)
                val pbchecker: AppCompatCheckBox = findViewById(R.id.cbDisclosure)
                pbchecker.setEnabled(true)
            }
        })
    }

    private fun setupClickListeners() {
        findViewById<Button>(R.id.btnNext).setOnClickListener(View.OnClickListener {
            // For example, an unticked box gets the red tint and the message, and no navigation
            // happens.
            if (findViewById<AppCompatCheckBox>(R.id.cbDisclosure).isChecked) {
                Transition.openActivity(this@BackgroundCheckActivity, AuthorizationActivity::class.java)
            } else {
                findViewById<AppCompatCheckBox>(R.id.cbDisclosure).setButtonTintList(ContextCompat.getColorStateList(this@BackgroundCheckActivity, R.color.red))
                Utils.showMessage(this@BackgroundCheckActivity, getString(R.string.please_acknowledge_to_proceed))
            }
        })
        findViewById<TextView>(R.id.tvLogout).setOnClickListener(View.OnClickListener {
            getAppManager(this@BackgroundCheckActivity).logout(this@BackgroundCheckActivity)
        })
        // Only a tick restores the normal tint; unticking leaves the tint as it is, so red appears
        // only after a refused next.
        findViewById<AppCompatCheckBox>(R.id.cbDisclosure).setOnCheckedChangeListener(object: CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                if (isChecked) {
                    findViewById<AppCompatCheckBox>(R.id.cbDisclosure).setButtonTintList(ContextCompat.getColorStateList(this@BackgroundCheckActivity, R.color.app_button_normal_color))
                }
            }
        })
    }

    companion object {
        /**
         * The companion has no activity instance, so the activity is passed in explicitly.
         */
        private fun getAppManager(activity: BackgroundCheckActivity):AppManager{
            return activity.appManager
        }
    }
}
