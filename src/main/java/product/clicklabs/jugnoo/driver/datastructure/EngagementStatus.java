package product.clicklabs.jugnoo.driver.datastructure;

/**
 * The states of an engagement, by the server's "status" code.
 */
public enum EngagementStatus {
	REQUESTED,
	/** The driver accepted the request: the ride in progress. */
	ACCEPTED;

	public int getOrdinal() {
		return ordinal();
	}
}
