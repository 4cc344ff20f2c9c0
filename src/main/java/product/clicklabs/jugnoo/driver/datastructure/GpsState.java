package product.clicklabs.jugnoo.driver.datastructure;

/**
 * How long the GPS has gone without a fix: up to two minutes, or more than six.
 */
public enum GpsState {
	ZERO_TWO,
	GREATER_SIX;

	public int getOrdinal() {
		return ordinal();
	}
}
