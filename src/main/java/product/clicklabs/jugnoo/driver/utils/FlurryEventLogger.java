package product.clicklabs.jugnoo.driver.utils;

import product.clicklabs.jugnoo.driver.MyApplication;

/**
 * Records a named user event through the app's analytics log.
 */
public class FlurryEventLogger {

	public static void event(String eventName) {
		MyApplication.getInstance().logEvent(eventName, null);
	}
}
