package product.clicklabs.jugnoo.driver.retrofit.model;

import product.clicklabs.jugnoo.driver.ui.models.FeedCommonResponse;

/**
 * The driver's self-audit state.
 */
public class AuditStateResponse extends FeedCommonResponse {
}
