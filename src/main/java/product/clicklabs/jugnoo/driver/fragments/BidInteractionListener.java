package product.clicklabs.jugnoo.driver.fragments;

import product.clicklabs.jugnoo.driver.datastructure.CustomerInfo;

/**
 * The host of a ride request page hears the driver's bid or rejection.
 */
public interface BidInteractionListener {

	void onBidAccepted(CustomerInfo customerInfo, String bidValue);

	void onBidRejected(CustomerInfo customerInfo);
}
