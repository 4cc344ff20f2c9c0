/*
 * Receives the fused location broadcasts registered by FusedLocationFetcherBackgroundHigh and
 * passes the newest fix on. For each result, it stores the location through LocationUtils and then
 * forwards it to the listener held in GpsDistanceCalculator.gpsLocationUpdate, if one is set. A
 * broadcast without a result is only checked for loss of location availability, which is logged.
 */
package obvalin.metering;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationResult;

import java.util.List;

import obvalin.location.LocationUtils;
import obvalin.metering.interfaces.GPSLocationUpdate;
import obvalin.utility.Log;

public class FusedLocationReceiverBackgroundHigh extends BroadcastReceiver {
    private static final String TAG = FusedLocationReceiverBackgroundHigh.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with any other action are ignored.
        if ("com.obvalin.location_fused".equals(intent.getAction())) {
            if (LocationResult.hasResult(intent)) {
                LocationResult locationResult = LocationResult.extractResult(intent);
                if (null != locationResult) {
                    List<Location> locations = locationResult.getLocations();
                    // A batch can hold several fixes; only the last one in the list is used.
                    Location location = locations.get(locations.size() - 1);
                    Log.logDebug(TAG, "onReceive: " + location + "-- Total Len :" + locations.size());
                    LocationUtils.updateLocation(context, location);
                    GPSLocationUpdate gpsLocationUpdate = GpsDistanceCalculator.gpsLocationUpdate;
                    if (null != gpsLocationUpdate) {
                        gpsLocationUpdate.onLocationChanged(location);
                    }
                    // Returning here skips the availability check once a result has been handled.
                    return;
                }
            }
            if (LocationAvailability.hasLocationAvailability(intent)) {
                if (!LocationAvailability.extractLocationAvailability(intent).isLocationAvailable()) {
                    Log.logVerbose("robin", "Opps ::: " + LocationAvailability.extractLocationAvailability(intent));
                }
            }
        }
    }
}
