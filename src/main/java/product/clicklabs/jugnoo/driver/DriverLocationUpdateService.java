/*
 * Runs while the driver's service flag in Database2 reads "yes" in any letter case, and any start
 * without it stops the service. The first start connects one LocationFetcher, which calls
 * onLocationUpdate about every 10 s. That method passes each fix to DLDKotlin, and also to the
 * home screen's handler when one exists. Every start sets a 60 s inexact repeating wakeup alarm
 * aimed at the alarm receiver. onDestroy cancels that alarm and disconnects the fetcher.
 */
package product.clicklabs.jugnoo.driver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.IBinder;
import android.os.SystemClock;

/**
 * While the driver is online (service flag "yes"): sends each new location to the server and
 * sets the SEND_LOCATION alarm, whose receiver sends the saved location when none went out for
 * a while.
 */
public class DriverLocationUpdateService extends Service implements LocationUpdate {

	public static final String ACTION_SEND_LOCATION = "product.clicklabs.jugnoo.driver.SEND_LOCATION";
	private static final long ALARM_INTERVAL = 60 * 1000;
	private static final long LOCATION_INTERVAL = 10 * 1000;

	private LocationFetcher locationFetcher;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The flag is checked on every start, so clearing it and starting again shuts the service
		// down, and START_NOT_STICKY keeps the system from restarting it.
		if (!"yes".equalsIgnoreCase(Database2.getInstance(this).getDriverServiceRun())) {
			stopSelf();
			return START_NOT_STICKY;
		}
		// The null check keeps repeated starts from connecting a second fetcher.
		if (locationFetcher == null) {
			locationFetcher = new LocationFetcher(this, this, LOCATION_INTERVAL, 2);
			locationFetcher.connect();
		}
		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		// Setting the alarm again with an equal PendingIntent replaces the earlier one, so
		// repeated starts keep a single alarm.
		alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
				SystemClock.elapsedRealtime() + ALARM_INTERVAL, ALARM_INTERVAL, alarmIntent());
		return START_STICKY;
	}

	/**
	 * The same receiver, action and request code 0 are used on each call, so the PendingIntent
	 * built in onDestroy matches the one set here and cancel finds the alarm.
	 */
	private PendingIntent alarmIntent() {
		Intent intent = new Intent(this, DriverLocationUpdateAlarmReceiver.class);
		intent.setAction(ACTION_SEND_LOCATION);
		return PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	@Override
	public void onLocationUpdate(Location location, int serviceType) {
		DLDKotlin.INSTANCE.hitDLD(this, location);
		if (HomeActivity.appInterruptHandler != null) {
			HomeActivity.appInterruptHandler.updateLocationPair(HomeActivity.myLocation, location);
		}
	}

	@Override
	public void onDestroy() {
		((AlarmManager) getSystemService(ALARM_SERVICE)).cancel(alarmIntent());
		if (locationFetcher != null) {
			locationFetcher.disconnect();
		}
		super.onDestroy();
	}
}
