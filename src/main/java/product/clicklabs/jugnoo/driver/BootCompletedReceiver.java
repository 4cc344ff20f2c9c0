/*
 * On device boot, restores driver work from state kept in Database2. When the stored GPS state is
 * GREATER_SIX and the service-run flag is "yes", it backdates the last location time, opens the
 * splash screen and resets the GPS state to ZERO_TWO. Otherwise, when the flag is "yes", it stamps
 * the last location time and starts the location update service. It then starts the GeanieView
 * service unless this app is on top, and starts the metering service when the metering state is
 * "on".
 */
package product.clicklabs.jugnoo.driver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

import obvalin.metering.GpsDistanceCalculator;
import obvalin.metering.MeteringService;
import obvalin.services.GeanieView;

import product.clicklabs.jugnoo.driver.datastructure.GpsState;
import product.clicklabs.jugnoo.driver.ui.DriverSplashActivity;
import product.clicklabs.jugnoo.driver.utils.Log;
import product.clicklabs.jugnoo.driver.utils.Utils;

public class BootCompletedReceiver extends BroadcastReceiver {

    /**
     * Compares the package of the top running task with this app's package. Any exception, such as
     * an empty task list, falls through to true.
     */
    public static boolean isAppOnTop(Context context){
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService( Context.ACTIVITY_SERVICE );
            List<ActivityManager.RunningTaskInfo> appTasks = activityManager.getRunningTasks(1);
            ActivityManager.RunningTaskInfo runningTaskInfo = appTasks.get(0);

            String packageName = runningTaskInfo.topActivity.getPackageName();

            return packageName.equals(context.getPackageName());
        } catch(Exception e){
            e.printStackTrace();
        }
        return true;
    }

    @Override
	public void onReceive(Context context, Intent intent) {

        try {
            Log.info("BootCompletedReceiver", "starting service...");
            // The flag is read once here and reused by both branches below.
            String runningProcess = Database2.getInstance(context).getDriverServiceRun();
            if(intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)){
                if(GpsState.GREATER_SIX.getOrdinal() == Database2.getInstance(context).getDriverGpsState()){
                    if("yes".equalsIgnoreCase(runningProcess)){
                        // Sets the static lastLocationTime to now minus 270000 ms (4.5 minutes)
                        // and saves that same value.
                        GpsDistanceCalculator.saveLastLocationTime(context, GpsDistanceCalculator.lastLocationTime = System.currentTimeMillis() - 270000);
                        final Intent launchintent = new Intent(context, DriverSplashActivity.class)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // NEW_TASK is needed to start an activity from a receiver context;
                        // CLEAR_TOP is added as well.
                        launchintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        context.startActivity(launchintent);
                        Database2.getInstance(context).updateDriverGpsState(GpsState.ZERO_TWO.getOrdinal());
                    }
                } else{
                    try {
                        if ("yes".equalsIgnoreCase(runningProcess)) {
                            Database2.getInstance(context).updateDriverLastLocationTime();
                            Utils.startService(context, DriverLocationUpdateService.class);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }finally {
                        // Runs whether or not starting the service threw.
                        Database2.getInstance(context).close();
                    }
                }
            } else {
                // Any other broadcast action stops here, so neither GeanieView nor metering is
                // started.
                return;
            }

            // If the check throws, it returns true, so GeanieView is not started.
            if(!isAppOnTop(context)) {
                context.startService(new Intent(context, GeanieView.class));
            }


            if("on".equalsIgnoreCase(Database2.getInstance(context).getMetringState())){
                Utils.startService(context, MeteringService.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	
}
