/*
 * Reports whether the device has an active network that is both available and connected.
 * getInstance returns one shared instance and stores the given context in a static field, but
 * isNetworkAvailable queries the context passed to it.
 */
package product.clicklabs.jugnoo.driver.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class AppStatus {
	private static AppStatus instance = new AppStatus();
	static Context context;
	ConnectivityManager connectivityManager;
	boolean connected = false;

	public static AppStatus getInstance(Context ctx) {
		context = ctx;
		return instance;
	}

	public boolean isNetworkAvailable(Context act) {
		try {
			boolean connected2;

			connectivityManager = (ConnectivityManager) act
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = connectivityManager
					.getActiveNetworkInfo();

			// A null active network, as in airplane mode, counts as not connected.
			if (activeNetwork != null && activeNetwork.isAvailable()
					&& activeNetwork.isConnected()) {
				connected2 = true;
			}

			else {
				connected2 = false;
			}

			connected = connected2;

			return connected2;

		} catch (Exception e) {

		}

		// Reached only after an exception; it returns the last successful result, which starts as
		// false.
		return connected;
	}

}
