/*
 * Two checks that screens call on their own; neither keeps any state, and each returns without
 * showing anything when there is nothing for the user to fix. The first shows Google's dialog only
 * for Play services errors the user can resolve. The second asks the user to open the location
 * settings only when both GPS and network providers are off.
 */
package obvalin.mapfiles;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.common.GoogleApiAvailability;

import obvalin.agent.sdk.R;
import obvalin.appdata.Restring;
import obvalin.dialog.OptionsDialog;

/**
 * Prompts of the map screens: Google's own dialog when Play services are missing or outdated, and
 * a prompt that opens the location settings when no location provider is on.
 */
public class LocationDialogs {

    public void showPlayServicesError(Activity activity) {
        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        int status = availability.isGooglePlayServicesAvailable(activity);
        // isUserResolvableError is false for SUCCESS, so a device with working Play services gets
        // no dialog, and errors the user cannot fix are passed over silently.
        if (availability.isUserResolvableError(status)) {
            availability.getErrorDialog(activity, status, 9000).show();
        }
    }

    public void checkLocationServices(final Activity activity) {
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // One enabled provider, GPS or network, is enough; a missing LocationManager is treated
        // like an enabled one and shows nothing.
        if (locationManager == null || locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            return;
        }
        new OptionsDialog.Builder(activity)
                .setMessage(R.string.please_enable_location_services_text)
                .setPositiveButton(Restring.getTranslatedString(activity, R.string.go_to_settings_text))
                .setNegativeButton(R.string.cancel_text)
                .setListener(new OptionsDialog.Listener() {
                    // Only the positive action is overridden, and nothing reports back when the
                    // user leaves settings, so checkLocationServices has to be called again to see
                    // the change.
                    @Override
                    public void performPositiveAction(int actionId, android.os.Bundle extras) {
                        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .build()
                .show();
    }
}
