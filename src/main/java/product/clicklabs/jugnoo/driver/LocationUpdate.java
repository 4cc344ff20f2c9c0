package product.clicklabs.jugnoo.driver;

import android.location.Location;

/**
 * Receives each new location together with an int service type.
 */
public interface LocationUpdate {
	public void onLocationUpdate(Location location, int serviceType);

	/**
	 * No location can be had (e.g. location is off); the default ignores it.
	 */
	default void onLocationUnavailable() {
	}
}
