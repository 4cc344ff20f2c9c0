package product.clicklabs.jugnoo.driver.tutorial;

import product.clicklabs.jugnoo.driver.ui.models.FeedCommonResponse;

/**
 * The answer to a change of the tutorial ride (tour) status.
 */
public class UpdateTourStatusModel extends FeedCommonResponse {
}
