package product.clicklabs.jugnoo.driver;

import android.content.Context;
import android.content.Intent;

/**
 * Asks Google Play services to send its push-connection heartbeat now, so that pushes keep
 * arriving while the driver is online.
 */
public class GCMHeartbeatRefresher {

	public static void refresh(Context context) {
		context.sendBroadcast(new Intent("com.google.android.intent.action.GTALK_HEARTBEAT"));
		context.sendBroadcast(new Intent("com.google.android.intent.action.MCS_HEARTBEAT"));
	}
}
