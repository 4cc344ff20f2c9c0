package product.clicklabs.jugnoo.driver.retrofit.model;

import product.clicklabs.jugnoo.driver.ui.models.FeedCommonResponse;

/**
 * The cities the driver can sign up in.
 */
public class CityResponse extends FeedCommonResponse {
}
