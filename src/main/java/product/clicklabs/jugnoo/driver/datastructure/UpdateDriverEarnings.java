package product.clicklabs.jugnoo.driver.datastructure;

/**
 * Told when the driver's earnings shown by a ride list change.
 */
public interface UpdateDriverEarnings {
}
