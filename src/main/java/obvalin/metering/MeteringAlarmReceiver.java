/*
 * Watches for stalled location updates with a repeating one-minute alarm. Each CHECK_LOCATION
 * broadcast measures how old GpsDistanceCalculator.lastLocationTime is, writes a GpsState bucket
 * to the "gps_state" preference, and asks the location fetcher for a fix when the last location is
 * between two and six minutes old. Separately, the static lastCheckTime, set by resetAlarmTimer,
 * posts an ongoing notification with id 2 once five minutes pass without a reset, and
 * resetAlarmTimer also cancels that notification. startAlarm and cancelAlarm build the same
 * PendingIntent, so cancelAlarm removes exactly the alarm that startAlarm set.
 */
package obvalin.metering;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import obvalin.activities.LauncherActivity;
import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Constants;
import obvalin.appdata.Restring;
import obvalin.metering.datastructure.GpsState;
import obvalin.utility.Log;
import obvalin.utility.Prefs;

public class MeteringAlarmReceiver extends BroadcastReceiver {

    /**
     * Wall-clock time of the last resetAlarmTimer call. It stays 0 until the first reset in this
     * process, and while it is 0 onReceive skips the notification check.
     */
    private static long lastCheckTime = 0;

    /**
     * Marks the timer as fresh and removes notification id 2 posted by showLocationNotification;
     * any exception, such as a null manager, is only printed.
     */
    public static void resetAlarmTimer(Context context) {
        try {
            lastCheckTime = System.currentTimeMillis();
            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts nothing unless the fleet is online and the location mode is not FOREGROUND_MODE;
     * tapping the notification opens LauncherActivity the way the launcher would.
     */
    public static void showLocationNotification(Context context) {
        AppManager manager = AppManager.getInstance();
        if (manager.isFleetOnline(context)) {
            if (manager.getLocationMode(context) != Constants.LocationMode.FOREGROUND_MODE) {
                String message = Restring.getTranslatedString(context, R.string.error_in_fetching_locations_message);
                Intent notificationIntent = new Intent(context.getApplicationContext(), LauncherActivity.class);
                notificationIntent.setAction(Intent.ACTION_MAIN);
                notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                        .setSmallIcon(R.mipmap.ic_tkn_notif)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                        .setColor(ContextCompat.getColor(context, R.color.caution_red))
                        .setContentText(message);
                NotificationManager notificationManager = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                // From Android 8.0 a notification must name a channel, so one is created here
                // (creating it again with the same id is allowed) and attached; older versions get
                // a title instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // Oreo
                    String channel_id = "some_id";
                    CharSequence channel_name = "tkn_notification";
                    int importance = NotificationManager.IMPORTANCE_HIGH;
                    NotificationChannel notificationChannel = new NotificationChannel(
                            channel_id, channel_name, importance);

                    if (notificationManager != null)
                        notificationManager.createNotificationChannel(notificationChannel);

                    builder.setChannelId(channel_id);
                } else {
                    builder.setContentTitle(Restring.getTranslatedString(context, R.string.app_name));
                }
                builder.setContentIntent(intent);
                Notification notification = builder.build();
                // Plain assignment replaces all flags the builder set with FLAG_ONGOING_EVENT
                // alone, so the user cannot swipe the notification away and only resetAlarmTimer
                // removes it.
                notification.flags = Notification.FLAG_ONGOING_EVENT;//auto cancel is false
                if (notificationManager != null) {
                    notificationManager.notify(2, notification);
                }
            }
        }
    }

    /**
     * Same component, action and request code 2 on every call, so startAlarm and cancelAlarm match
     * the same PendingIntent; FLAG_UPDATE_CURRENT reuses an existing one.
     */
    private static PendingIntent getCheckIntent(Context context) {
        Intent intent = new Intent(context, MeteringAlarmReceiver.class);
        intent.setAction("com.mapmeter.CHECK_LOCATION");
        return PendingIntent.getBroadcast(context, 2, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Checks once a minute how long ago the last location arrived, starting one minute from now.
     */
    public static void startAlarm(Context context) {
        resetAlarmTimer(context);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            // RTC_WAKEUP wakes the device. The first check comes 60000 ms from now and then every
            // 60000 ms, though repeating alarms may be delivered inexactly on newer Android
            // versions.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 60000,
                    60000, getCheckIntent(context));
        }
    }

    public static void cancelAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.cancel(getCheckIntent(context));
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if ("com.mapmeter.CHECK_LOCATION".equals(intent.getAction())) {
                // Age of the newest location in ms. If lastLocationTime is still 0, this equals
                // the current epoch time and lands in the six-minute branch.
                long timeDifference = System.currentTimeMillis() - GpsDistanceCalculator.lastLocationTime;

                if (lastCheckTime > 0) {
                    long timeDifference2 = System.currentTimeMillis() - lastCheckTime;
                    Log.logInfo("Time difference", "==" + timeDifference2);
                    // 1000 * 60 * 5 = 300000 ms since the last reset; the notification is posted
                    // again on every check until resetAlarmTimer runs.
                    if (timeDifference2 >= 1000 * 60 * 5) {
                        showLocationNotification(context);
                    }
                }

                // Buckets are tested from the oldest. An age of at least 360000 ms sets
                // GREATER_SIX and moves lastLocationTime to now, both in memory and in storage.
                // For example, an age of 400000 ms lands here, and the next check a minute later
                // sees about 60000 ms and writes ZERO_TWO.
                if (timeDifference >= (1000 * 60 * 6)) {
                    Prefs.with(context).putInt("gps_state", GpsState.GREATER_SIX.getOrdinal());
                    long currentTimeStamp = System.currentTimeMillis();
                    GpsDistanceCalculator.lastLocationTime = currentTimeStamp;
                    GpsDistanceCalculator.saveLastLocationTime(context, currentTimeStamp);

                } else if (timeDifference > (1000 * 60 * 3) + (1000 * 30)) {
                    // Ages above 210000 ms and below 360000 ms count as GREATER_FOUR. A fix is
                    // requested unless the previous check stored TWO_LESS_FOUR, because that
                    // branch already requested one. For example, a check at 190000 ms fetches, and
                    // the next check at 250000 ms does not.
                    if (Prefs.with(context).getInt("gps_state",GpsState.ZERO_TWO.getOrdinal()) != GpsState.TWO_LESS_FOUR.getOrdinal()){
                        GpsDistanceCalculator.locationFetcher.fetchLocation(context);
                    }
                    Prefs.with(context).putInt("gps_state", GpsState.GREATER_FOUR.getOrdinal());

                } else if (timeDifference > (1000 * 60 * 2)) {
                    // Ages above 120000 ms up to 210000 ms request a fix and store TWO_LESS_FOUR.
                    GpsDistanceCalculator.locationFetcher.fetchLocation(context);
                    Prefs.with(context).putInt("gps_state", GpsState.TWO_LESS_FOUR.getOrdinal());

                }
                else {
                    // An age of 120000 ms or less counts as current.
                    Prefs.with(context).putInt("gps_state", GpsState.ZERO_TWO.getOrdinal());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
