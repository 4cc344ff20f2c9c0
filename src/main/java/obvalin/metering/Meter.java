/*
 * Starts and stops location metering by recording an "on" or "off" state both in DatabaseMM and in
 * the "meteringstate" preference, then starting or stopping MeteringService. Each call first
 * clears the cache, trims the current path and stops location updates, and only then applies the
 * new state. The "meter_start" preference holds the last requested state, so a delayed stop can
 * tell whether a start was requested in the meantime.
 */
package obvalin.metering;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.widget.Toast;

import obvalin.agent.sdk.R;
import obvalin.appdata.Restring;
import obvalin.metering.datastructure.GpsState;
import obvalin.utility.Log;
import obvalin.utility.Prefs;
import obvalin.utility.Utils;

/**
 * Allows to start and stop metering
 */

public class Meter {
    private static final String logTag = "Meter";
    private Context context;

    public Meter(Context context) {
        this.context = context;
    }

    /**
     * Changes state of metering service
     *
     * @param state 1 if metering is to be started else 0
     */
    private void applyMeteringState(int state) {
        // clear things up
        Utils.clearCache(context);
        // This clean-up runs for start as well as stop, so a start also stops location updates
        // first; MeteringService starts them again in its onStart.
        DatabaseMM.getInstance(context).trimCurrentPath();
        MeteringService.getGpsCalculator(context).stopLocationUpdates();
        updateMeteringService(state);
    }

    /**
     * Update meterinService state
     *
     * @param state Provide 1 to start and zero to stop service
     */
    private void updateMeteringService(int state) {
        Log.logDebug(logTag, "startMeteringService: " + state);
        if (state == 1) {
            String meteringState = DatabaseMM.getInstance(context).getMeteringState();
            String meterStart = Prefs.with(context).getString("meteringstate", "off");
            // The total distance is reset only when neither the database nor the preference
            // already says "on", so a repeated start during an active session keeps the distance
            // gathered so far.
            if (!"on".equalsIgnoreCase(meteringState) && !"on".equalsIgnoreCase(meterStart)) {
                GpsDistanceCalculator.setTotalDistance(context, 0);
            }
            int result = DatabaseMM.getInstance(context).updateMeteringState("on");
            Prefs.with(context).putString("meteringstate", "on");

            // The preference is already "on" at this point; if the database update changed no
            // rows, the service is not started and only a toast is shown.
            if (result > 0) {
                context.startService(new Intent(context, MeteringService.class));
                Prefs.with(context).putInt("meter_start", 1);
            } else {
                Toast.makeText(context, Restring.getTranslatedString(context, R.string.some_error_occurred), Toast.LENGTH_SHORT).show();
            }
        } else {
            int result = DatabaseMM.getInstance(context).updateMeteringState("off");
            Prefs.with(context).putString("meteringstate", "off");
            if (result > 0) {
                Prefs.with(context).putInt("meter_start", 0);
                // On Android 8.0 and later the stop waits 5000 ms, and the runnable reads
                // "meter_start" again, so a start() within those 5 seconds sets it back to 1 and
                // the stop is skipped.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    try {
                        Log.logDebug(logTag, "on stopService() called Handler Started");
                        // new Handler() binds to the calling thread's Looper, so stop() must be
                        // called on a thread that has one, such as the main thread.
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (Prefs.with(context).getInt("meter_start", 0) == 0) {
                                    Log.logDebug(logTag, "on stopService() handler called After 5 Seconds");
                                    context.stopService(new Intent(context, MeteringService.class));
                                }
                            }
                        }, 5000);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.logDebug(logTag, "on stopService() called");
                    context.stopService(new Intent(context, MeteringService.class));
                }
            } else {
                Toast.makeText(context, Restring.getTranslatedString(context, R.string.some_error_occurred), Toast.LENGTH_SHORT).show();
            }
            // ZERO_TWO is also the default that MeteringAlarmReceiver uses when it reads
            // "gps_state".
            Prefs.with(context).putInt("gps_state", GpsState.ZERO_TWO.getOrdinal());
        }
    }

    /**
     * Stops metering service
     */
    private void disableMetering() {
        applyMeteringState(0);
    }

    /**
     * Starts metering service
     */
    public void start() {
        applyMeteringState(1);
    }

    /**
     * Stops metering service
     */
    public void stop() {
        disableMetering();
    }
}
