package product.clicklabs.jugnoo.driver.google;

/**
 * An autocomplete result to keep in the maps cache.
 */
public class InsertAutocomplete {
}
