package product.clicklabs.jugnoo.driver.datastructure;

/**
 * The states of an engagement, by the server's "status" code.
 */
public enum EngagementStatus {
	REQUESTED;

	public int getOrdinal() {
		return ordinal();
	}
}
