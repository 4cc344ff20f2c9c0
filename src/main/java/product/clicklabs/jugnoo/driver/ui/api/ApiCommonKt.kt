/*
 * execute checks the network, builds the params, may show a loader and sends the request through
 * the RestClient method chosen by ApiName. A single callback object answers every endpoint. The
 * hooks passed to execute are kept in a field that retrofitCallback and showRetryDialog read when
 * the answer arrives. Calling execute again on the same instance replaces those hooks, including
 * for answers still pending. Each answer calls onFinish first and is then routed by its flag.
 */
package product.clicklabs.jugnoo.driver.ui.api

import android.app.Activity
import product.clicklabs.jugnoo.driver.Data
import product.clicklabs.jugnoo.driver.HomeActivity
import product.clicklabs.jugnoo.driver.HomeUtil
import product.clicklabs.jugnoo.driver.datastructure.ApiResponseFlags
import product.clicklabs.jugnoo.driver.retrofit.RestClient
import product.clicklabs.jugnoo.driver.ui.models.FeedCommonResponseKotlin
import product.clicklabs.jugnoo.driver.utils.AppStatus
import product.clicklabs.jugnoo.driver.utils.DialogPopup
import production.moto.driver.R
import retrofit.Callback
import retrofit.RetrofitError
import retrofit.client.Response

/**
 * Sends one API call of the Kotlin screens, with an optional loader, and routes the answer's
 * flag to the APICommonCallbackKotlin hooks, the way ApiCommon does for FeedCommonResponse.
 */
class ApiCommonKt<T : FeedCommonResponseKotlin>(
    private val activity: Activity,
    private val dialog: Boolean = true,
    private val putAccessToken: Boolean = true
) {

    /**
     * Set by execute before any request; reading it earlier throws.
     */
    private lateinit var callback: APICommonCallbackKotlin<T>

    /**
     * A null params is sent as an empty map; the common params (and, with putAccessToken, the
     * access token) are added to it.
     */
    fun execute(params: HashMap<String, String>?, apiName: ApiName, callback: APICommonCallbackKotlin<T>) {
        this.callback = callback
        // When offline, no request is sent and no loader is shown, but onFinish still runs so the
        // caller can reset its state.
        if (!AppStatus.getInstance(activity).isNetworkAvailable(activity)) {
            callback.onFinish()
            if (!callback.isNoInternetHandled) {
                DialogPopup.showMessage(activity, "", activity.getString(R.string.check_internet_message))
            }
            return
        }
        // A passed map is the same object, so the caller's own map gains the access token and the
        // common params.
        val map = params ?: HashMap()
        // Without loaded user data the request is sent without an access token.
        if (putAccessToken && Data.userData != null) {
            map["access_token"] = Data.userData.accessToken
        }
        HomeUtil.addCommonParams(map)
        if (dialog) {
            DialogPopup.showLoadingDialog(activity, activity.getString(R.string.loading))
        }
        @Suppress("UNCHECKED_CAST")
        val retrofitCallback = retrofitCallback() as Callback<Any>
        val api = RestClient.getApiService()
        @Suppress("UNCHECKED_CAST")
        when (apiName) {
            ApiName.FETCH_PROGRAMS -> api.fetchIncentiveData(map, retrofitCallback as Callback<product.clicklabs.jugnoo.driver.ui.models.ProgramModel>)
            ApiName.FETCH_DRIVER_REFERRAL_INFO -> api.fetchDriverReferralInfo(map, retrofitCallback as Callback<product.clicklabs.jugnoo.driver.retrofit.model.ReferralsInfoResponse>)
            ApiName.MANUAL_RIDE -> api.selfAssignRide(map, retrofitCallback as Callback<product.clicklabs.jugnoo.driver.ui.models.ManualRideResponse>)
            ApiName.UPDATE_FARES -> api.updateDriverFares(map, retrofitCallback as Callback<FeedCommonResponseKotlin>)
            else -> throw IllegalArgumentException("API Type not declared")
        }
    }

    private fun retrofitCallback() = object : Callback<T> {
        override fun success(t: T, response: Response?) {
            // The loader is dismissed before the hooks run, so a hook can show its own dialog.
            if (dialog) DialogPopup.dismissProgressDialog()
            try {
                callback.onFinish()
                // For example, SHOW_MESSAGE with onOtherFlag returning false opens a retry dialog
                // with t.message. Any flag not listed, ACTION_COMPLETE included, goes to
                // onSuccess.
                when (t.flag) {
                    // An invalid token logs the driver out; no hook beyond onFinish is told.
                    ApiResponseFlags.INVALID_ACCESS_TOKEN.getOrdinal() -> HomeActivity.logoutUser(activity, null)
                    ApiResponseFlags.SHOW_ERROR_MESSAGE.getOrdinal(), ApiResponseFlags.SHOW_MESSAGE.getOrdinal() -> {
                        if (!callback.onOtherFlag(t, t.message, t.flag)) showRetryDialog(t.message)
                    }
                    else -> callback.onSuccess(t, t.message, t.flag)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // Exceptions thrown by the hooks also land here and show the internet message
                // unless handleException returns true.
                if (!callback.handleException(e)) showRetryDialog(activity.getString(R.string.check_internet_message))
            }
        }

        override fun failure(error: RetrofitError) {
            if (dialog) DialogPopup.dismissProgressDialog()
            callback.onFinish()
            // A network or HTTP error shows the retry dialog unless handleFailure returns true.
            if (!callback.handleFailure(error)) showRetryDialog(activity.getString(R.string.check_internet_message))
        }
    }

    /**
     * The dialog only calls onRetry; sending again is left to the callback.
     */
    private fun showRetryDialog(message: String?) {
        // Dismissing the message runs onRetry on the hooks of the latest execute.
        DialogPopup.showMessageWithListener(activity, "", message) { callback.onRetry() }
    }
}
