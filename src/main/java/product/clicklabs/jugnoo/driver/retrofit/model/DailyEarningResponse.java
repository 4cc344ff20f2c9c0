package product.clicklabs.jugnoo.driver.retrofit.model;

import product.clicklabs.jugnoo.driver.ui.models.FeedCommonResponse;

/**
 * The driver's earnings of one day.
 */
public class DailyEarningResponse extends FeedCommonResponse {
}
