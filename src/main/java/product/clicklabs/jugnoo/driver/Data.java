package product.clicklabs.jugnoo.driver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import product.clicklabs.jugnoo.driver.datastructure.CancelOption;
import product.clicklabs.jugnoo.driver.datastructure.CustomerInfo;
import product.clicklabs.jugnoo.driver.datastructure.EngagementStatus;
import product.clicklabs.jugnoo.driver.datastructure.UserData;
import product.clicklabs.jugnoo.driver.dodo.datastructure.DeliveryReturnOption;

/**
 * The driver app's state while it runs: the signed-in driver, the app version, the cancel and
 * return options, the engagements (customer infos) and the earnings list.
 */
public class Data {

	public static UserData userData;

	public static int appVersion;

	public static ArrayList<CancelOption> cancelOptions = new ArrayList<>();

	public static ArrayList<DeliveryReturnOption> deliveryReturnOptions = new ArrayList<>();

	private static final ArrayList<CustomerInfo> customerInfos = new ArrayList<>();

	private static final ArrayList<Object> earningsList = new ArrayList<>();

	private static final EngagementState engagementState = new EngagementState();

	private static boolean captiveDriver;

	/**
	 * The engagement with this id, or null.
	 */
	public static CustomerInfo getCustomerInfo(String engagementId) {
		for (CustomerInfo customerInfo : customerInfos) {
			if (String.valueOf(customerInfo.getEngagementId()).equals(engagementId)) {
				return customerInfo;
			}
		}
		return null;
	}

	/**
	 * Drops an ended or cancelled engagement; when it was the current one, an accepted engagement
	 * that remains becomes current, as at sign-in.
	 */
	public static void removeCustomerInfo(CustomerInfo customerInfo) {
		customerInfos.remove(customerInfo);
		if (engagementState.getCurrentEngagement() == customerInfo) {
			engagementState.setCurrentEngagement(null);
			for (CustomerInfo accepted : getCustomerInfosByStatus(EngagementStatus.ACCEPTED.getOrdinal())) {
				engagementState.setCurrentEngagement(accepted);
			}
		}
	}

	/**
	 * The engagements in the given EngagementStatus (by its ordinal).
	 */
	public static Collection<CustomerInfo> getCustomerInfosByStatus(int status) {
		ArrayList<CustomerInfo> result = new ArrayList<>();
		for (CustomerInfo customerInfo : customerInfos) {
			if (customerInfo.getStatus() == status) {
				result.add(customerInfo);
			}
		}
		return result;
	}

	public static ArrayList<CustomerInfo> getCustomerInfos() {
		return customerInfos;
	}

	public static List<Object> getEarningsList() {
		return earningsList;
	}

	public static EngagementState getEngagementState() {
		return engagementState;
	}

	public static boolean isCaptiveDriver() {
		return captiveDriver;
	}

	public static void setCaptiveDriver(boolean captiveDriver) {
		Data.captiveDriver = captiveDriver;
	}

	/**
	 * The engagement the driver is working on, null when none.
	 */
	public static class EngagementState {
		private CustomerInfo currentEngagement;

		public CustomerInfo getCurrentEngagement() {
			return currentEngagement;
		}

		public void setCurrentEngagement(CustomerInfo currentEngagement) {
			this.currentEngagement = currentEngagement;
		}
	}
}
