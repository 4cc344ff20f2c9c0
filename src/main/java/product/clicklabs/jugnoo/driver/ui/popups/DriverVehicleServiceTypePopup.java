package product.clicklabs.jugnoo.driver.ui.popups;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import product.clicklabs.jugnoo.driver.ui.models.FeedCommonResponseKotlin;

/**
 * The service types (rides, deliveries, …) the driver's vehicle offers, and their update.
 */
public class DriverVehicleServiceTypePopup {

	/**
	 * One service type: the value being edited (current) and the one last saved (1 = offered).
	 */
	public static class VehicleServiceDetail {
		@SerializedName("value")
		@Expose
		private int currentValue;
		private transient int savedValue;

		public int getCurrentValue() {
			return currentValue;
		}

		public void setCurrentValue(int currentValue) {
			this.currentValue = currentValue;
		}

		public int getSavedValue() {
			return savedValue;
		}

		public void setSavedValue(int savedValue) {
			this.savedValue = savedValue;
		}
	}

	/**
	 * The request body of a service type update.
	 */
	public static class ServiceDetailModel {
	}

	public static class UpdateVehicleSetResponse extends FeedCommonResponseKotlin {
	}
}
