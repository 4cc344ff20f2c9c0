/*
 * Picks the GPS provider when priority is 2 or above and the network provider otherwise, then
 * registers itself for updates at the given interval. Each fix is saved to prefs as latitude and
 * longitude strings before being passed to the LocationUpdate with the priority, and savedLatitude
 * and savedLongitude read those strings back. Updates run from connect until disconnect. A missing
 * location manager, a missing fine-location permission or a disabled provider is reported through
 * onLocationUnavailable instead.
 */
package product.clicklabs.jugnoo.driver;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import product.clicklabs.jugnoo.driver.utils.PermissionCommon;
import product.clicklabs.jugnoo.driver.utils.Prefs;

/**
 * Delivers the device's locations to a LocationUpdate every interval ms (GPS for priority 2 and
 * above, else the network provider) and keeps the last one in the settings.
 */
public class LocationFetcher implements LocationListener {

	private static final String SP_SAVED_LATITUDE = "saved_latitude";
	private static final String SP_SAVED_LONGITUDE = "saved_longitude";

	private final Context context;
	private final LocationUpdate locationUpdate;
	private final long requestInterval;
	private final int priority;

	public LocationFetcher(Context context, LocationUpdate locationUpdate, long requestInterval, int priority) {
		// Only the application context is kept, so an Activity passed in is not held by the
		// fetcher.
		this.context = context.getApplicationContext();
		this.locationUpdate = locationUpdate;
		this.requestInterval = requestInterval;
		this.priority = priority;
	}

	/**
	 * Starts the updates; tells onLocationUnavailable when permission or the provider is missing.
	 */
	public void connect() {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// For example, priority 1 uses the network provider, while 2 or 3 use GPS.
		String provider = priority >= 2 ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
		if (locationManager == null
				|| !PermissionCommon.isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION, context)
				|| !locationManager.isProviderEnabled(provider)) {
			locationUpdate.onLocationUnavailable();
			return;
		}
		// A minimum distance of 0 paces updates by time alone, and the main looper delivers the
		// callbacks on the UI thread.
		locationManager.requestLocationUpdates(provider, requestInterval, 0, this, Looper.getMainLooper());
	}

	public void disconnect() {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (locationManager != null) {
			locationManager.removeUpdates(this);
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		Prefs.with(context).putString(SP_SAVED_LATITUDE, String.valueOf(location.getLatitude()));
		Prefs.with(context).putString(SP_SAVED_LONGITUDE, String.valueOf(location.getLongitude()));
		locationUpdate.onLocationUpdate(location, priority);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
		// The listener stays registered after this, so fixes resume if the provider comes back,
		// until disconnect is called.
		locationUpdate.onLocationUnavailable();
	}

	/** The last location's latitude, 0 when none was had. */
	public static double savedLatitude(Context context) {
		// When nothing is saved, the default "0" parses to 0.0.
		return Double.parseDouble(Prefs.with(context).getString(SP_SAVED_LATITUDE, "0"));
	}

	public static double savedLongitude(Context context) {
		return Double.parseDouble(Prefs.with(context).getString(SP_SAVED_LONGITUDE, "0"));
	}
}
