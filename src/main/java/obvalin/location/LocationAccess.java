/*
 * Asks Google Play services whether the device's location settings meet a high-accuracy request
 * and, if the user must change them, opens the system's resolution dialog over the given activity.
 * One static client is shared: it is built and connected on the first call, used for one settings
 * check, then torn down when the result arrives. While a check is pending the field is non-null,
 * so further calls return without doing anything.
 */
package obvalin.location;

import android.app.Activity;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

public class LocationAccess {

    /**
     * Both listeners have empty bodies and are kept as static fields so the result callback can
     * unregister the same instances it registered.
     */
    private static GoogleApiClient.ConnectionCallbacks connectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {
        @Override
        public void onConnected(Bundle arg0) {

        }

        @Override
        public void onConnectionSuspended(int arg0) {
        }
    };

    private static GoogleApiClient.OnConnectionFailedListener connectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {

        }
    };
    private static GoogleApiClient apiClient;

    public static void showEnableLocationDialog(final Activity activity) {
        if (apiClient == null) {
            apiClient = new GoogleApiClient.Builder(activity).addApi(LocationServices.API)
                    .addConnectionCallbacks(connectionCallbacks)
                    .addOnConnectionFailedListener(connectionFailedListener).build();
            apiClient.connect();
            LocationRequest mLocationRequest = LocationRequest.create();
            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            // Asks for updates every 30 s but never faster than every 5 s; these values only shape
            // the settings check, as no updates are requested here.
            mLocationRequest.setInterval(30 * 1000);
            mLocationRequest.setFastestInterval(5 * 1000);

            LocationSettingsRequest.Builder builder =
                    new LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest);
            builder.setAlwaysShow(true);

            // The check is issued right after connect() and its answer arrives asynchronously in
            // the callback below.
            PendingResult<LocationSettingsResult> result =
                    LocationServices.SettingsApi.checkLocationSettings(
                            apiClient, builder.build());
            result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                @Override
                public void onResult(LocationSettingsResult result) {
                    Log.e("result", "=" + result.getStatus());
                    Status status = result.getStatus();
                    result.getLocationSettingsStates();
                    // Only RESOLUTION_REQUIRED acts: the dialog's outcome comes back to the
                    // activity's onActivityResult with request code 502. Any other status,
                    // including success, falls through to the teardown.
                    switch (status.getStatusCode()) {
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            try {
                                status.startResolutionForResult(activity, 502);
                            } catch (IntentSender.SendIntentException e) {
                            }
                            break;
                    }
                    // Detaching the callbacks, disconnecting the client and clearing the field lets
                    // the next call build a fresh client.
                    apiClient.unregisterConnectionCallbacks(connectionCallbacks);
                    apiClient.unregisterConnectionFailedListener(connectionFailedListener);
                    apiClient.disconnect();
                    apiClient = null;
                }
            });

        }
    }
}
