package product.clicklabs.jugnoo.driver;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import product.clicklabs.jugnoo.driver.utils.Log;
import product.clicklabs.jugnoo.driver.utils.Utils;

/**
 * The app's Application: gives the rest of the code its context and the app version, and records
 * analytics events.
 */
public class MyApplication extends Application {

	private static MyApplication instance;

	public Context appContext;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		appContext = getApplicationContext();
		Data.appVersion = Utils.getAppVersion(this);
	}

	public static MyApplication getInstance() {
		return instance;
	}

	/**
	 * Records a named event with its parameters in the app's event log.
	 */
	public void logEvent(String eventName, Bundle bundle) {
		Log.info("event", eventName + (bundle != null ? " " + bundle : ""));
	}
}
