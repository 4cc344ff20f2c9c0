package obvalin.metering;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import obvalin.metering.interfaces.GPSLocationUpdate;
import obvalin.metering.utils.MapUtils;
import obvalin.utility.NetworkUtils;
import obvalin.utility.Prefs;
import obvalin.utility.Utils;

/**
 * Turns the metering service's location fixes into the recorded path and the total distance:
 * each fix is stored as a path item from the fix back to the previous one (the first to itself) and its
 * distance is added to the total. While updates run, it is the static gpsLocationUpdate that
 * FusedLocationReceiverBackgroundHigh hands fixes to.
 */
public class GpsDistanceCalculator implements GPSLocationUpdate {

    private static final String LAST_LOCATION_TIME = "last_location_time";
    public static long lastLocationTime;
    public static GPSLocationUpdate gpsLocationUpdate;
    public static FusedLocationFetcherBackgroundHigh locationFetcher;
    private static GpsDistanceCalculator instance;

    private final Context context;
    private Location lastLocation;

    private GpsDistanceCalculator(Context context) {
        this.context = context.getApplicationContext();
        locationFetcher = new FusedLocationFetcherBackgroundHigh(this.context);
        lastLocationTime = Prefs.with(this.context).getLong(LAST_LOCATION_TIME, System.currentTimeMillis());
    }

    public static synchronized GpsDistanceCalculator getInstance(Context context) {
        if (instance == null) {
            instance = new GpsDistanceCalculator(context);
        }
        return instance;
    }

    public static void setTotalDistance(Context context, double totalDistance) {
        DatabaseMM.getInstance(context).saveTotalDistance(totalDistance);
    }

    public static void saveLastLocationTime(Context context, long time) {
        Prefs.with(context).putLong(LAST_LOCATION_TIME, time);
    }

    public void startLocationUpdates() {
        gpsLocationUpdate = this;
        locationFetcher.connect();
    }

    @Override
    public void startLocationUpdates(Context context) {
        startLocationUpdates();
    }

    public void stopLocationUpdates() {
        gpsLocationUpdate = null;
        lastLocation = null;
        locationFetcher.destroy();
    }

    /**
     * The service is going; the updates stop with it and start again when it is restarted.
     */
    public void onServiceDestroyed() {
        locationFetcher.destroy();
    }

    @Override
    public void onLocationChanged(Location location) {
        Location start = lastLocation == null ? location : lastLocation;
        double distance = MapUtils.distanceMeters(new LatLng(start.getLatitude(), start.getLongitude()),
                new LatLng(location.getLatitude(), location.getLongitude()));
        DatabaseMM database = DatabaseMM.getInstance(context);
        // Every fix comes from the high-accuracy request of FusedLocationFetcherBackgroundHigh.
        // The row starts at the fix, as its time and accuracy are the fix's and PathUploadReceiver
        // sends each row's start point.
        database.insertPathItem(-1, location.getLatitude(), location.getLongitude(), start.getLatitude(),
                start.getLongitude(), distance, 0, 0, location.getTime(), location.isFromMockProvider() ? 1 : 0,
                location.getAccuracy(), 1, location.getSpeed(),
                location.getAltitude(), NetworkUtils.isConnected(context) ? 1 : 0, Utils.getBatteryPercent(context), location.getBearing());
        database.saveTotalDistance(database.getTotalDistance() + distance);
        lastLocation = location;
        lastLocationTime = System.currentTimeMillis();
        saveLastLocationTime(context, lastLocationTime);
    }
}
