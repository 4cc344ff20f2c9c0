/*
 * Reacts to activity-transition broadcasts from the Google Play services location APIs while the
 * user is logged in, letting only the newest transition decide tracking. Entering STILL schedules
 * StillEnterWorker to stop the fleet tracker after five minutes and saves the activity status as
 * true. Any other newest transition cancels that pending work, saves false and passes the stored
 * fleet-online state back to setOnlineStatus. Scheduling and cancelling share the unique work name
 * "709", so both must keep the same name.
 */
package obvalin.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.android.gms.location.ActivityTransition;
import com.google.android.gms.location.ActivityTransitionEvent;
import com.google.android.gms.location.ActivityTransitionResult;
import com.google.android.gms.location.DetectedActivity;

import java.util.concurrent.TimeUnit;

import obvalin.appdata.AppManager;
import obvalin.appdata.Dependencies;
import obvalin.utility.Log;

public class UserActivityRecognitionReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (ActivityTransitionResult.hasResult(intent)) {
            ActivityTransitionResult result = ActivityTransitionResult.extractResult(intent);

            Log.logDebug("UserActivityRecognitionReceiver", "onReceive:: Activity Recognition");
            // Nothing happens when logged out or when the result holds no events.
            if (AppManager.getInstance().isLoggedIn(context) && result != null && result.getTransitionEvents() != null
                    && result.getTransitionEvents().size() > 0) {
                // Get the information from the ActivityTransitionResult
                for (ActivityTransitionEvent event : result.getTransitionEvents()) {
                    getActivityName(event);
                    event.getTransitionType();
                }

                //Get only Latest ActivityTransition Event
                ActivityTransitionEvent activityTransitionEvent = result.getTransitionEvents().get(result.getTransitionEvents().size() - 1);
                // Only a STILL enter counts; a STILL exit or any other activity falls to the
                // cancel branch.
                if (activityTransitionEvent.getActivityType() == DetectedActivity.STILL && activityTransitionEvent.getTransitionType() == ActivityTransition.ACTIVITY_TRANSITION_ENTER) {
                    //Schedule Workmanager to stop tracking After 5 Minutes
                    scheduleStopTracking();
                    Dependencies.saveUserActivityStatus(context, true);
                } else {
                    Log.logDebug("UserActivityRecognitionReceiver", "onReceive:: Cancel Unique Work");
                    WorkManager.getInstance().cancelUniqueWork("709");
                    Dependencies.saveUserActivityStatus(context, false);
                    AppManager.getInstance().setOnlineStatus(context, AppManager.getInstance().isFleetOnline(context));
                }
            }
        }
    }

    /**
     * Maps the activity type to a short label, with "Unknown" for any type not listed.
     */
    private String getActivityName(ActivityTransitionEvent activityTransitionEvent) {
        switch (activityTransitionEvent.getActivityType()) {
            case DetectedActivity.STILL:
                return "Still";
            case DetectedActivity.RUNNING:
                return "Running";
            case DetectedActivity.ON_BICYCLE:
                return "Cycle";
            case DetectedActivity.WALKING:
                return "Walking";
            case DetectedActivity.ON_FOOT:
                return "Foot";
            case DetectedActivity.IN_VEHICLE:
                return "Vehicle";
            default:
                return "Unknown";
        }
    }

    private void scheduleStopTracking() {
        Log.logDebug("UserActivityRecognitionReceiver", "Schedule Worker to stop Tracking");
        // A one-off request that runs once after a five-minute delay.
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(StillEnterWorker.class)
                .setInitialDelay(5, TimeUnit.MINUTES)
                .build();
        // KEEP leaves a still-pending request under this name in place, so repeated STILL entries
        // do not push the five-minute deadline back.
        WorkManager.getInstance()
                .enqueueUniqueWork("709",
                        ExistingWorkPolicy.KEEP,
                        request);
    }
}
