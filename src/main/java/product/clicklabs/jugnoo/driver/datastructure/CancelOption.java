package product.clicklabs.jugnoo.driver.datastructure;

/**
 * One reason the driver can give for cancelling a ride, and whether it is the chosen one.
 */
public class CancelOption {
	public String reason;
	public boolean selected;

	public CancelOption(String reason) {
		this.reason = reason;
		this.selected = false;
	}
}
