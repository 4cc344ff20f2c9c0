package product.clicklabs.jugnoo.driver.dodo.datastructure;

/**
 * The state of one delivery of a run, by the server's status code.
 */
public enum DeliveryStatus {
	PENDING,
	COMPLETED,
	CANCELLED;

	public int getOrdinal() {
		return ordinal();
	}
}
