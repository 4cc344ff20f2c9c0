/*
 * Tracks how often the driver ignores ride requests and starts DriverTimeoutIntentService once too
 * many fall inside a time window. All state lives in shared Prefs keys plus timestamped timeout
 * entries in Database2. checkTimeout records a weighted entry when the timeout flag is on and the
 * buffer time has passed. It then compares recent entries against a maximum. resetIgnoreCount
 * clears both the counter and the stored entries.
 */
package product.clicklabs.jugnoo.driver;

import android.content.Context;
import android.content.Intent;

import product.clicklabs.jugnoo.driver.utils.Log;
import product.clicklabs.jugnoo.driver.utils.Prefs;

public class DriverTimeoutCheck {

	/**
	 * Clears the Prefs counter and the database entries together so the two do not disagree.
	 */
	public void resetIgnoreCount(Context context){
		Prefs.with(context).putInt("ignoreRideRequestCount", 0);
		Database2.getInstance(context).deleteAllTimeoutEntries();
	}

	/**
	 * The factor picks the weight of this ignore: 1 reads driverTimeoutFactor, 2 reads
	 * driverTimeoutFactorHigh, and any other positive value uses 1. Each of these also moves the
	 * buffer to five seconds ago, so the buffer check below passes at once. A factor of zero or
	 * less uses weight 1 and leaves the buffer untouched, so it is only recorded once the buffer
	 * period set by a previous entry has run out.
	 */
	public void checkTimeout(Context context, int factor){
		try {
			if (factor > 0) {
				if (factor == 1) {
					factor = Prefs.with(context).getInt("driverTimeoutFactor", 1);
				}
				else if (factor == 2) {
					factor = Prefs.with(context).getInt("driverTimeoutFactorHigh", 1);
				}
				else {
					factor = 1;
				}
				Prefs.with(context).putLong("bufferTimeoutValue", System.currentTimeMillis() - 5*1000);
			}
			else{
				factor = 1;
			}
			if(Prefs.with(context).getInt("driverTimeoutFlag", 0) == 1) {
				if(System.currentTimeMillis() > Prefs.with(context).getLong("bufferTimeoutValue", System.currentTimeMillis() - 5*1000)) {
					Prefs.with(context).putInt("ignoreRideRequestCount", Prefs.with(context).getInt("ignoreRideRequestCount", 0) + factor);
					Database2.getInstance(context).insertTimeoutEntry(String.valueOf(System.currentTimeMillis()), factor);
					// After an entry, further calls are not recorded until bufferTimeoutPeriod has
					// elapsed, unless a positive factor resets the buffer.
					Prefs.with(context).putLong("bufferTimeoutValue", System.currentTimeMillis() + Prefs.with(context).getLong("bufferTimeoutPeriod", 0l));
				}

				Log.e("TimeOutAlarmReceiver", "1");


				// The window starts driverTimeoutTtl milliseconds before now. For example, a TTL
				// of 600000 counts entries from the last ten minutes.
				long startingTime = System.currentTimeMillis() - Prefs.with(context).getLong("driverTimeoutTtl", 0l);
				if(Prefs.with(context).getInt("maxIgnoreRideRequestCount", 0) <=
						Database2.getInstance(context).getTimeoutCountSince(String.valueOf(startingTime))){
					context.startService(new Intent(context, DriverTimeoutIntentService.class));
				}


			}

			// Runs after every check that does not throw, whether or not the flag was on.
			GCMIntentService.onDriverTimeoutChecked(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


}
