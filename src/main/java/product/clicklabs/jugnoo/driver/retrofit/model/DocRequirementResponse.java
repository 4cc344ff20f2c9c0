package product.clicklabs.jugnoo.driver.retrofit.model;

import product.clicklabs.jugnoo.driver.ui.models.FeedCommonResponse;

/**
 * The documents the driver must upload, and their state.
 */
public class DocRequirementResponse extends FeedCommonResponse {
}
