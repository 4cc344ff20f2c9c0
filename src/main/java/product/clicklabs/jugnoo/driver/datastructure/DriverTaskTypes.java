package product.clicklabs.jugnoo.driver.datastructure;

/**
 * The kinds of task offered to the driver, by the server's "task_type" code.
 */
public enum DriverTaskTypes {
	SELF_BRANDING(1),
	OTHER_BRANDING(2),
	HERE_MAPS_FEEDBACK(3);

	public final int type;

	DriverTaskTypes(int type) {
		this.type = type;
	}
}
