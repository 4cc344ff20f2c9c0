package product.clicklabs.jugnoo.driver.datastructure;

import product.clicklabs.jugnoo.driver.ui.models.FeedCommonResponse;

/**
 * The answer to ending a stop of a ride.
 */
public class EndStopResponse extends FeedCommonResponse {
}
