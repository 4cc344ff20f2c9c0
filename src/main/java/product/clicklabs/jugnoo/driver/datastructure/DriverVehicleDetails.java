/*
 * A Gson model of one vehicle entry, filled by name from the JSON keys and exposed through getters
 * only. Keys absent from the JSON leave the strings null and vehicleId 0.
 */
package product.clicklabs.jugnoo.driver.datastructure;

import com.google.gson.annotations.SerializedName;

/**
 * One of the driver's vehicles with its approval status.
 */
public class DriverVehicleDetails {
	@SerializedName("vehicle_id")
	private int vehicleId;
	@SerializedName("vehicle_name")
	private String vehicleName;
	@SerializedName("vehicle_details")
	private String vehicleDetails;
	@SerializedName("vehicle_type")
	private String vehicleType;
	/**
	 * Kept as the raw server string; no value is checked or converted here.
	 */
	@SerializedName("status")
	private String status;
	@SerializedName("reject_reason")
	private String rejectReason;
	@SerializedName("image")
	private String image;

	public int getVehicleId() {
		return vehicleId;
	}

	public String getVehicleName() {
		return vehicleName;
	}

	public String getVehicleDetails() {
		return vehicleDetails;
	}

	public String getVehicleType() {
		return vehicleType;
	}

	public String getStatus() {
		return status;
	}

	public String getRejectReason() {
		return rejectReason;
	}

	public String getImage() {
		return image;
	}
}
