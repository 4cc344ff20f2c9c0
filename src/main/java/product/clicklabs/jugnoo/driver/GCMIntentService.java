package product.clicklabs.jugnoo.driver;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;

import java.util.Map;

import product.clicklabs.jugnoo.driver.datastructure.CustomerInfo;
import product.clicklabs.jugnoo.driver.datastructure.EngagementStatus;
import product.clicklabs.jugnoo.driver.datastructure.PushFlags;
import product.clicklabs.jugnoo.driver.utils.Prefs;
import production.moto.driver.R;

/**
 * The push side of the driver app: its notifications and the ring of an incoming ride request.
 */
public class GCMIntentService {

	/** The data key of a driver push: JSON with its PushFlags "flag" and "message". */
	public static final String KEY_PAYLOAD = "payload";
	private static final String CHANNEL_ID = "driver_pushes";
	/** Pref: the RingtoneManager type whose default sound rings a ride request, picked on the home. */
	public static final String KEY_RING_TYPE = "ride_request_ring_type";

	/** The ring of an incoming request while it plays. */
	public static Ringtone ringtone;

	public static void clearNotifications(Context context) {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (notificationManager != null) {
			notificationManager.cancelAll();
		}
	}

	/**
	 * Stops the request ring and its vibration; with clearNotification also removes the request's
	 * notification.
	 */
	public static void stopRing(boolean clearNotification, Context context) {
		if (ringtone != null) {
			ringtone.stop();
			ringtone = null;
		}
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null) {
			vibrator.cancel();
		}
		if (clearNotification) {
			clearNotifications(context);
		}
	}

	/**
	 * A request was counted as ignored: its ring and notification end.
	 */
	public static void onDriverTimeoutChecked(Context context) {
		stopRing(true, context);
	}

	/**
	 * A push from the driver server. A request joins the engagements, rings, is notified and
	 * opens on the home's request screen; a request that ran out leaves them and counts as
	 * ignored; a manual engagement is acknowledged by the home it opens; any other push is
	 * notified.
	 */
	public static void onMessageReceived(final Context context, Map<String, String> data) {
		try {
			final String payload = data.get(KEY_PAYLOAD);
			JSONObject jObj = new JSONObject(payload);
			final int flag = jObj.getInt("flag");
			final String engagementId = jObj.optString("engagement_id");
			String message = jObj.optString("message");
			Intent open = new Intent(context, PushHandoverActivity.class).putExtra("engagement_id", jObj.optInt("engagement_id", -1));
			if (flag == PushFlags.REQUEST.kOrdinal) {
				final CustomerInfo customerInfo = JSONParser.parseCustomerInfo(jObj, EngagementStatus.REQUESTED.getOrdinal());
				Data.getCustomerInfos().remove(Data.getCustomerInfo(engagementId));
				Data.getCustomerInfos().add(customerInfo);
				final LatLng requestLatLng = new LatLng(jObj.optDouble("latitude", 0), jObj.optDouble("longitude", 0));
				ring(context);
				notify(context, message, open);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (HomeActivity.appInterruptHandler != null) {
							HomeActivity.appInterruptHandler.showRequestAlert(engagementId, requestLatLng, String.valueOf(flag), "");
						}
						LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("INTENT_ACTION_REFRESH_BIDS"));
					}
				});
			} else if (flag == PushFlags.REQUEST_TIMEOUT.kOrdinal) {
				Data.getCustomerInfos().remove(Data.getCustomerInfo(engagementId));
				new DriverTimeoutCheck().checkTimeout(context, 1);
				LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("INTENT_ACTION_REFRESH_BIDS"));
			} else if (flag == PushFlags.MANUAL_ENGAGEMENT.kOrdinal) {
				notify(context, message, open.putExtra(HomeActivity.KEY_MANUAL_ENGAGEMENT_ID, engagementId));
			} else {
				notify(context, message, new Intent(context, PushClickActivity.class).putExtra(KEY_PAYLOAD, payload));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void ring(Context context) {
		stopRing(false, context);
		ringtone = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(
				Prefs.with(context).getInt(KEY_RING_TYPE, RingtoneManager.TYPE_RINGTONE)));
		if (ringtone != null) {
			ringtone.play();
		}
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null) {
			vibrator.vibrate(new long[]{0, 1000, 1000}, 0);
		}
	}

	private static void notify(Context context, String message, Intent intent) {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notificationManager.notify(0, new NotificationCompat.Builder(context, CHANNEL_ID)
				.setSmallIcon(R.mipmap.ic_tkn_notif)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(message)
				.setAutoCancel(true)
				.setContentIntent(pendingIntent).build());
	}
}
