package product.clicklabs.jugnoo.driver;

import android.content.Context;
import android.util.Pair;

import org.json.JSONObject;

import product.clicklabs.jugnoo.driver.utils.Prefs;

/**
 * Reads the common parts of the server's JSON answers and the stored session.
 */
public class JSONParser {

	/** Prefs key of the access token kept between launches. */
	public static final String SP_ACCESS_TOKEN_KEY = "access_token";

	/**
	 * The answer's "message", or its "error" when it has no message; "" when it has neither.
	 */
	public static String getServerMessage(JSONObject jObj) {
		String message = jObj.optString("message", "");
		if (message.length() == 0) {
			message = jObj.optString("error", "");
		}
		return message;
	}

	/**
	 * The stored access token (first, "" when none) and the login type it was issued for (second).
	 */
	public static Pair<String, Integer> getAccessTokenPair(Context context) {
		return new Pair<>(Prefs.with(context).getString(SP_ACCESS_TOKEN_KEY, ""), 1);
	}

	/**
	 * True when the server turned the feature on (stored as 1 under its key).
	 */
	public static boolean isFeatureEnabled(Context context, String feature) {
		return Prefs.with(context).getInt(feature, 0) == 1;
	}
}
