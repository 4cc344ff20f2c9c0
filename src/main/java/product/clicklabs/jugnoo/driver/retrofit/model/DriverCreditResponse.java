package product.clicklabs.jugnoo.driver.retrofit.model;

import product.clicklabs.jugnoo.driver.ui.models.FeedCommonResponse;

/**
 * The driver's credit history.
 */
public class DriverCreditResponse extends FeedCommonResponse {
}
