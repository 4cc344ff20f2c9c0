/*
 * Sends the ride path segments that the local database holds as unacknowledged to the server in
 * one blocking request, then marks each sent segment acknowledged. The list is read once, so only
 * that snapshot is marked. Any exception skips both the marking and the callback, so the same
 * items go out again on a later call.
 */
package product.clicklabs.jugnoo.driver

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject
import product.clicklabs.jugnoo.driver.retrofit.RestClient
import product.clicklabs.jugnoo.driver.utils.Log

/**
 * Uploads the ride's path items that the server has not acknowledged (/upload_ride_data) and
 * marks them acknowledged once it answers.
 */
object GpsDistanceRideDataUpload {

    /**
     * Blocks; runs off the main thread. The callback, when given, hears when the path is sent.
     */
    fun uploadRideData(context: Context, callbackUploadPath: CallbackUploadPath?) {
        val database2 = Database2.getInstance(context)
        val items = database2.unacknowledgedPathItems
        // With nothing to send or no signed-in driver, it returns without calling the callback.
        if (items.isEmpty() || Data.userData == null) {
            return
        }
        try {
            val rideData = JSONArray()
            for (item in items) {
                rideData.put(JSONObject()
                    .put("id", item.id)
                    .put("parent_id", item.parentId)
                    .put("slat", item.sLatLng.latitude)
                    .put("slng", item.sLatLng.longitude)
                    .put("dlat", item.dLatLng.latitude)
                    .put("dlng", item.dLatLng.longitude)
                    .put("section_incomplete", item.sectionIncomplete)
                    .put("google_path", item.googlePath))
            }
            val params = HashMap<String, String>()
            params["access_token"] = Data.userData.accessToken
            params["ride_data"] = rideData.toString()
            HomeUtil.addCommonParams(params)
            // This synchronous call throws when the request fails, so the acknowledgement below
            // runs only after the server has answered.
            RestClient.getApiService().uploadRideDataSync(params)
            for (item in items) {
                // Each item is marked by its id. Segments added after the read stay unacknowledged
                // for the next upload.
                database2.updateCurrentPathItemAcknowledged(item.id, 1)
            }
            callbackUploadPath?.onPathResolved()
        } catch (e: Exception) {
            Log.e("GpsDistanceRideDataUpload", "ride data not sent: $e")
        }
    }
}
