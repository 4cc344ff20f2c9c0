package product.clicklabs.jugnoo.driver.datastructure;

/**
 * The "flag" codes of the pushes the driver app receives.
 */
public enum PushFlags {
	CHAT_MESSAGE;

	public final int kOrdinal = ordinal();
}
