/*
 * Shows ride requests in a view pager with dot tabs and sends the driver's bid, accept or reject
 * for each one. onResume registers a local broadcast receiver, builds the pager or reloads its
 * list when the intent carries an engagement_id, and closes the screen when no customer is in
 * REQUESTED status. Each page's fragment calls back through BidInteractionListener. A bidding
 * request is sent with setBidForEngagement and any other request with ApiAcceptRide. Whether
 * HomeActivity.appInterruptHandler is set decides if the screen stays open, hands off to the home
 * screen or relaunches through the splash.
 */
package product.clicklabs.jugnoo.driver

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.TextUtils
import android.view.ViewGroup
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import kotlinx.android.synthetic.main.activity_request.*

import org.json.JSONObject

import com.google.android.gms.maps.model.LatLng

import product.clicklabs.jugnoo.driver.acceptpoints.AcceptLatLngCoroutine
import product.clicklabs.jugnoo.driver.apis.ApiAcceptRide
import product.clicklabs.jugnoo.driver.datastructure.ApiResponseFlags
import product.clicklabs.jugnoo.driver.datastructure.CustomerRideDataGlobal
import product.clicklabs.jugnoo.driver.datastructure.CustomerInfo
import product.clicklabs.jugnoo.driver.datastructure.EngagementStatus
import product.clicklabs.jugnoo.driver.fragments.BidInteractionListener
import product.clicklabs.jugnoo.driver.fragments.BidRequestFragment
import product.clicklabs.jugnoo.driver.retrofit.RestClient
import product.clicklabs.jugnoo.driver.room.model.AcceptLatLng
import product.clicklabs.jugnoo.driver.retrofit.model.SettleUserDebt
import product.clicklabs.jugnoo.driver.ui.DriverSplashActivity
import product.clicklabs.jugnoo.driver.utils.AppStatus
import product.clicklabs.jugnoo.driver.utils.DialogPopup
import product.clicklabs.jugnoo.driver.utils.FlurryEventLogger
import product.clicklabs.jugnoo.driver.utils.Prefs
import product.clicklabs.jugnoo.driver.utils.Utils
import product.clicklabs.jugnoo.driver.utils.setGone
import product.clicklabs.jugnoo.driver.utils.setVisible

import production.moto.driver.R

import retrofit.Callback
import retrofit.RetrofitError
import retrofit.client.Response
import retrofit.mime.TypedByteArray

/**
 * Shows pending ride requests in a pager and lets the driver bid on or reject them.
 */
class RequestActivity : AppCompatActivity(), ActivityStateCallback, BidInteractionListener {

    companion object {}

    /**
     * Receives "INTENT_ACTION_REFRESH_BIDS" only between onResume and onPause; it reloads the
     * adapter's list and then pushes fresh data into every page.
     */
    private val refreshReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Broadcasts that arrive before setupPager has built the adapter are ignored, because
            // refreshRequests would otherwise cast a null adapter.
            if (vpRequests.adapter != null) {
                (vpRequests.adapter as RequestPagerAdapter).updateRequests()
                refreshRequests()
            }
        }
    }

    /**
     * The dots stay hidden for zero or one page; each tab view then gets a 20-pixel start margin,
     * set as both left and marginStart so left-to-right and right-to-left layouts match.
     */
    private fun styleTabDots() {
        if (tabDots.tabCount > 1) {
            setVisible(tabDots)
        } else {
            setGone(tabDots)
        }

        for (i in 0 until tabDots.tabCount) {
            // The code treats the TabLayout's first child as the container of the tab views, so
            // index i here is the i-th dot.
            val vgTab = (tabDots.getChildAt(0) as ViewGroup).getChildAt(i)
            val params = vgTab.layoutParams as ViewGroup.MarginLayoutParams
            params.setMargins(20, 0, 0, 0)
            params.marginStart = 20
            params.marginEnd = 0
            vgTab.requestLayout()
        }
    }

    /**
     * Posts the bid only when the network is up. The loading dialog shown before the call is
     * dismissed in both success and failure.
     */
    private fun setBidForEngagement(activity: Activity, engagementInfo: CustomerInfo, bidValue: Double) {
        if (AppStatus.getInstance(activity).isNetworkAvailable(activity)) {
            val params = HashMap<String, String>()
            params["access_token"] = Data.userData.accessToken
            params["engagement_id"] = engagementInfo.getEngagementId().toString()
            params["bid_value"] = bidValue.toString()
            HomeUtil.addCommonParams(params)
            DialogPopup.showLoadingDialog(this, getString(R.string.loading))
            RestClient.getApiService().setBidForEngagement(params, object : Callback<SettleUserDebt> {
                override fun success(registerScreenResponse: SettleUserDebt, response: Response) {
                    try {
                        // The raw body is parsed again as JSON so the flag can be read. If the
                        // body is not a TypedByteArray or the JSON lacks "flag", the catch below
                        // shows the connection-lost message.
                        val jsonString: String = String(
                                (response.body as TypedByteArray).bytes)
                        val jObj = JSONObject(jsonString)
                        var flag: Int = jObj.getInt("flag")
                        if (flag == ApiResponseFlags.INVALID_ACCESS_TOKEN.getOrdinal()) {
                            HomeActivity.logoutUser(activity, null)
                        } else if (flag == ApiResponseFlags.ACTION_COMPLETE.getOrdinal()) {
                            // Storing bid-placed and the value on the shared CustomerInfo is what
                            // lets refreshRequests show the page as already bid.
                            engagementInfo.setBidPlaced(1)
                            engagementInfo.setBidValue(bidValue)
                            GCMIntentService.clearNotifications(applicationContext)
                            GCMIntentService.stopRing(false, this@RequestActivity)
                            // A null handler means no home screen is running to take the update,
                            // so the app restarts through the splash and this screen closes.
                            if (HomeActivity.appInterruptHandler == null) {
                                startActivity(Intent(this@RequestActivity, DriverSplashActivity::class.java))
                                finish()
                            } else {
                                refreshRequests()
                            }
                        } else {
                            DialogPopup.showMessage(activity, "", JSONParser.getServerMessage(jObj))
                        }

                    } catch (exception: Exception) {
                        exception.printStackTrace()
                        DialogPopup.showMessage(activity, "", resources.getString(R.string
                                .connection_lost_message))

                    }
                    // This runs after the try/catch, so the dialog closes even when parsing
                    // failed.
                    DialogPopup.dismissProgressDialog()
                }

                override fun failure(error: RetrofitError) {
                    DialogPopup.showMessage(activity, "", resources.getString(R.string.connection_lost_message))
                    DialogPopup.dismissProgressDialog()
                }
            })
        } else {
            DialogPopup.showMessage(activity, "", resources.getString(R.string.check_internet_message))
        }
    }

    /**
     * The adapter is created once; later calls only reload its request list, so existing pages are
     * kept.
     */
    fun setupPager() {
        if (vpRequests.adapter == null) {
            vpRequests.adapter = RequestPagerAdapter(supportFragmentManager, this).apply {
                updateRequests()
            }
        } else {
            (vpRequests.adapter as RequestPagerAdapter).updateRequests()
        }
    }

    /**
     * Called through ActivityStateCallback; the screen closes without animation and the ring is
     * stopped.
     */
    override fun onStatePaused() {
        finish()
        overridePendingTransition(0, 0)
        GCMIntentService.stopRing(true, this)
    }

    override fun onBackPressed() {
        // While a home handler exists, back is ignored, and the driver has to accept or reject.
        if (HomeActivity.appInterruptHandler == null) {
            finish()
            overridePendingTransition(0, 0)
            GCMIntentService.stopRing(true, this)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_request)
        // The true argument makes the dots rebuild themselves whenever the adapter's content
        // changes.
        tabDots.setupWithViewPager(vpRequests, true)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // The held intent is replaced only when the new one carries an engagement_id, or when it
        // is null. onResume reads getIntent, so only such intents trigger pager setup.
        if (intent == null || intent.getIntExtra("engagement_id", -1) != -1) {
            setIntent(intent)
        }
    }

    override fun onPause() {
        super.onPause()
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver)
        } catch (e: Exception) {
        }
    }

    override fun onResume() {
        super.onResume()
        try {
            LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver,
                    IntentFilter("INTENT_ACTION_REFRESH_BIDS"))
        } catch (e: Exception) {
        }

        // The pager is built only for an intent naming an engagement, and never while the activity
        // is finishing.
        if (!isFinishing && intent != null) {
            if (intent == null || intent.getIntExtra("engagement_id", -1) != -1) {
                setupPager()
            }
        }


        // This runs after any pager setup. Once no customer is left in REQUESTED status (all
        // accepted, bid or withdrawn), the screen closes.
        val collection: MutableCollection<CustomerInfo>? =
                Data.getCustomerInfosByStatus(EngagementStatus.REQUESTED.getOrdinal())
        if (collection == null || collection.isEmpty()) {
            finish()
        }
    }

    override fun onBidAccepted(customerInfo: CustomerInfo, bidValue: String) {
        acceptBid(customerInfo, bidValue)
    }

    override fun onBidRejected(customerInfo: CustomerInfo) {
        rejectBid(customerInfo)
    }

    /**
     * For a bidding request the value must be non-empty and numeric. It may be at most the stored
     * multiplier (default "4") times the estimated fare. With a fare of 100, 400 passes (the check
     * is strict) and 450 is refused. A non-bidding request is accepted directly.
     */
    fun acceptBid(customerInfo: CustomerInfo, bidValue: String) {
        try {
            MyApplication.getInstance().logEvent("ride_received_" + bidValue + "_yes", null)
            if (customerInfo.isBidding()) {
                if (TextUtils.isEmpty(bidValue)) {
                    Toast.makeText(this, getString(R.string.please_enter_some_value), Toast.LENGTH_SHORT).show()
                    return
                } else {
                    if (bidValue.toDoubleOrNull() == null) {
                        Toast.makeText(this, getString(R.string.please_enter_some_value), Toast.LENGTH_SHORT).show()
                        return
                    }
                    // A stored multiplier that is not numeric throws here; the outer catch
                    // swallows it and nothing is sent.
                    val maxLimitMultiplier = Prefs.with(this).getString("driver_max_bid_multiplier", "4").toDouble()
                    if (maxLimitMultiplier * customerInfo.getEstimatedFare() < bidValue.toDouble()) {
                        Utils.showToast(this, getString(R.string.please_enter_less_value_for_bid))
                        return
                    }
                }
                setBidForEngagement(this, customerInfo, bidValue.toDouble())
            } else {
                acceptRide(customerInfo)
            }
            // The ring stops and the event is logged once the request has been sent, not when it
            // succeeds. The validation returns above skip both.
            GCMIntentService.stopRing(true, this)
            FlurryEventLogger.event("Ride accepted")
        } catch (exception: java.lang.Exception) {
            exception.printStackTrace()
        }
    }

    /**
     * Accepts the request at the driver's location; once the server confirms, it is the ride in
     * progress (with its customer's name, its path and distance starting afresh and its accept point
     * kept) and the home shows it.
     */
    private fun acceptRide(customerInfo: CustomerInfo) {
        // When the home screen has no live location, the last saved coordinates are used for both
        // the request and the stored accept point.
        val latitude = HomeActivity.myLocation?.latitude ?: LocationFetcher.savedLatitude(this)
        val longitude = HomeActivity.myLocation?.longitude ?: LocationFetcher.savedLongitude(this)
        ApiAcceptRide(this, object : ApiAcceptRide.Callback {
            override fun onRideAccepted(startLatLng: LatLng, userName: String) {
                customerInfo.setStatus(EngagementStatus.ACCEPTED.getOrdinal())
                customerInfo.setName(userName)
                Data.getEngagementState().setCurrentEngagement(customerInfo)
                CustomerRideDataGlobal.setDistance(this@RequestActivity, 0.0)
                Database2.getInstance(this@RequestActivity).deleteCurrentPathItems()
                // The accept point is keyed by engagement id and stamped with the current time.
                AcceptLatLngCoroutine.insertAcceptLatLng(AcceptLatLng(customerInfo.getEngagementId().toLong(),
                        latitude, longitude, System.currentTimeMillis()), null)
                HomeActivity.openFrom(this@RequestActivity)
            }
        }).acceptRide(Data.userData.accessToken, customerInfo.getUserId().toString(),
                customerInfo.getEngagementId().toString(), customerInfo.getReferenceId().toString(), latitude, longitude, 0)
    }

    /**
     * With a home handler present, rejection is delegated to its dialog, passing an empty
     * callback. Otherwise the screen just closes and the ring stops, and no request is sent from
     * here.
     */
    fun rejectBid(customerInfo: CustomerInfo) {
        try {
            if (HomeActivity.appInterruptHandler != null) {
                HomeActivity.appInterruptHandler.showRejectDialog(customerInfo, object : RejectRequestCallback {})
            } else {
                finish()
                overridePendingTransition(0, 0)
                GCMIntentService.stopRing(true, this)
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    /**
     * Has no members; it only gives showRejectDialog a typed callback object.
     */
    interface RejectRequestCallback

    /**
     * Must run after setupPager, since the adapter is cast without a null check. Positions run
     * from 0 to count-1, and a count of 0 gives an empty range.
     */
    fun refreshRequests() {
        val adapter = vpRequests.adapter as RequestPagerAdapter
        val size = adapter.count - 1
        (0..size).forEach { pos ->
            (adapter.instantiateItem(vpRequests, pos) as Fragment).apply {
                // The page at each position is matched with the requestList entry at the same
                // index, so the list order must match the page order.
                if (this is BidRequestFragment) updateEngagement(adapter.requestList[pos])
            }
        }
        // The number of pages may have changed, so the dots' visibility and margins are applied
        // again.
        styleTabDots()
    }

    /**
     * Restyles the dots when the state callback reports a resume.
     */
    override fun onStateResumed() {
        styleTabDots()
    }

}
