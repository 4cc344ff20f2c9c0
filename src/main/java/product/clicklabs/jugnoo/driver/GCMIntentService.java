package product.clicklabs.jugnoo.driver;

import android.app.NotificationManager;
import android.content.Context;
import android.media.Ringtone;
import android.os.Vibrator;

/**
 * The push side of the driver app: its notifications and the ring of an incoming ride request.
 */
public class GCMIntentService {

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
}
