/*
 * Declares an empty interface with no methods for classes to implement.
 */
package product.clicklabs.jugnoo.driver;

public interface ActivityCloser {
	
}
