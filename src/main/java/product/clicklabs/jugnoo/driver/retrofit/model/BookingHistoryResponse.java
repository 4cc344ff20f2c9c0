package product.clicklabs.jugnoo.driver.retrofit.model;

import product.clicklabs.jugnoo.driver.ui.models.FeedCommonResponse;

/**
 * A page of information (help section, OTP answer, …); its callers read the raw body.
 */
public class BookingHistoryResponse extends FeedCommonResponse {
}
