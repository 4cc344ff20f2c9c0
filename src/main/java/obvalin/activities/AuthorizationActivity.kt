/*
 * Presents a consent screen that loads a web document, then collects an electronic signature and a
 * social security number and submits them. onCreate sets the layout and then wires up the
 * document, the buttons and the translated labels, each of which looks its views up by id.
 * Pressing submit runs validateInputs, and submitAuthorization posts the form only when both
 * fields are filled. Either server outcome ends the same way: the shared fleet info held by
 * appManager is updated, persisted through Dependencies and handed to LoginDataParser for routing.
 * The two paths differ only in the hide flag and, on error, the fleet id.
 */
package obvalin.activities

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatEditText
import obvalin.agent.sdk.R
import obvalin.appdata.AppManager
import obvalin.appdata.Dependencies
import obvalin.appdata.LoginDataParser
import obvalin.appdata.Restring
import obvalin.dialog.AlertDialog
import obvalin.plugin.MaterialEditText
import obvalin.retrofit2.APIError
import obvalin.retrofit2.CommonParams
import obvalin.retrofit2.CommonResponse
import obvalin.retrofit2.ResponseResolver
import obvalin.retrofit2.RestClient
import obvalin.structure.BaseActivity
import obvalin.utility.Transition
import obvalin.utility.Utils

class AuthorizationActivity : BaseActivity() {

    /**
     * The layout must be set before the setup calls, because each of them resolves its views with
     * findViewById against it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_obvalin_authorization)
        setupWebDocument()
        setupClickListeners()
        setupLabels()
    }

    /**
     * The document URL is the preview URL from the fleet info with a company_name query parameter
     * appended, filled from getDistanceUnit().
     */
    private fun setupWebDocument() {
        // The checkbox stays disabled until the document has finished loading
        val pbchecker: AppCompatCheckBox = findViewById(R.id.cbAuthorization)
        pbchecker.setEnabled(false)
        val wvPrivacy: WebView = findViewById(R.id.webDocument)
        wvPrivacy.getSettings().setAppCacheEnabled(true)
        wvPrivacy.getSettings().setJavaScriptEnabled(true)
        wvPrivacy.loadUrl(appManager.getFleetInfo().getCheckerDocumentUrl().getPreviewUrl() + "?company_name=" + appManager.getFleetInfo().getDistanceUnit())
        // The page stays hidden behind the progress bar until the client below reports that
        // loading finished, so a half-rendered document is not shown.
        wvPrivacy.visibility = View.GONE
        val pBar: ProgressBar = findViewById(R.id.pbWebLoader)
        pBar.setVisibility(View.VISIBLE)
        // onPageFinished looks each view up again by id, shows the page, hides the progress bar
        // and enables the checkbox. Each step only sets state, so a repeated callback leaves the
        // same result.
        wvPrivacy.setWebViewClient(object: WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                val wvPrivacy: WebView = findViewById(R.id.webDocument)
                wvPrivacy.setVisibility(View.VISIBLE)
                val pBar: ProgressBar = findViewById(R.id.pbWebLoader)
                pBar.setVisibility(View.GONE)
                val pbchecker: AppCompatCheckBox = findViewById(R.id.cbAuthorization)
                pbchecker.setEnabled(true)
            }
        })
    }

    private fun setupClickListeners() {
        // Submission goes ahead only when validation passes. The checkbox is not part of
        // validation and only feeds copy_requested.
        findViewById<Button>(R.id.btnSubmit).setOnClickListener(View.OnClickListener {
            if (isFormValid(this@AuthorizationActivity)) {
                submitForm(this@AuthorizationActivity)
            }
        })
        // Routes through the overridden onBackPressed, so this link leaves by Transition.goBack.
        findViewById<LinearLayout>(R.id.llBack).setOnClickListener(View.OnClickListener { onBackPressed() })
        findViewById<TextView>(R.id.tvLogout).setOnClickListener(View.OnClickListener {
            getAppManager(this@AuthorizationActivity).logout(this@AuthorizationActivity)
        })
    }

    /**
     * Each text is fetched through Restring by resource id. The signature and SSN fields get the
     * same string as both floating label and hint.
     */
    private fun setupLabels() {
        findViewById<MaterialEditText>(R.id.metSignature).setFloatingLabelText(Restring.getTranslatedString(this@AuthorizationActivity, R.string.electronic_signature))
        findViewById<MaterialEditText>(R.id.metSignature).setHint(Restring.getTranslatedString(this@AuthorizationActivity, R.string.electronic_signature))
        findViewById<MaterialEditText>(R.id.metSSN).setFloatingLabelText(Restring.getTranslatedString(this@AuthorizationActivity, R.string.social_security_number))
        findViewById<MaterialEditText>(R.id.metSSN).setHint(Restring.getTranslatedString(this@AuthorizationActivity, R.string.social_security_number))
        findViewById<TextView>(R.id.tvSSNLabel).text = Restring.getTranslatedString(this@AuthorizationActivity, R.string.enter_your_social_security_number)
        findViewById<TextView>(R.id.tvSSNDescription).text = Restring.getTranslatedString(this@AuthorizationActivity, R.string.ssn_details_description)
        findViewById<TextView>(R.id.tvSignatureLabel).text = Restring.getTranslatedString(this@AuthorizationActivity, R.string.include_first_middle_name)
        findViewById<TextView>(R.id.tvDisclosureHeader).text = Restring.getTranslatedString(this@AuthorizationActivity, R.string.authorization)
        findViewById<AppCompatCheckBox>(R.id.cbAuthorization).text = Restring.getTranslatedString(this@AuthorizationActivity, R.string.please_check_for_consumer_report)
        findViewById<TextView>(R.id.tvElectronicSignature).text = Restring.getTranslatedString(this@AuthorizationActivity, R.string.electronic_signature)
        findViewById<Button>(R.id.btnSubmit).text = Restring.getTranslatedString(this@AuthorizationActivity, R.string.submit)
    }

    /**
     * The request body holds the stored access token, the raw text of both fields, and
     * copy_requested as 1 when the checkbox is ticked and 0 otherwise; for example, an unticked
     * box sends 0.
     */
    private fun submitAuthorization() {
        val params: CommonParams.Builder = CommonParams.Builder()
        params.add("access_token", Dependencies.getAccessToken(this@AuthorizationActivity))
        params.add("signed_name", (findViewById<AppCompatEditText>(R.id.metSignature)).getText().toString())
        params.add("ssn_number", (findViewById<AppCompatEditText>(R.id.metSSN)).getText().toString())
        params.add("copy_requested", if ((findViewById<AppCompatCheckBox>(R.id.cbAuthorization)).isChecked()) 1 else 0)
        RestClient.getApiInterface(this).insertCheckerFleet(params.build().getParams()).enqueue(object:
            ResponseResolver<CommonResponse<out Any?>>(this, true, false) {

            // Sets hide flag 1 on the shared fleet info, stores it back on appManager, persists
            // it, then routes using the updated object.
            override fun onSuccess(response: CommonResponse<*>) {
                getAppManager(this@AuthorizationActivity).getFleetInfo().setHideFlag(1)
                getAppManager(this@AuthorizationActivity).setFleetInfo(getAppManager(this@AuthorizationActivity).getFleetInfo())
                Dependencies.saveFleetInfo(this@AuthorizationActivity, getAppManager(this@AuthorizationActivity).getFleetInfo())
                LoginDataParser(this@AuthorizationActivity).routeAfterLogin(getAppManager(this@AuthorizationActivity).getFleetInfo())
            }

            override fun onError(error: APIError<out Any?>) {
                // Nothing changes until the user acts on the alert. Then the fleet info gets hide
                // flag 0 and fleet id 6, and is stored, persisted and routed the same way as on
                // success.
                AlertDialog.Builder(this@AuthorizationActivity).setMessage(error.getMessage()).setListener(object:
                    AlertDialog.Listener {
                    override fun performPostAlertAction(purpose: Int, backpack: Bundle?) {
                        getAppManager(this@AuthorizationActivity).getFleetInfo().setHideFlag(0)
                        getAppManager(this@AuthorizationActivity).getFleetInfo().setFleetId(6)
                        getAppManager(this@AuthorizationActivity).setFleetInfo(getAppManager(this@AuthorizationActivity).getFleetInfo())
                        Dependencies.saveFleetInfo(this@AuthorizationActivity, getAppManager(this@AuthorizationActivity).getFleetInfo())
                        LoginDataParser(this@AuthorizationActivity).routeAfterLogin(getAppManager(this@AuthorizationActivity).getFleetInfo())
                    }
                }).build().show()
            }
        })
    }

    /**
     * The form counts as valid only when both checks return false. Because && short-circuits, an
     * empty SSN (first check true) makes the result false without running the signature check, so
     * that check and its message are skipped on that tap.
     */
    private fun validateInputs(): Boolean {
        return !Utils.validateNotEmpty(findViewById(R.id.metSSN),Restring.getTranslatedString(this@AuthorizationActivity, R.string.ssn_can_not_be_empty)) && !Utils.validateNotEmpty(findViewById(R.id.metSignature),Restring.getTranslatedString(this@AuthorizationActivity, R.string.electronic_signature_can_not_be_empty))
    }

    /**
     * Super is not called, so Transition.goBack alone decides how the screen is left.
     */
    override fun onBackPressed() {
        Transition.goBack(this@AuthorizationActivity)
    }

    private fun isFormValid(activity: AuthorizationActivity):Boolean{
        return activity.validateInputs()
    }

    private fun submitForm(activity: AuthorizationActivity){
        activity.submitAuthorization()
    }

    /**
     * Every success, error and logout path reads and writes fleet info through this one manager.
     */
    private fun getAppManager(activity: AuthorizationActivity):AppManager{
        return activity.appManager
    }
}
