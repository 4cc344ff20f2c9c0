package product.clicklabs.jugnoo.driver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * On each alarm, while the service flag reads "yes", refreshes the heartbeat and, for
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
