package product.clicklabs.jugnoo.driver.retrofit.model;

import product.clicklabs.jugnoo.driver.ui.models.FeedCommonResponse;

/**
 * The delivery rate card of the driver's city.
 */
public class DeliveryRateCardResponse extends FeedCommonResponse {
}
