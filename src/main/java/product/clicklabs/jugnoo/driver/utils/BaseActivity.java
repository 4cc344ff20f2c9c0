package product.clicklabs.jugnoo.driver.utils;

import android.app.Activity;

import product.clicklabs.jugnoo.driver.Data;

/**
 * Base of the plain driver screens.
 */
public class BaseActivity extends Activity {

	/**
	 * True when the signed-in driver's data is not loaded (the screen cannot call the server).
	 */
	public boolean isUserDataMissing() {
		return Data.userData == null;
	}
}
