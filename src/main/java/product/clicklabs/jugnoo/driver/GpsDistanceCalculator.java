package product.clicklabs.jugnoo.driver;

import android.content.Context;

import product.clicklabs.jugnoo.driver.utils.Prefs;

/**
 * Keeps the time of the last GPS location used for the ride distance, in memory and in the
 * settings so that it outlives a restart.
 */
public class GpsDistanceCalculator {

	private static final String SP_LAST_LOCATION_TIME = "gps_last_location_time";

	public static long lastLocationTime = 0;

	public static void saveLastLocationTime(Context context, long time) {
		Prefs.with(context).putLong(SP_LAST_LOCATION_TIME, time);
	}
}
