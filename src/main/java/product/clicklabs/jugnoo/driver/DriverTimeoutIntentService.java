package product.clicklabs.jugnoo.driver;

import android.app.IntentService;
import android.content.Intent;

/**
 * Runs when the driver has ignored too many ride requests in the timeout window: the time-out is
 * written to the driver's log and the count of ignored requests starts again.
 */
public class DriverTimeoutIntentService extends IntentService {

	public DriverTimeoutIntentService() {
		super(DriverTimeoutIntentService.class.getSimpleName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Database2.getInstance(this).addLog("DRIVER_TIMEOUT " + System.currentTimeMillis());
		new DriverTimeoutCheck().resetIgnoreCount(this);
	}
}
