package product.clicklabs.jugnoo.driver.datastructure;

import android.content.Context;

import product.clicklabs.jugnoo.driver.utils.Prefs;

/**
 * The current ride's metered distance (metres), kept in the settings so that it outlives a
 * restart.
 */
public class CustomerRideDataGlobal {

	private static final String SP_RIDE_DISTANCE = "customer_ride_distance";

	public static double getDistance(Context context) {
		return Double.parseDouble(Prefs.with(context).getString(SP_RIDE_DISTANCE, "0"));
	}

	public static void setDistance(Context context, double distance) {
		Prefs.with(context).putString(SP_RIDE_DISTANCE, String.valueOf(distance));
	}
}
