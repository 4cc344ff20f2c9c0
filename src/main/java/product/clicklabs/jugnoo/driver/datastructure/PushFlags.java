package product.clicklabs.jugnoo.driver.datastructure;

/**
 * The "flag" codes of the pushes the driver app receives.
 */
public enum PushFlags {
	CHAT_MESSAGE,
	/** A new ride request for the driver. */
	REQUEST,
	/** A request ran out unanswered; the server gave it to another driver. */
	REQUEST_TIMEOUT,
	/** The dispatcher assigned a ride to the driver, to be acknowledged. */
	MANUAL_ENGAGEMENT;

	public final int kOrdinal = ordinal();
}
