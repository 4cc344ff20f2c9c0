package product.clicklabs.jugnoo.driver.retrofit.model.drivertaks;

import product.clicklabs.jugnoo.driver.ui.models.FeedCommonResponse;

/**
 * The tasks offered to the driver.
 */
public class DriverTasks extends FeedCommonResponse {
}
