package product.clicklabs.jugnoo.driver.google;

/**
 * A place detail to keep in the maps cache.
 */
public class InsertPlaceDetail {
}
