/*
 * Receives Firebase data messages, parses their "message" JSON into an AppNotification and routes
 * it by its integer flag. Some flags only refresh app data or forward the notification to the open
 * activity. The rest are dispatched on the app status: in the foreground they become an in-app
 * notification, or a system notification while LauncherActivity is open, and otherwise
 * handleBackgroundNotification takes them. showNotification builds the system notification, with
 * NotificationReceiver broadcasts behind the tap and the action buttons. Static fields cache the
 * NotificationManager, the channel and the playing alert so the static helpers can reach them, and
 * after successful handling the raw message is relayed over UDP when that is enabled.
 */
package obvalin.fcm;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.json.JSONObject;

import obvalin.activities.FreeLancerTaskActivity;
import obvalin.activities.HomeActivity;
import obvalin.activities.LauncherActivity;
import obvalin.activities.VerificationActivity;
import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Constants;
import obvalin.appdata.Dependencies;
import obvalin.appdata.Keys;
import obvalin.dialog.TaskNotificationDialog;
import obvalin.model.AppNotification;
import obvalin.receiver.NotificationReceiver;
import obvalin.utility.Log;
import obvalin.utility.Utils;

/**
 * Service used for receiving notifications from the FirebaseCloudMessaging server.
 */

public final class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Cached by the first showNotification that gets this far; clearNotifications falls back to a
     * fresh system lookup while it is still null.
     */
    public static NotificationManager notificationManager;
    /**
     * Built once per process, so the vibration pattern and sound read when it is first created
     * stay in place for later notifications.
     */
    public static NotificationChannel notificationChannel;
    /**
     * The alert sound playing now and the tone it was made from; stopRingtone stops it.
     */
    public static MediaPlayer currentRingtone;
    /**
     * Either the sound the app has configured or the URI of the packaged raw resource.
     */
    public static String currentRingtoneUri;
    private static final String TAG = MyFirebaseMessagingService.class.getName();
    /**
     * Re-read from AppManager for every message; null is treated the same as background.
     */
    private static Constants.AppStatus currentAppStatus;

    /**
     * Stops and releases the player. currentRingtone is cleared only if it still points at this
     * player, so a newer alert started within the 2 second window keeps its reference.
     */
    private static void stopAlert(MediaPlayer ringtone, Vibrator vibrator){
        ringtone.stop();
        ringtone.release();
        if(currentRingtone==ringtone) currentRingtone=null;
        if(vibrator!=null) vibrator.cancel();
    }

    /**
     * Stops without releasing; the delayed stopAlert still releases the player afterwards.
     */
    public static void stopRingtone(Context context) {
        try {
            if (currentRingtone != null && currentRingtone.isPlaying()) {
                currentRingtone.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Vibrates for 1 second, plays the configured sound or the packaged fallback, and schedules
     * stopAlert 2000 ms later, so each alert lasts at most 2 seconds. new Handler() binds to the
     * calling thread's looper, and this method is reached through playSoundOnMainThread, which
     * puts it on the main thread.
     */
    private void playNotificationSound(){
        try{
            Vibrator v = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
            if(v!=null) {
                v.vibrate(1000);
            }

            Log.logWarning("Start play","Play");
            String audioUrl = AppManager.getInstance().getNotificationSound(getApplicationContext());
            if (Utils.isEmpty(audioUrl)) {
                audioUrl = "android.resource://" + getPackageName() + "/" + R.raw.tkn_notification;
            }
            // If create cannot prepare the URI it returns null, start throws, and the catch ends
            // the method; the 1 second vibration already started still runs.
            final MediaPlayer audioPlayer = MediaPlayer.create(getApplicationContext(), Uri.parse(audioUrl));
            audioPlayer.start();
            currentRingtone = audioPlayer;
            currentRingtoneUri = audioUrl;

            new Handler().postDelayed(()-> { stopAlert(audioPlayer, v); }, 2000);
            Log.logWarning("Play","Play");

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Flag 7 plays the short alert, posts a system notification and updates the notification state
     * with whether the status is 1. Flag 8 does nothing here, and every other flag only posts the
     * system notification.
     */
    private void handleBackgroundNotification(AppNotification notification){

        switch (notification.getFlag()) {
            case 7:
                playSoundOnMainThread();
                showNotification(notification);
                AppManager.getInstance().updateNotificationState(getApplicationContext(), notification.getStatus() == 1);

                break;
            case 8:
                break;

            default:
                showNotification(notification);
                break;
        }

    }

    /**
     * If the data has no "message" key, Gson returns null and setTimestamp throws.
     * onMessageReceived catches that, and the UDP relay is skipped.
     */
    private void handleMessage(RemoteMessage message) throws Exception {

        String body = message.getData().get("message");
        Log.logDebug(TAG, "Message: " + body);
        AppNotification notification = new Gson().fromJson(body, AppNotification.class);
        // Stamped with the time of receipt in milliseconds, as a string.
        notification.setTimestamp(Long.toString(System.currentTimeMillis()));

        int notificationFlag = notification.getFlag();
        Log.logDebug(TAG, "flag: " + notificationFlag);

        // Flags 9, 10, 14 and 26 end handling here. Flags 15 and 25 break out of the switch
        // instead, so after forwarding they also go through the unread marking and status dispatch
        // below. For example, flag 25 with a FreeLancerTaskActivity open is forwarded and then
        // shown, while flag 26 is forwarded only.
        switch (notificationFlag) {

            case 9:
                // This flag needs no handling.
                return;

            case 10: {
                // Refreshes only for a logged-in user and when Dependencies does not ask to skip
                // it.
                if (!Dependencies.shouldSkipRefresh(this)&&AppManager.getInstance().isLoggedIn(this)) { AppManager.getInstance().fetchAppData(getApplicationContext());}  return;
            }

            case 14: {
                AppManager manager = AppManager.getInstance();
                // The notification data is applied even when the refresh that follows is skipped.
                manager.applyNotificationData(getApplicationContext(), notification.getData());
                if (!Dependencies.shouldSkipRefresh(this)&&AppManager.getInstance().isLoggedIn(this)) manager.fetchAppData(getApplicationContext());
            } return;

            case 15: {
                if(AppManager.getInstance().getCurrentActivity() instanceof VerificationActivity)
                ((VerificationActivity)AppManager.getInstance().getCurrentActivity()).onNotificationReceived(notification);
            } break;
            case 25: {
                if(AppManager.getInstance().getCurrentActivity() instanceof FreeLancerTaskActivity)
                    ((FreeLancerTaskActivity)AppManager.getInstance().getCurrentActivity()).onNotificationReceived(notification);
            } break;
            case 26: {
                if(AppManager.getInstance().getCurrentActivity() instanceof FreeLancerTaskActivity)
                    ((FreeLancerTaskActivity)AppManager.getInstance().getCurrentActivity()).onNotificationReceived(notification);
                return;
            }
        }


        Log.logDebug(TAG, "not return: " + notificationFlag);



        // Flags 2, 4 and 6 are marked unread before the status dispatch, and the home badge is
        // refreshed if HomeActivity is in front.
        if (notificationFlag == 2
                || notificationFlag == 6
                || notificationFlag == 4
        ) {
            notification.markUnread(getApplicationContext());
            if (AppManager.getInstance().getCurrentActivity() instanceof HomeActivity) {
                ((HomeActivity) AppManager.getInstance().getCurrentActivity()).updateNotificationBadge();
            }
        }

        currentAppStatus = AppManager.getInstance().getAppStatus();
        if (currentAppStatus == null) {
            handleBackgroundNotification(notification);
        } else {
            switch (currentAppStatus) {
                case IN_FOREGROUND:
                    handleForegroundNotification(notification);
                    break;

                case IN_BACKGROUND:
                    handleBackgroundNotification(notification);
                    break;
            }
        }
    }

    /**
     * Messages arrive off the main thread, so the alert is posted to the main looper, where its
     * Handler and MediaPlayer run.
     */
    private void playSoundOnMainThread() {
        try {
            new Handler(getMainLooper()).post(this::playNotificationSound);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showNotification(AppNotification h) {
        Bundle receiverBundle = new Bundle();
        // The same Bundle, keyed by the receiver's class name, goes into all three intents.
        receiverBundle.putParcelable(NotificationReceiver.class.getName(), h);

        Intent notificationReceiver = createReceiverIntent();
        notificationReceiver.putExtras(receiverBundle);

        Intent declineReceiver = createReceiverIntent();
        declineReceiver.setAction("decline");
        declineReceiver.putExtras(receiverBundle);

        Intent activityReceiver = createReceiverIntent();
        activityReceiver.setAction("open");
        activityReceiver.addCategory(Intent.CATEGORY_LAUNCHER);
        activityReceiver.putExtras(receiverBundle);

        // Action types 0, 1 and 2 map to acknowledge, accept and ok. Any other type leaves the
        // action null, and then no buttons are added.
        if (h.getActionType() == 0) {
            notificationReceiver.setAction("acknowledge");
        } else if (h.getActionType() == 1) {
            notificationReceiver.setAction("accept");
        } else if (h.getActionType() == 2) {
            notificationReceiver.setAction("ok");
        }

        // Flag 8 never reaches the tray. An activity implementing TaskNotificationDialog.Listener
        // receives onResult(8, null) on its UI thread, and the method returns before anything is
        // saved.
        if (h.getFlag() == 8) {
            try {
                final Activity g = AppManager.getInstance().getCurrentActivity();

                if (g instanceof TaskNotificationDialog.Listener) {
                    g.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((TaskNotificationDialog.Listener) g).onResult(h.getFlag(), null);
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }

        Context appContext = getApplicationContext();

        // Flag 1 is not saved. Every other flag is saved before the settings check, so it is
        // stored even when notifications are turned off.
        if (h.getFlag() != 1) {
            h.save(appContext);
        }

        if (h.getFlag() == 16) {
            AppNotification.updateBadgeCount(appContext);
        }


        // With the NOTIFICATIONS setting off, the message is stored but no system notification is
        // posted.
        if (!AppManager.getInstance().isSettingEnabled(appContext, Keys.Setting.NOTIFICATIONS)) {
            return;
        }

        String message = h.getMessage();
        message = Utils.valueOrFallback(message, getString(R.string.obvalin_notification));
        if (notificationManager == null) {
            notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        Intent intent = new Intent(this, LauncherActivity.class);
        intent.setAction(Intent.ACTION_MAIN);

        if (h.getFlag() == 1
                || h.getFlag() == 2
                || h.getFlag() == 6
                || h.getFlag() == 4
        ) {
            // The job tag carries the flag; for example, flag 4 gives
            // "home_refresh_background_push_job_4".
            AppManager.getInstance().scheduleJob(this, "home_refresh_background_push_job_" + h.getFlag());
        }
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        PendingIntent pendingIntent = PendingIntent.getActivity(this,
                0, intent, PendingIntent.FLAG_UPDATE_CURRENT);


        // Channels exist only from API 26; on older versions the builder's own vibration and sound
        // settings apply.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (notificationChannel == null) {
                notificationChannel = new NotificationChannel("notification_channel", getString(R.string.app_notifcation), NotificationManager.IMPORTANCE_DEFAULT);

                // The first entry is a zero delay. Vibration mode 0 then vibrates for 3000 ms, and
                // any other mode for 500 ms.
                long[] pattern = {0,
                        (AppManager.getInstance().getVibrationMode(appContext) == 0) ? 3000 : 500};

                notificationChannel.setVibrationPattern(pattern);
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                notificationChannel.setBypassDnd(true);
                notificationChannel.setShowBadge(true);
                notificationChannel.enableLights(true);

                String audioUrl = AppManager.getInstance().getNotificationSound(appContext);
                if (Utils.isEmpty(audioUrl)) {
                    audioUrl = "android.resource://" + getPackageName() + "/" + R.raw.tkn_notification;
                }

                notificationChannel.setSound(Uri.parse(audioUrl), new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
            }

            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "notification_channel")
                .setLargeIcon(BitmapFactory.decodeResource(appContext.getResources(),
                        R.mipmap.ic_tkn_launcher))
                .setSmallIcon(R.mipmap.ic_tkn_notif)
                .setContentTitle(getString(R.string.app_name))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentText(message)
                .setChannelId("notification_channel");

        // The receiver's intents: a tap goes through "open" to the home screen (the launcher's
        // intent above is left unused); a push that asks for an answer carries it and "decline"
        // as buttons.
        int receiverFlags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        // Request codes 3, 1 and 2 keep the tap and the two button broadcasts as separate
        // PendingIntents under FLAG_UPDATE_CURRENT.
        notificationBuilder.setContentIntent(PendingIntent.getBroadcast(this, 3, activityReceiver, receiverFlags));
        if (notificationReceiver.getAction() != null) {
            // Action type 2 falls through both tests and gets the ok label.
            int label = h.getActionType() == 0 ? R.string.acknowledge_text : h.getActionType() == 1 ? R.string.accept_text : R.string.ok_text;
            notificationBuilder.addAction(0, getString(label), PendingIntent.getBroadcast(this, 1, notificationReceiver, receiverFlags));
            notificationBuilder.addAction(0, getString(R.string.decline_text), PendingIntent.getBroadcast(this, 2, declineReceiver, receiverFlags));
        }

        // Mode 0 sets a 3 second vibration; any other mode raises the priority to 2 instead. Both
        // settings matter only below API 26, where no channel governs them.
        if (AppManager.getInstance().getVibrationMode(appContext) == 0) {
            long[] v = {0, 3000};
            notificationBuilder.setVibrate(v);
        } else {
            notificationBuilder.setPriority(2);
        }

        String audioUrl = AppManager.getInstance().getNotificationSound(appContext);
        if (Utils.isEmpty(audioUrl)) {
            audioUrl = "android.resource://" + getPackageName() + "/" + R.raw.tkn_notification;
        }

        notificationBuilder.setSound(Uri.parse(audioUrl));

        Notification n = notificationBuilder.build();
        // Auto-cancel removes the notification when it is tapped. FLAG_INSISTENT makes its sound
        // repeat until it is cancelled or opened.
        n.flags |= Notification.FLAG_AUTO_CANCEL;
        if (AppManager.getInstance().isSettingEnabled(appContext, Keys.Setting.REPEAT_NOTIFICATIONS)) {
            n.flags = n.flags | Notification.FLAG_INSISTENT;
        }
        n.defaults |= Notification.DEFAULT_LIGHTS;

        // A fixed id means each new notification replaces the one before it instead of stacking.
        int id = 0;
        notificationManager.notify(id, n);
    }

    /**
     * While LauncherActivity is in front, a system notification is posted. Otherwise AppManager
     * shows an in-app notification, with the short alert for every flag except 8.
     */
    private void handleForegroundNotification(AppNotification notification) {
        AppManager manager = AppManager.getInstance();

        if (manager.getCurrentActivity() instanceof LauncherActivity) {
            showNotification(notification);
        } else {
            if(notification.getFlag()!=8)  playSoundOnMainThread();
            manager.showInAppNotification(notification);
        }
    }

    /**
     * Failures are only printed, so callers can use this at any point without handling errors.
     */
    public static void clearNotifications(Context context) {
        try {
            if (notificationManager != null) {
                notificationManager.cancelAll();
            } else {
                NotificationManager notificationMnr = ((NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE));

                if (notificationMnr != null) {
                    notificationMnr.cancelAll();
                }
            }
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Each call returns a fresh explicit intent, so showNotification can give each copy its own
     * action.
     */
    private Intent createReceiverIntent() {
        Intent intent = new Intent(this, NotificationReceiver.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    /**
     * Wraps the raw message JSON in an envelope with device_type, fleet_id, flag 1 and data, then
     * sends it as one datagram. If msg is not valid JSON, the JSONObject constructor throws and
     * nothing is sent. The socket is closed in finally whether or not the send succeeds.
     */
    private void sendUdpMessage(String msg) {
        if(!AppManager.getInstance().isUdpEnabled(this)) return;

        DatagramSocket clientSocket = null;

        try {

            JSONObject object = new JSONObject();
            object.put("device_type",
                    Dependencies.getDeviceType(this));
            object.put("fleet_id", Dependencies.getFleetId(getApplicationContext()));
            object.put("flag",1);
            object.put("data",new JSONObject(msg));

            msg = object.toString();

            clientSocket = new DatagramSocket();
            InetAddress IPAddress = InetAddress.getByName("udp.push-relay.example");
            // Both getBytes calls use the same default charset, so the length matches the array.
            int msg_length = msg.getBytes().length;
            byte[] message = msg.getBytes();
            DatagramPacket p = new DatagramPacket(message, msg_length, IPAddress, 8015);
            clientSocket.send(p);
            Log.logInfo("Message", "==" + msg);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (clientSocket != null) {
                clientSocket.close();
            }
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // The driver app's pushes (data "payload") go to the driver's push handling.
        if (message.getData().containsKey(product.clicklabs.jugnoo.driver.GCMIntentService.KEY_PAYLOAD)) {
            product.clicklabs.jugnoo.driver.GCMIntentService.onMessageReceived(this, message.getData());
            return;
        }
        // Set before handling, so it is recorded even when parsing then fails.
        AppManager.getInstance().setMessageReceived(true);
        try {
            handleMessage(message);
            // Runs only if handleMessage did not throw. onMessageReceived runs off the main
            // thread, so the blocking lookup and send can happen here.
            sendUdpMessage(message.getData().get("message"));
        } catch (Exception e) { e.printStackTrace();}

        if (message.getData().size() > 0) {
            Log.logVerbose(TAG, "Message data payload: " + message.getData());
        }

        Log.logDebug(TAG, "Received a GCM: " + message.getData().get("message"));
    }
}
