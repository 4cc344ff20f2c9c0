package product.clicklabs.jugnoo.driver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import product.clicklabs.jugnoo.driver.datastructure.GpsState;

/**
 * On each alarm, while the service flag reads "yes", refreshes the heartbeat, records the GPS
 * state (GpsState.GREATER_SIX once the last fix is more than six minutes old) and, for
 * SEND_LOCATION, sends a location if none went out in the last 3 minutes. Otherwise it stops
 * DriverLocationUpdateService.
 */
public class DriverLocationUpdateAlarmReceiver extends BroadcastReceiver {

    private final String logTag = DriverLocationUpdateAlarmReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // Calling equalsIgnoreCase on the literal means a null flag counts as not "yes" and
            // stops the service.
            if ("yes".equalsIgnoreCase(Database2.getInstance(context).getDriverServiceRun())) {

                GCMHeartbeatRefresher.refresh(context);
                // the GPS state a reboot reads: the last fix is more than six minutes old, or recent
                Location lastFix = Database2.getInstance(context).getDriverCurrentLocation();
                if (lastFix != null) {
                    Database2.getInstance(context).updateDriverGpsState((System.currentTimeMillis() - lastFix.getTime() > 6 * 60 * 1000
                            ? GpsState.GREATER_SIX : GpsState.ZERO_TWO).getOrdinal());
                }

                if ("product.clicklabs.jugnoo.driver.SEND_LOCATION".equals(intent.getAction())) {
                    try {
                        long lastLocUpdateTime = Database2.getInstance(context).getLastLocationTime();
                        // no location sent for 3 minutes: log it and send one now
                        if (System.currentTimeMillis() >= (lastLocUpdateTime + 3 * 60 * 1000)) {
                            Database2.getInstance(context)
                                    .addLog("DL_ALARM_LOC_NOT_SENT_TILL_3_MIN");
                            // onReceive runs on the main thread, so the send is moved to a new
                            // thread.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    new DriverLocationDispatcher().sendLocation(context);
                                }
                            }).start();
                        }
                    } catch (Exception e) {
                        // A failure here is only printed; the heartbeat refresh above has already
                        // run.
                        e.printStackTrace();
                    }
                }

            } else {
                //stop service
                context.stopService(new Intent(context.getApplicationContext(), DriverLocationUpdateService.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
