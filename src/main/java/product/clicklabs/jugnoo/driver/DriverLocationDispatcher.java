/*
 * Reads the driver's last saved location from Database2 and takes the access token from the
 * logged-in user data, or from the stored token pair when there is none. It then posts latitude,
 * longitude, bearing and accuracy, with the common params, in one blocking call. The send time is
 * saved only after that call returns without throwing, so a failed send leaves the earlier time in
 * place.
 */
package product.clicklabs.jugnoo.driver;

import android.content.Context;
import android.location.Location;

import java.util.HashMap;

import product.clicklabs.jugnoo.driver.retrofit.RestClient;
import product.clicklabs.jugnoo.driver.utils.Log;

/**
 * Sends the driver's saved location to the server (/update_driver_location) and notes when it
 * got there.
 */
public class DriverLocationDispatcher {

	private static final String TAG = DriverLocationDispatcher.class.getSimpleName();

	/**
	 * Sends the saved location; blocks, so it runs off the main thread.
	 */
	public void sendLocationToServer(Context context) {
		Database2 database2 = Database2.getInstance(context);
		Location location = database2.getDriverCurrentLocation();
		String accessToken = Data.userData != null ? Data.userData.accessToken
				: JSONParser.getAccessTokenPair(context).first;
		// With no location or no non-empty token there is nothing to send, so it returns without
		// touching the saved time.
		if (location == null || accessToken == null || accessToken.length() == 0) {
			return;
		}
		try {
			HashMap<String, String> params = new HashMap<>();
			params.put("access_token", accessToken);
			params.put("latitude", String.valueOf(location.getLatitude()));
			params.put("longitude", String.valueOf(location.getLongitude()));
			params.put("bearing", String.valueOf(location.getBearing()));
			params.put("location_accuracy", String.valueOf(location.getAccuracy()));
			HomeUtil.addCommonParams(params);
			RestClient.getApiService().updateDriverLocationSync(params);
			database2.updateLastLocationTime(System.currentTimeMillis());
		} catch (Exception e) {
			Log.e(TAG, "location not sent: " + e);
		}
	}

	/**
	 * Calls the same method under a second name, so it blocks as well.
	 */
	public void sendLocation(Context context) {
		sendLocationToServer(context);
	}
}
