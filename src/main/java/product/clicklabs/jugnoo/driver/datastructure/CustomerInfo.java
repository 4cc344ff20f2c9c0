/*
 * Holds one engagement's ids, status code, fare estimate and bidding flag. Customer name, pickup
 * address, status and bid fields are filled later through setters. The delivery list starts empty
 * and is changed through its getter. getTotalDistance is the only derived value: it reads the
 * stored ride distance and scales it.
 */
package product.clicklabs.jugnoo.driver.datastructure;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import product.clicklabs.jugnoo.driver.dodo.datastructure.DeliveryInfo;

/**
 * One engagement (ride request or ride) of the driver with a customer.
 */
public class CustomerInfo {

	private int engagementId;
	private int userId;
	private int referenceId;
	private int status;
	private String currencyUnit;
	private double estimatedFare;
	private boolean bidding;
	private int bidPlaced;
	private double bidValue;
	/**
	 * Both start as empty strings, so callers get "" rather than null before setName or
	 * setPickupAddress runs.
	 */
	private String name = "", pickupAddress = "";
	private List<DeliveryInfo> deliveryInfos = new ArrayList<>();

	public CustomerInfo(int engagementId, int userId, int referenceId, int status, String currencyUnit,
						double estimatedFare, boolean bidding) {
		this.engagementId = engagementId;
		this.userId = userId;
		this.referenceId = referenceId;
		this.status = status;
		this.currencyUnit = currencyUnit;
		this.estimatedFare = estimatedFare;
		this.bidding = bidding;
	}

	public int getEngagementId() {
		return engagementId;
	}

	public int getUserId() {
		return userId;
	}

	public int getReferenceId() {
		return referenceId;
	}

	/** The EngagementStatus ordinal. */
	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getCurrencyUnit() {
		return currencyUnit;
	}

	public double getEstimatedFare() {
		return estimatedFare;
	}

	public boolean isBidding() {
		return bidding;
	}

	public void setBidPlaced(int bidPlaced) {
		this.bidPlaced = bidPlaced;
	}

	public void setBidValue(double bidValue) {
		this.bidValue = bidValue;
	}

	/**
	 * The distance travelled in the ride (CustomerRideDataGlobal, with the end ride's path
	 * correction), in the unit of UserData.getDistanceUnitFactor (metres for the backend).
	 */
	public double getTotalDistance(Context context, boolean usedInBackend) {
		// Multiplies the stored distance, parsed from its string form and "0" when absent, by the
		// unit factor. For example, 2500 with a factor of 0.001 gives 2.5, and 2500 with a factor
		// of 1 stays 2500.
		return CustomerRideDataGlobal.getDistance(context) * UserData.getDistanceUnitFactor(context, usedInBackend);
	}

	/** The customer's name. */
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPickupAddress() {
		return pickupAddress;
	}

	public void setPickupAddress(String pickupAddress) {
		this.pickupAddress = pickupAddress;
	}

	/**
	 * Returns the live list, not a copy, so callers add deliveries by changing it directly.
	 */
	public List<DeliveryInfo> getDeliveryInfos() {
		return deliveryInfos;
	}
}
