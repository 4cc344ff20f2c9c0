package product.clicklabs.jugnoo.driver.datastructure;

/**
 * The safety information of the driver's profile.
 */
public class SafetyInfoData {
}
