package product.clicklabs.jugnoo.driver;

import android.app.Activity;

import org.json.JSONObject;

import product.clicklabs.jugnoo.driver.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.driver.ui.LogoutCallback;
import product.clicklabs.jugnoo.driver.utils.DialogPopup;

/**
 * The common handling of a server answer's flag, used by the screens under four names.
 */
public class SplashNewActivity {

	/**
	 * Handles the flags every answer may carry: an invalid access token signs the driver out (when
	 * the callback, if any, allows it); an error or message flag shows the server's message.
	 * Returns true when the flag was one of these, false when the caller must handle it.
	 */
	public static boolean handleCommonErrors(Activity activity, JSONObject jObj, int flag, LogoutCallback logoutCallback) {
		if (ApiResponseFlags.INVALID_ACCESS_TOKEN.getOrdinal() == flag) {
			if (logoutCallback == null || logoutCallback.canLogout()) {
				HomeActivity.logoutUser(activity, null);
			}
			return true;
		} else if (ApiResponseFlags.SHOW_ERROR_MESSAGE.getOrdinal() == flag
				|| ApiResponseFlags.SHOW_MESSAGE.getOrdinal() == flag) {
			DialogPopup.showMessage(activity, "", JSONParser.getServerMessage(jObj));
			return true;
		}
		return false;
	}

	public static boolean handleCommonApiErrors(Activity activity, JSONObject jObj, int flag, LogoutCallback logoutCallback) {
		return handleCommonErrors(activity, jObj, flag, logoutCallback);
	}

	public static boolean handleCommonFlags(Activity activity, JSONObject jObj, int flag, LogoutCallback logoutCallback) {
		return handleCommonErrors(activity, jObj, flag, logoutCallback);
	}

	public static boolean checkApiErrors(Activity activity, JSONObject jObj, int flag, LogoutCallback logoutCallback) {
		return handleCommonErrors(activity, jObj, flag, logoutCallback);
	}
}
