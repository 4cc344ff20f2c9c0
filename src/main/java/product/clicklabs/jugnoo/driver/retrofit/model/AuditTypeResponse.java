package product.clicklabs.jugnoo.driver.retrofit.model;

import product.clicklabs.jugnoo.driver.ui.models.FeedCommonResponse;

/**
 * The self-audit types the driver can choose.
 */
public class AuditTypeResponse extends FeedCommonResponse {
}
