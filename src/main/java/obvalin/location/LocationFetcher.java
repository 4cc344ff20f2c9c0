package obvalin.location;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

/**
 * A class to abstract the Google's {@link GoogleApiClient} fused location updates and provide the user
 * a callback for each location fix
 */
public class LocationFetcher implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {

    private final String tag = getClass().getSimpleName();
    private GoogleApiClient apiClient;
    private Context context;
    private OnLocationChangedListener listener;
    private LocationRequest locationRequest;
    private Location lastLocation;
    private long interval;
    private int priority;

    /**
     * The last non-mock fix is kept in this preferences file as decimal strings, such as "12.5".
     */
    private String prefsName = "location_sp";
    private String latitudeKey = "location_lat";
    private String longitudeKey = "location_lng";

    /**
     * Created by new Handler(), so restart, and therefore the constructor, must run on a thread
     * with a Looper.
     */
    private Handler handler;
    private Runnable staleCheckRunnable;

    /**
     * Instantiates a new {@link LocationFetcher} that provides a callback
     * whenever a new location fix is available
     *
     * @param context  the context of the activity
     * @param interval it's the default interval between location updates. Android may pool
     *                 location at a faster/lower rate, depending upon the location requests of
     *                 other apps as well
     * @param priority priority of the location request that corresponds to the accuracy and battery usage
     * @param listener the callback that will be called with location fix
     */
    public LocationFetcher(Context context, long interval, int priority, OnLocationChangedListener listener) {
        // Set the fields before restart(), which reads context here and whose client later calls
        // back to use interval, priority and listener.
        this.listener = listener;
        this.context = context;
        this.interval = interval;
        this.priority = priority;
        restart();
    }

    /**
     * Defines a new {@link GoogleApiClient} that connects to Google Play Services
     *
     * @param context the context used to build the client
     */
    private synchronized void connectClient(Context context) {
        // The client reports to this object. Updates are requested only once onConnected fires.
        apiClient = new GoogleApiClient.Builder(context).addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
        apiClient.connect();
    }

    /**
     * Defines the {@link LocationRequest} parameters for this location fetcher
     *
     * @param intervalInMillis the interval of location pools
     * @param priority1        priority of the location request that corresponds to the accuracy:
     *                         1 for balanced power, 2 for high accuracy, anything else for low power
     */
    private void configureRequest(long intervalInMillis, int priority1) {
        locationRequest = new LocationRequest();
        locationRequest.setInterval(intervalInMillis);
        // The fastest interval is half the interval, so 10000 ms gives 5000 ms.
        locationRequest.setFastestInterval(intervalInMillis / 2);
        if (priority1 == 1) {
            locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        } else if (priority1 == 2) {
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        } else {
            locationRequest.setPriority(LocationRequest.PRIORITY_LOW_POWER);
        }
    }

    /**
     * Returns the last known location from the connected client or null.
     * <p/>
     * If this client is not connected, then it returns null immediately.
     *
     * @return the {@link #lastLocation}
     */
    @SuppressLint("LongLogTag")
    private Location getLastLocation() {
        try {
            // A cached fix wins. destroy, a connection failure or a suspension clears it, and each
            // new update replaces it.
            if (lastLocation != null) {
                return lastLocation;
            }
            if (apiClient != null && apiClient.isConnected()) {
                lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
                Log.e("Fetching last fused location", "=" + lastLocation);
                return lastLocation;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Checks if at-least one of GPS/Network providers is enabled for
     * getting location
     *
     * @param context the context of the calling activity
     * @return true if location can be fetched from this app
     */
    private synchronized boolean isLocationEnabled(Context context) {
        // Either the GPS or the network provider is enough. Any error counts as disabled.
        try {
            ContentResolver contentResolver = context.getContentResolver();
            boolean gps = Settings.Secure.isLocationProviderEnabled(contentResolver, "gps");
            boolean network = Settings.Secure.isLocationProviderEnabled(contentResolver, "network");
            if (gps || network) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private synchronized void saveLocation(double lat, double lng) {
        SharedPreferences.Editor editor = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
                .edit();
        editor.putString(latitudeKey, ((Double) lat).toString());
        editor.putString(longitudeKey, ((Double) lng).toString());
        // commit writes synchronously on the calling thread.
        editor.commit();
    }

    /**
     * Reposts itself every 20 s while the last fix is at most two minutes old. With no fix, or an
     * older one, it stops, and only restart schedules it again.
     */
    private synchronized void scheduleStaleCheck() {
        handler = new Handler();
        staleCheckRunnable = new Runnable() {
            @Override
            public void run() {
                if (lastLocation != null) {
                    long currentTime = System.currentTimeMillis();
                    long lastLocationTime = lastLocation.getTime();
                    long diff = currentTime - lastLocationTime;
                    // keep checking only while the last fix is at most two minutes old
                    if (diff <= 2 * 60 * 1000) {
                        handler.postDelayed(staleCheckRunnable, 20 * 1000);
                    }
                }
            }
        };
        handler.postDelayed(staleCheckRunnable, 20 * 1000);
    }

    /**
     * This method is used to start requesting the location update from the
     * fused location provider. It will request the location update on the
     * apiClient every time the {@link GoogleApiClient.ConnectionCallbacks#onConnected(Bundle)}
     * is called by the apiClient
     * <p/>
     * {@link #apiClient} will call the {@link GoogleApiClient.ConnectionCallbacks#onConnected(Bundle)}
     * once the client successfully connects to play services
     */
    private void requestUpdates(long interval, int priority) {
        configureRequest(interval, priority);
        // If the client is not connected yet, nothing is requested. onConnected calls back into
        // this path once connected.
        if (apiClient != null && apiClient.isConnected()) {
            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
        }
    }

    /**
     * Requests a location update in every defined {@link #interval} until
     * {@link #destroy()} is called
     */
    private synchronized void startUpdates() {
        try {
            requestUpdates(interval, priority);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the scheduled stale location check
     */
    private synchronized void cancelStaleCheck() {
        try {
            if (handler != null && staleCheckRunnable != null)
                handler.removeCallbacks(staleCheckRunnable);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            handler = null;
            staleCheckRunnable = null;
        }
    }

    /**
     * Tears down any earlier client and stale check first, so only one of each exists. If Play
     * services is unavailable or both providers are off, no client is built, but the stale check
     * is still scheduled.
     */
    public synchronized void restart() {
        destroy();
        int errorCode = GooglePlayServicesUtil
                .isGooglePlayServicesAvailable(context);
        if (errorCode == ConnectionResult.SUCCESS) {
            boolean isEnabled = isLocationEnabled(context);
            if (isEnabled)
                connectClient(context);
        } else {
            Log.e("Google Play error", "=" + errorCode);
        }
        scheduleStaleCheck();
    }

    /**
     * Calling this method will destroy this location fetcher's
     * {@link #apiClient} properties and it will result in disconnection of
     * client from play services.
     */
    public synchronized void destroy() {
        try {
            // Clearing the cache first makes the next connection read a fresh fix from the
            // provider.
            lastLocation = null;
            Log.e("location", "destroy");
            if (apiClient != null) {
                // Updates can be removed only while connected. A client still connecting is just
                // disconnected.
                if (apiClient.isConnected()) {
                    LocationServices.FusedLocationApi.removeLocationUpdates(
                            apiClient, this);
                    apiClient.disconnect();
                } else if (apiClient.isConnecting()) {
                    apiClient.disconnect();
                }
            }
        } catch (Exception e) {
            Log.e("e", "=" + e.toString());
        }
        // Outside the try, so the stale check is cancelled even if disconnecting throws.
        cancelStaleCheck();
    }

    public void startLocationUpdates() {
        restart();
    }

    public void stop() {
        destroy();
    }

    public void stopLocationUpdates() {
        destroy();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        Log.e(tag, "onConnected");
        // This local shadows the field. The cached or freshly read fix is delivered once, before
        // periodic updates start.
        Location lastLocation = getLastLocation();
        if (lastLocation != null)
            listener.onLocationChanged(lastLocation, priority);
        startUpdates();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Log.e(tag, "onConnectionFailed");
        lastLocation = null;
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            try {
                lastLocation = location;
                // The listener gets every non-null fix, mocked ones included. Only non-mock fixes
                // are saved, and an exception from the listener skips the save.
                listener.onLocationChanged(location, priority);
                boolean mockLocation = LocationUtils.isMockLocation(context, location);
                if (!mockLocation) {
                    saveLocation(location.getLatitude(), location.getLongitude());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Dropping the cache makes the next onConnected query the provider again.
        lastLocation = null;
    }

    public interface OnLocationChangedListener {
        void onLocationChanged(Location location, int priority);
    }

}
