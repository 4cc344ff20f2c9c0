/*
 * Keeps metering alive as a sticky started service that holds a partial wake lock, starts GPS
 * updates and schedules a repeating PathUploadReceiver broadcast. When the service is destroyed or
 * its task is removed, it reads the metering state from DatabaseMM and from Prefs. If either says
 * "on", a one-shot alarm restarts the service one second later; otherwise it stops updates, trims
 * the path and cancels the upload alarm. onStart cancels any pending restart alarm. The restart
 * alarm uses request code 1 and the upload alarm uses 112.
 */
package obvalin.metering;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;

import obvalin.appdata.AppManager;
import obvalin.utility.Log;
import obvalin.utility.Prefs;

/**
 * Service that keeps location metering running
 * and schedules the periodic path upload
 */

public class MeteringService extends Service {
    private static final String logTag = MeteringService.class.getSimpleName();
    /**
     * Partial wake lock that keeps the CPU running with the screen off, held from onStart until
     * the next onStart or onDestroy.
     */
    private PowerManager.WakeLock wakeLock;

    public MeteringService() {
        Log.logDebug("MeteringService"," instance created");
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.logDebug(logTag, "onBind");
        // The service is only ever started, never bound, so a bind attempt gets this exception.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.logDebug(logTag, "onCreate");
    }

    @Override
    public void onDestroy() {
        Log.logDebug(logTag, "onDestroy");
        if (wakeLock != null) {
            // Each onStart acquires exactly one lock and releases the earlier one, so a single
            // release here balances the acquire.
            wakeLock.release();
        }
        stopForeground(true);
        // After Meter.stop both stores say "off", so this call shuts down instead of scheduling a
        // restart.
        restartServiceViaAlarm();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        Log.logDebug(logTag, "onStart");
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // Releasing a lock still held from an earlier start keeps only one acquire outstanding
        // across repeated starts.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "OBVALIN");
        wakeLock.acquire();
        // A restart scheduled by an earlier destroy is no longer needed once the service is
        // running again.
        cancelRestartAlarm();
        getGpsCalculator(this).startLocationUpdates();
        startUploadPathAlarm();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        //RE-Schedule again
        Log.logDebug(logTag, "onStartCommand");
        // super hands the start to onStart above; START_STICKY asks the system to recreate the
        // service after it is killed.
        super.onStartCommand(intent, flags, startId);
        return Service.START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.logDebug(logTag, "onTaskRemoved");
        restartServiceViaAlarm();
    }


    /**
     * Restart whenever service is destroyed
     */
    private void restartServiceViaAlarm() {
        Log.logDebug(logTag, "restartServiceViaAlarm");
        try {
            // Runs in its own try, so a failure here does not stop the restart decision below.
            getGpsCalculator(this).onServiceDestroyed();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            //Schedule Locations Again
            String meteringState = DatabaseMM.getInstance(this).getMeteringState();
            String meterStart = Prefs.with(this).getString("meteringstate", "off");
            // Either store saying "on" keeps metering going; both must be off for a full shutdown.
            if ("on".equalsIgnoreCase(meteringState) || "on".equalsIgnoreCase(meterStart)) {
                Intent intentService = new Intent(getApplicationContext(), getClass());
                intentService.setPackage(getPackageName());
                // Request code 1 and this intent must match cancelRestartAlarm so that the restart
                // can be cancelled. ELAPSED_REALTIME does not wake the device, so a sleeping
                // device restarts the service only after it wakes.
                PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 1, intentService, PendingIntent.FLAG_ONE_SHOT);
                AlarmManager alarmService = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
                //Restart the service once it has been killed android
                alarmService.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1000,
                        pendingIntent);
            } else {
                getGpsCalculator(this).stopLocationUpdates();
                DatabaseMM.getInstance(this).trimCurrentPath();
                cancelUploadPathAlarm();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void cancelRestartAlarm() {
        Log.logDebug(logTag, "cancelAlarm");
        try {
            Intent intent = new Intent(getApplicationContext(), getClass());
            intent.setPackage(getPackageName());
            PendingIntent sender = PendingIntent.getService(getApplicationContext(),
                    1, intent, PendingIntent.FLAG_ONE_SHOT);
            AlarmManager am = (AlarmManager) getApplicationContext().getSystemService(ALARM_SERVICE);
            if (am != null) {
                am.cancel(sender);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startUploadPathAlarm() {
        Log.logDebug(logTag, "startUploadPathAlarm");
        // Request code 112 with the UPLOAD_PATH action identifies the upload alarm;
        // cancelUploadPathAlarm uses the same pair.
        int PATH_UPLOAD = 112;
        PendingIntent pi = PendingIntent.getBroadcast(this, PATH_UPLOAD, new Intent
                (this, PathUploadReceiver.class).setAction("com.mapmeter.UPLOAD_PATH"), PendingIntent.FLAG_NO_CREATE);
        // FLAG_NO_CREATE returns null unless a matching PendingIntent exists, so an older upload
        // alarm is cancelled before a new one is set.
        if (pi != null) {
            cancelUploadPathAlarm();
        }
        Intent intent = new Intent(this, PathUploadReceiver.class);
        intent.setAction("com.mapmeter.UPLOAD_PATH");
        PendingIntent updatePendingIntent = PendingIntent.getBroadcast(this, PATH_UPLOAD, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        try {
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            // The first upload fires at once, then repeats at the location mode's update
            // frequency, which is given in seconds and multiplied by 1000; for example, 30 gives
            // 30000 ms.
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime(),
                    AppManager.getInstance().getLocationMode(this).getLocationUpdateFrequency() * 1000, updatePendingIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void cancelUploadPathAlarm() {
        Log.logDebug(logTag, "cancelUploadPathAlarm");
        Intent cancelIntent = new Intent(this, PathUploadReceiver.class);
        cancelIntent.setAction("com.mapmeter.UPLOAD_PATH");
        PendingIntent sender = PendingIntent.getBroadcast(this, 112, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(sender);
        // Cancelling the PendingIntent as well means a later FLAG_NO_CREATE lookup in
        // startUploadPathAlarm returns null.
        sender.cancel();
    }

    /**
     * Static so that Meter can reach the calculator without an instance of the service; delegates
     * to GpsDistanceCalculator.getInstance.
     */
    public static GpsDistanceCalculator getGpsCalculator(Context context) {
        return GpsDistanceCalculator.getInstance(context);
    }
}
