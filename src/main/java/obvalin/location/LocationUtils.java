/*
 * Stores and reads device fixes in Prefs and static fields, and answers provider and mock-location
 * questions. Two stored pairs exist: the "good" keys, written only by saveGoodLocation, and the
 * "obvalin" keys, written by saveObvalinLocation and read by getObvalinLatLng, getObvalinLocation
 * and their aliases. Each double is stored as its raw IEEE 754 bits in a long, so a value comes
 * back bit for bit; for example 48.8566 reads back as exactly 48.8566. The many getLatLng,
 * getLocation and saveLocation variants are plain aliases of the obvalin readers and writer.
 */
package obvalin.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;

import com.google.android.gms.maps.model.LatLng;

import obvalin.appdata.AppManager;
import obvalin.appdata.Config;
import obvalin.appdata.Constants;
import obvalin.utility.Prefs;

/**
 * Utilities which are related with Location operations
 */
public class LocationUtils {

    /**
     * In-memory copy of the last non-mock fix. saveObvalinLocation and loadObvalinLocation keep it
     * in sync.
     */
    public static double latitude;
    public static double longitude;
    public static double spareLatitude;
    public static double spareLongitude;

    /**
     * Reads the good pair through getGoodLocation; with nothing saved yet the 0L defaults decode
     * to 0.0, giving (0, 0) rather than null.
     */
    public static LatLng getGoodLatLng(Context context) {
        Location location = getGoodLocation(context);
        return new LatLng(location.getLatitude(), location.getLongitude());
    }

    /**
     * Builds a Location tagged with the provider name "LAST_LOCATION" with only its coordinates
     * set; no time, accuracy or altitude is stored for it.
     */
    public static Location getGoodLocation(Context context) {
        long latitude = Prefs.with(context)
                .getLong("good_latitude", 0L);
        long longitude = Prefs.with(context).getLong(
                "good_longitude", 0L);
        double latitude1 = Double.longBitsToDouble(latitude);
        double longitude1 = Double.longBitsToDouble(longitude);
        Location location = new Location("LAST_LOCATION");
        location.setLatitude(latitude1);
        location.setLongitude(longitude1);
        return location;
    }

    /**
     * Returns the obvalin pair as a LatLng; the keys, defaults and bit decoding match
     * getObvalinLocation.
     */
    public static LatLng getObvalinLatLng(Context context) {
        long latitude = Prefs.with(context)
                .getLong("obvalin_latitude", 0L);
        long longitude = Prefs.with(context).getLong(
                "obvalin_longitude", 0L);
        return new LatLng(Double.longBitsToDouble(latitude),
                Double.longBitsToDouble(longitude));
    }

    /**
     * Same storage scheme as getGoodLocation, but reads the keys written by saveObvalinLocation.
     */
    public static Location getObvalinLocation(Context context) {
        long latitude = Prefs.with(context)
                .getLong("obvalin_latitude", 0L);
        long longitude = Prefs.with(context).getLong(
                "obvalin_longitude", 0L);
        double latitude1 = Double.longBitsToDouble(latitude);
        double longitude1 = Double.longBitsToDouble(longitude);
        Location location = new Location("LAST_LOCATION");
        location.setLatitude(latitude1);
        location.setLongitude(longitude1);
        return location;
    }

    /**
     * Tags the result with the GPS provider name; a null latLng throws, unlike toSafeLocation.
     */
    public static Location toLocation(LatLng latLng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latLng.latitude);
        location.setLongitude(latLng.longitude);
        return location;
    }

    /**
     * Refreshes the static latitude and longitude from storage; with no saved pair both become
     * 0.0.
     */
    public static void loadObvalinLocation(Context context) {
        try {
            long appLatitude = Prefs.with(context).getLong("obvalin_latitude", 0L);
            long appLongitude = Prefs.with(context).getLong("obvalin_longitude", 0L);
            double adt_lat = Double.longBitsToDouble(appLatitude);
            double adt_lng = Double.longBitsToDouble(appLongitude);
            latitude = adt_lat;
            longitude = adt_lng;
        } catch (Exception e) {
            Prefs.with(context).remove("obvalin_latitude");
            Prefs.with(context).remove("obvalin_longitude");
            loadObvalinLocation(context);
        }
    }

    /**
     * Checks if location provided by the system is a mocked location. The check
     * is only done when {@link Config#isProductionBuild()} is true. On API 23+ a
     * non-null location is tested with {@link Location#isFromMockProvider()},
     * otherwise the location is considered mocked if
     * {@link android.provider.Settings.Secure#ALLOW_MOCK_LOCATION} is not
     * disabled from the system's settings screen.
     *
     * @param context  the context of the calling activity/service
     * @param location the location fix provided by the system which is to be
     *                 tested
     * @return true if location is mocked
     */
    public static boolean isMockLocation(Context context, Location location) {
        // Outside production builds every fix counts as real and false is returned at once.
        if (Config.isProductionBuild()) {
            try {
                // if marshmallow then we can detect if the location is mocked or not
                if (location != null && Build.VERSION.SDK_INT >= 23) {
                    return location.isFromMockProvider();
                } else {
                    // Before API 23, or when location is null, the decision rests on the
                    // system-wide ALLOW_MOCK_LOCATION setting instead of the fix: any value other
                    // than "0" counts as mocked, and if reading or comparing it throws, the catch
                    // leads to false.
                    String mockLocation = Settings.Secure.getString(context
                                    .getContentResolver(),
                            Settings.Secure.ALLOW_MOCK_LOCATION);
                    return !(mockLocation.equals("0"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Any exception from the LocationManager query is reported as disabled.
     */
    private static boolean isProviderEnabled(Context context, String provider) {
        LocationManager locationManager = (LocationManager)
                context.getSystemService(Context.LOCATION_SERVICE);
        try {
            return locationManager.isProviderEnabled(provider);
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Null locations are ignored, leaving the previous good pair intact.
     */
    public static void saveGoodLocation(Context context, Location location) {
        if (location == null)
            return;
        Prefs.with(context).putLong(
                "good_latitude",
                Double.doubleToRawLongBits(location.getLatitude()));
        Prefs.with(context).putLong(
                "good_longitude",
                Double.doubleToRawLongBits(location.getLongitude()));
    }

    public static void saveObvalinLocation(Context context, Location location) {
        if (location == null)
            return;
        // Mocked fixes leave both the static fields and the stored pair unchanged, so readers keep
        // the last real position.
        boolean mockLocation = isMockLocation(context, location);
        if (!mockLocation) {
            LocationUtils.latitude = location.getLatitude();
            LocationUtils.longitude = location.getLongitude();
            Prefs.with(context).putLong(
                    "obvalin_latitude",
                    Double.doubleToRawLongBits(LocationUtils.latitude));
            Prefs.with(context).putLong(
                    "obvalin_longitude",
                    Double.doubleToRawLongBits(LocationUtils.longitude));
        }
    }

    private static Location createLocation(double latitude, double longitude) {
        Location location = new Location("Location");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    /**
     * Unlike toLocation, a null input yields a Location at (0, 0) with provider name "Location"
     * instead of throwing.
     */
    public static Location toSafeLocation(LatLng latLng) {
        if (latLng == null)
            return createLocation(0, 0);
        return createLocation(latLng.latitude, latLng.longitude);
    }

    /**
     * Only in FOREGROUND_MODE is the in-memory latitude returned as text, for example 12.5 becomes
     * "12.5"; any other mode gives an empty string. The value comes from the static field, so it
     * reflects the last save or load, not Prefs directly.
     */
    public static String getLatitude(Context context) {
        Constants.LocationMode locationMode = AppManager.getInstance().getLocationMode(context);
        return locationMode == (Constants.LocationMode.FOREGROUND_MODE) ?
                Double.toString(LocationUtils.latitude) : "";
    }

    /**
     * Mirrors getLatitude for the longitude field.
     */
    public static String getLongitude(Context context) {
        Constants.LocationMode locationMode = AppManager.getInstance().getLocationMode(context);
        return locationMode == (Constants.LocationMode.FOREGROUND_MODE) ?
                Double.toString(LocationUtils.longitude) : "";
    }

    public static LatLng getLatLng(Context context) {
        return getObvalinLatLng(context);
    }

    public static LatLng getCurrentLatLng(Context context) {
        return getObvalinLatLng(context);
    }

    public static LatLng getLastLatLng(Context context) {
        return getObvalinLatLng(context);
    }

    public static LatLng getLastKnownLatLng(Context context) {
        return getObvalinLatLng(context);
    }

    public static Location getLocation(Context context) {
        return getObvalinLocation(context);
    }

    public static Location getCurrentLocation(Context context) {
        return getObvalinLocation(context);
    }

    public static LatLng getLastLocation(Context context) {
        return getObvalinLatLng(context);
    }

    public static void saveLocation(Context context, Location location) {
        saveObvalinLocation(context, location);
    }

    public static void updateLocation(Context context, Location location) {
        saveObvalinLocation(context, location);
    }

    /**
     * Joins latitude and longitude with a comma and no space, for example "12.5,77.25"; null gives
     * an empty string and the context is not used.
     */
    public static String toDisplayString(Context context, Location location) {
        return location == null ? "" : location.getLatitude() + "," + location.getLongitude();
    }

    /**
     * Reports whether the GPS provider is enabled in system settings, not whether a fix exists.
     */
    public static boolean isGpsEnabled(Context context) {
        return isProviderEnabled(context, LocationManager.GPS_PROVIDER);
    }

    public static boolean isNetworkEnabled(Context context) {
        return isProviderEnabled(context, LocationManager.NETWORK_PROVIDER);
    }
}
