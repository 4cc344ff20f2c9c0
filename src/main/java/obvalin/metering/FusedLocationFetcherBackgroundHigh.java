/*
 * Registers for high-accuracy fused location updates that arrive as broadcasts to
 * FusedLocationReceiverBackgroundHigh. connect first removes any earlier registration through
 * destroy. Then, when a location provider is on and location permission is granted, it builds the
 * request from the app's location mode and registers a PendingIntent with the client. destroy
 * builds an equal PendingIntent to unregister, so creation and removal depend on the same intent
 * action and request code.
 */
package obvalin.metering;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import obvalin.appdata.AppManager;
import obvalin.utility.Log;

public class FusedLocationFetcherBackgroundHigh {
  private static final String TAG = "FusedLocationFetcherBackgroundHigh";

  private Context context;
  private LocationRequest locationRequest;
  private FusedLocationProviderClient locationClient;

  FusedLocationFetcherBackgroundHigh(Context context) {
    this.context = context;
  }

  private void createLocationRequest() {
    Log.logDebug(TAG, "createLocationRequest");
    locationRequest = LocationRequest.create();
    // The interval and the fastest interval come from the AppManager location mode, read on each
    // connect, so a changed mode takes effect on the next connect.
    locationRequest.setInterval(AppManager.getInstance().getLocationMode(context).getLocationRefreshFrequency());
    locationRequest.setFastestInterval(AppManager.getInstance().getLocationMode(context).getMinRefreshRate());
    locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
  }

  private PendingIntent createPendingIntent() {
    Intent intent = new Intent(context, FusedLocationReceiverBackgroundHigh.class);
    // This action must match the string checked in the receiver's onReceive, or the broadcast is
    // ignored.
    intent.setAction("com.obvalin.location_fused");
    // FLAG_UPDATE_CURRENT reuses the PendingIntent for request code 6981, which lets destroy
    // remove the registration made by connect.
    return PendingIntent.getBroadcast(context, 6981, intent, PendingIntent.FLAG_UPDATE_CURRENT);
  }

  /**
   * True when either the GPS or the network provider is enabled; false when the lookup throws.
   */
  private boolean isLocationEnabled(Context context) {
    Log.logDebug(TAG, "isLocationEnabled");
    try {
      boolean GpsStatus = Settings.Secure.isLocationProviderEnabled(context.getContentResolver(), LocationManager.GPS_PROVIDER);
      boolean NetStatus = Settings.Secure.isLocationProviderEnabled(context.getContentResolver(), LocationManager.NETWORK_PROVIDER);
      return (GpsStatus || NetStatus);
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
  }

  private static void logConnectionFailure(Exception e) {
    ApiException apiException = (ApiException) e;
    Log.logError(TAG, String.valueOf(apiException.getStatusCode()));
  }

  public void connect() {
    Log.logDebug(TAG, "connect");
    destroy();
    if (isLocationEnabled(context) && (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) == PackageManager.PERMISSION_GRANTED) {
      createLocationRequest();
      locationClient = LocationServices.getFusedLocationProviderClient(context);
      // Requesting updates needs both fine and coarse permission. With only fine permission
      // granted, the client is created but no updates are requested.
      if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
              ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
        locationClient.requestLocationUpdates(locationRequest, createPendingIntent()).addOnFailureListener(FusedLocationFetcherBackgroundHigh::logConnectionFailure);
      }
    }
  }

  /**
   * Registers again, which asks for a fresh location now.
   */
  public void fetchLocation(Context context) {
    // The context argument is not used; connect works with the context given to the constructor.
    connect();
  }

  void destroy() {
    Log.logDebug(TAG, "destroy");
    try {
      // locationClient is set only after connect has passed its checks, so destroy before that
      // does nothing.
      if (null != locationClient) {
        locationClient.removeLocationUpdates(createPendingIntent());
      }
    } catch (Exception e) {
      Log.logDebug("e", "=" + e.toString());
    }
  }
}
