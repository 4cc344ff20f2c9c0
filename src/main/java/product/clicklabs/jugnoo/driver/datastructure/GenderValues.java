package product.clicklabs.jugnoo.driver.datastructure;

/**
 * The gender codes of a driver's profile.
 */
public enum GenderValues {
	MALE(1),
	FEMALE(2),
	OTHER(3);

	private final int type;

	GenderValues(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}
}
