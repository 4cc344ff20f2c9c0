package product.clicklabs.jugnoo.driver.utils;

import android.content.Context;

import product.clicklabs.jugnoo.driver.Database2;

/**
 * The app's log: writes to logcat; {@link #i(Context, String, String)} also keeps the line in the
 * database log.
 */
public class Log {

	public static void e(String tag, String message) {
		android.util.Log.e(tag, String.valueOf(message));
	}

	public static void debug(String tag, String message) {
		android.util.Log.d(tag, String.valueOf(message));
	}

	public static void info(String tag, String message) {
		android.util.Log.i(tag, String.valueOf(message));
	}

	public static void i(Context context, String tag, String message) {
		info(tag, message);
		Database2.getInstance(context).addLog(tag + ": " + message);
	}
}
