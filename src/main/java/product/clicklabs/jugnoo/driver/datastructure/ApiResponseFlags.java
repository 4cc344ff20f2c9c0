package product.clicklabs.jugnoo.driver.datastructure;

/**
 * The "flag" codes of the server's answers. A code is the constant's position, so getOrdinal(),
 * kOrdinal and ordinal() agree.
 */
public enum ApiResponseFlags {
	ACTION_COMPLETE,
	INVALID_ACCESS_TOKEN,
	SHOW_ERROR_MESSAGE,
	SHOW_MESSAGE,
	ASSIGNING_DRIVERS,
	RIDE_ACCEPTED,
	RIDE_CANCELLED_BY_DRIVER;

	public final int kOrdinal = ordinal();

	public int getOrdinal() {
		return kOrdinal;
	}
}
