/*
 * Clears the GPS provider's aiding data and forces fresh injections once the time stored under
 * "GpsRefreshTime" is old enough. refreshGpsIfDue resets after one interval, while
 * refreshGpsIfStale waits for two. The first time each one runs, it back-dates the stored time so
 * that a reset follows at once. The timestamp is updated only after all three commands succeed, so
 * a failed reset is tried again on the next call.
 */
package product.clicklabs.jugnoo.driver.utils;

import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;

public class AGPSRefresh {
    /**
     * 86,400,000 ms. The field is public and not final, so both thresholds scale with it.
     */
    public static long refreshIntervalMs= 24 * 60 * 60 * 1000;	// one day

    public static void refreshGpsIfStale(Context context){

        try {
            // first run: back-date the last refresh so that a reset follows
            if (!Prefs.with(context).contains("GpsRefreshTime")) {
                // Stores now minus three days; the elapsed 3 days exceeds the 2-day threshold, so
                // the reset below runs.
                Prefs.with(context).saveLong("GpsRefreshTime", System.currentTimeMillis() - (3L * refreshIntervalMs));
            }
            // The default of the current time would give an elapsed time near zero, but the key
            // was just written above.
            if (System.currentTimeMillis() - Prefs.with(context).getLong("GpsRefreshTime", System.currentTimeMillis()) > (2L * refreshIntervalMs)) {
                resetGpsAidingData(context);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private static void resetGpsAidingData(Context context){
        try {
            Bundle bundle = new Bundle();
            bundle.putBoolean("all", true);
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // delete_aiding_data gets a null bundle, while the two injection commands get the
            // bundle with "all" set to true.
            locationManager.sendExtraCommand(LocationManager.GPS_PROVIDER, "delete_aiding_data", null);
            locationManager.sendExtraCommand(LocationManager.GPS_PROVIDER, "force_xtra_injection", bundle);
            locationManager.sendExtraCommand(LocationManager.GPS_PROVIDER, "force_time_injection", bundle);
            // Saved only after all three commands return; an exception skips this, leaving the old
            // time.
            Prefs.with(context).saveLong("GpsRefreshTime", System.currentTimeMillis());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void refreshGpsIfDue(Context context){

        try {
            // first run: back-date the last refresh so that a reset follows
            if (!Prefs.with(context).contains("GpsRefreshTime")) {
                // Stores now minus two days, which is over the one-day threshold, so the reset
                // follows.
                Prefs.with(context).saveLong("GpsRefreshTime", System.currentTimeMillis() - (2L * refreshIntervalMs));
            }
            if (System.currentTimeMillis() - Prefs.with(context).getLong("GpsRefreshTime", System.currentTimeMillis()) > (refreshIntervalMs)) {
                resetGpsAidingData(context);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
