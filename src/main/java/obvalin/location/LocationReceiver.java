/*
 * Receives location broadcasts from the fused provider, stores the fix as the app's last location
 * and records it in the database together with mock, GPS, network and battery readings. When the
 * broadcast carries no fix, the last stored fix is reloaded and recorded again.
 */
package obvalin.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.location.FusedLocationProviderApi;

import obvalin.database.LocationOperations;
import obvalin.model.AppLocation;
import obvalin.utility.NetworkUtils;
import obvalin.utility.Prefs;
import obvalin.utility.Utils;

public class LocationReceiver extends BroadcastReceiver {

    private final String tag = "LocationReceiver";
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The context field must be set first, since processLocation and getLastUpdateTime read
        // it.
        this.context = context;
        Bundle extras = intent.getExtras();
        Location location = (Location) extras.get(FusedLocationProviderApi.KEY_LOCATION_CHANGED);
        Log.e(tag, "Received a Location BroadCast: " + location);
        if (location == null) {
            location = LocationUtils.getObvalinLocation(context);
        }
        processLocation(location);
    }

    private void processLocation(Location location) {
        // The stored copy is skipped when the fix is judged mocked, yet the database row is still
        // written, with the mock flag set.
        LocationUtils.saveObvalinLocation(context, location);
        AppLocation appLocation = new AppLocation(location);
        appLocation.setMocked(LocationUtils.isMockLocation(context, location));
        appLocation.setMoving(LocationUtils.isGpsEnabled(context));
        appLocation.setBackground(NetworkUtils.getNetworkState(context));
        appLocation.setBatteryLevel(Utils.getBatteryPercent(context));
        LocationOperations operations = new LocationOperations(context);
        operations.saveLocation(appLocation);
        long timeDiff = (System.currentTimeMillis() - getLastUpdateTime()) / (1000);
    }

    private long getLastUpdateTime() {
        return Prefs.with(context).getLong("last_location_update_timestamp", 0L);
    }
}
