package product.clicklabs.jugnoo.driver.google;

/**
 * A geocoding result to keep in the maps cache.
 */
public class InsertGeocode {
}
