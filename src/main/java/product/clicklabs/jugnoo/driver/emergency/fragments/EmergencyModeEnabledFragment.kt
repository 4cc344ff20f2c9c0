/*
 * Shows the screen a driver sees while emergency mode is on, with buttons to call the police, call
 * an emergency contact, or turn the mode off. onCreateView reads the customer and engagement ids,
 * styles the views and sends every button click to one handler. It then asks for fine location
 * permission. Once permission is granted, location updates start and an alert is raised, unless a
 * saved preference shows the mode is already on. Updates connect in onResume and disconnect in
 * onPause, and the latest fix is kept for the alert.
 */
package product.clicklabs.jugnoo.driver.emergency.fragments

import android.annotation.SuppressLint
import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import product.clicklabs.jugnoo.driver.HomeActivity
import product.clicklabs.jugnoo.driver.LocationFetcher
import product.clicklabs.jugnoo.driver.LocationUpdate
import product.clicklabs.jugnoo.driver.apis.ApiEmergencyAlert
import product.clicklabs.jugnoo.driver.apis.ApiEmergencyDisable
import product.clicklabs.jugnoo.driver.emergency.EmergencyActivity
import product.clicklabs.jugnoo.driver.emergency.FragTransUtils
import product.clicklabs.jugnoo.driver.emergency.adapters.ContactsListAdapter
import product.clicklabs.jugnoo.driver.fragments.BaseFragment
import product.clicklabs.jugnoo.driver.utils.ASSL
import product.clicklabs.jugnoo.driver.utils.Fonts
import product.clicklabs.jugnoo.driver.utils.PermissionCommon
import product.clicklabs.jugnoo.driver.utils.Prefs
import product.clicklabs.jugnoo.driver.utils.Utils

import production.moto.driver.R

@SuppressLint("ValidFragment")
class EmergencyModeEnabledFragment : BaseFragment(), LocationUpdate, PermissionCommon.PermissionListener{

    private var titleView: TextView? = null
    private var relativeLayout: RelativeLayout? = null
    private var backButton: ImageView? = null
    private var emergencyModeTitle: TextView? = null
    private var emergencyModeMessage: TextView? = null
    private var policeButton: Button? = null
    private var callContactButton: Button? = null
    private var disableButton: Button? = null

    private var disableLayout: LinearLayout? = null

    /**
     * Set from the arguments in onCreateView, so reading it before then throws.
     */
    private lateinit var engagementId: String
    private var customerId: String? = null

    /**
     * Null until onLocationUpdate delivers the first fix.
     */
    private var location: Location? = null

    private var rootView: View? = null

    private var locationFetcher: LocationFetcher? = null
    private var permissionCommon: PermissionCommon? = null
    /**
     * Uses the home screen's location when this fragment has not yet received a fix of its own.
     */
    private fun currentLocation(): Location = location ?: HomeActivity.myLocation

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_emergency_mode_enabled, container, false)
        // The arguments must exist, or the !! throws. newInstance always sets both keys.
        customerId = arguments!!.getString("customer_id")
        // A missing engagement_id throws here rather than later, when the alert or disable request
        // is sent.
        engagementId = arguments!!.getString("engagement_id")!!

        relativeLayout = rootView!!.findViewById(R.id.relative)

        try {
            // Any scaling failure is printed and ignored, so the screen still shows.
            ASSL(activity, relativeLayout, 1134, 720, false)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        titleView = rootView!!.findViewById(R.id.title)
        backButton = rootView!!.findViewById(R.id.backBtn)
        titleView!!.setText(R.string.emergency_mode_enabled)
        val fonts = Fonts
        emergencyModeTitle = rootView!!.findViewById(R.id.textViewEmergencyModeEnabledTitle)
        emergencyModeTitle!!.typeface = fonts.textTypeface(requireActivity())

        emergencyModeMessage = rootView!!.findViewById(R.id.textViewEmergencyModeEnabledMessage)
        emergencyModeMessage!!.typeface = fonts.textTypeface(requireActivity())
        emergencyModeMessage!!.text = getString(R.string.emergency_mode_enabled_message,
            getString(R.string.appname))

        val textViewOr = rootView!!.findViewById<TextView>(R.id.textViewOr)
        // The safe call tolerates findViewById returning null for this view, so the font is then
        // skipped.
        textViewOr?.typeface = fonts.separatorTypeface(requireActivity())

        policeButton = rootView!!.findViewById(R.id.buttonCallPolice)
        policeButton!!.typeface = fonts.textTypeface(requireActivity())

        callContactButton = rootView!!.findViewById(R.id.buttonCallEmergencyContact)
        callContactButton!!.typeface = fonts.textTypeface(requireActivity())

        disableButton = rootView!!.findViewById(R.id.buttonDisableEmergencyMode)
        disableButton!!.typeface = fonts.textTypeface(requireActivity())

        disableLayout = rootView!!.findViewById(R.id.linearLayoutDisableEmergencyMode)

        // One shared listener for every button. handleClick tells them apart by view id.
        val listener = View.OnClickListener { v ->
            handleClick(v)
        }
        backButton!!.setOnClickListener(listener)
        policeButton!!.setOnClickListener(listener)
        callContactButton!!.setOnClickListener(listener)
        disableButton!!.setOnClickListener(listener)

        // The result arrives in permissionGranted or permissionDenied, matched by this request
        // code.
        permissionHelper().requestPermission(
            LOCATION_PERMISSION_REQUEST_CODE,
            android.Manifest.permission.ACCESS_FINE_LOCATION
        )

        return rootView
    }

    override fun getTitle(): String {
       return getString(R.string.emergency_mode_enabled_title)
    }

    private fun permissionHelper(): PermissionCommon {
        // Created on first use with this fragment as the callback, so later calls reuse the same
        // helper.
        if (permissionCommon == null) permissionCommon = PermissionCommon(this).setCallback(this)
        return permissionCommon!!
    }

    override fun onDestroy() {
        super.onDestroy()
        ASSL.clearView(rootView)
        System.gc()
    }

    override fun onResume() {
        super.onResume()
        // Creates the fetcher if needed. Its updates land in onLocationUpdate.
        obtainLocationFetcher().connect()
    }

    override fun onPause() {
        super.onPause()
        locationFetcher?.disconnect()
    }

    private fun handleClick(v: View) {
        when(v.id) {
            R.id.backBtn -> goBack()
            R.id.buttonCallPolice ->
                Utils.callNumber(requireActivity(),
                    Prefs.with(activity)
                        .getString("emergency_no", getString(R.string.police_number)))
            R.id.buttonCallEmergencyContact -> {
                // Does nothing unless the host is EmergencyActivity, because the contact list goes
                // into that activity's container.
                if (activity is EmergencyActivity) (activity as EmergencyActivity).apply {
                    FragTransUtils().showContactOperations(requireActivity(), this.getContainer(),
                        engagementId, ContactsListAdapter.ListMode.CALL_CONTACTS)
                }
            }
            R.id.buttonDisableEmergencyMode -> disableEmergencyMode()
        }
    }

    private fun goBack() {
        // Outside EmergencyActivity, back does nothing.
        if (activity is EmergencyActivity) (activity as EmergencyActivity).performBackPressed()
    }


    fun sendEmergencyAlert() {
        // A saved 0 means the mode is not yet on, so a new alert is sent. The disable option stays
        // hidden until the server confirms.
        if (Prefs.with(activity).getInt("sp_emergency_mode_enabled", 0) == 0) {
            disableLayout!!.visibility = View.GONE
            // customerId!! throws if customer_id was missing from the arguments. The alert takes
            // its location from currentLocation, while the callback returns the separately saved
            // latitude and longitude.
            ApiEmergencyAlert(requireActivity(), object : ApiEmergencyAlert.Callback {
                override fun getLatitude(): Double = LocationFetcher.savedLatitude(activity)

                override fun getLongitude(): Double = LocationFetcher.savedLongitude(activity)

                override fun onSuccess() {
                    // On success the option is shown, and 1 is stored both in prefs and in
                    // HomeActivity. Later calls then skip the request and only show the option.
                    disableLayout!!.visibility = View.VISIBLE
                    Prefs.with(activity).save("sp_emergency_mode_enabled", 1)
                    HomeActivity.emergencyModeEnabled = 1
                }

                // On failure the disable option stays hidden.
                override fun onFailure() {

                }
            }).raiseAlert(currentLocation(), "", customerId!!, engagementId)
        } else {
            // The mode is already on, so no second alert is sent and the option is shown right
            // away.
            disableLayout!!.visibility = View.VISIBLE
        }
    }

    fun disableEmergencyMode() {
        // Each retry calls this method again, so every retry sends a fresh request. Success leaves
        // the screen. No-retry and failure keep the user here.
        ApiEmergencyDisable(requireActivity(), object : ApiEmergencyDisable.Callback {
            override fun onNoRetry(view: View) {
            }

            override fun onRetry(view: View) {
                disableEmergencyMode()
            }

            override fun onSuccess() {
                goBack()
            }

            override fun onFailure() {

            }
        }).disableEmergencyMode(engagementId)
    }

    fun obtainLocationFetcher(): LocationFetcher {
        if (locationFetcher == null)
            // Built once with this fragment as the listener and reused across resume and pause
            // cycles.
            locationFetcher = LocationFetcher(activity, this, 10 * 1000L, 2)
        return locationFetcher!!
    }

    override fun permissionGranted(requestCode: Int) {
        when (requestCode) {
            LOCATION_PERMISSION_REQUEST_CODE -> {
                // The alert is sent only from here, so it is only attempted after location
                // permission is granted.
                obtainLocationFetcher().connect()
                sendEmergencyAlert()
            }
        }
    }

    override fun onLocationUnavailable() {

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun permissionDenied(requestCode: Int, neverAsk: Boolean): Boolean {
        // On denial, no alert is sent. onResume still connects the fetcher.
        return true
    }

    override fun onLocationUpdate(location: Location, priority: Int) {
        // Keeps the newest fix for currentLocation. The priority is not used.
        this.location = location
    }

    companion object {
        /**
         * Packs both ids under the keys that onCreateView reads back.
         */
        fun newInstance(customerId: String, engagementId: String): EmergencyModeEnabledFragment {
            val fragment = EmergencyModeEnabledFragment()
            val bundle = Bundle()
            bundle.putString("customer_id", customerId)
            bundle.putString("engagement_id", engagementId)
            fragment.arguments = bundle
            return fragment
        }

        /**
         * Matched in permissionGranted to recognise the location request.
         */
        private const val LOCATION_PERMISSION_REQUEST_CODE = 1011
    }
}
