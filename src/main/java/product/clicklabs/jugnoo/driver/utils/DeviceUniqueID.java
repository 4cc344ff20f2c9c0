package product.clicklabs.jugnoo.driver.utils;

import android.content.Context;
import android.provider.Settings;

public class DeviceUniqueID {

	/**
	 * The device's Android id, or "not_found" when the system gives none.
	 */
	public static String getUniqueId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "not_found" : id;
	}
}
