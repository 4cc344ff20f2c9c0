/*
 * Holds one saved address as a fixed value: its type, text and id strings plus its coordinates.
 * The constructor sets them once, and they are read only through getters, with nothing checking
 * them.
 */
package product.clicklabs.jugnoo.driver.datastructure;

/**
 * A saved address (home, work, …) of the driver.
 */
public class SearchResultNew {
	private String type;
	private String address;
	private String addressId;
	private double latitude;
	private double longitude;

	/**
	 * The constructor takes latitude before longitude. Both are plain doubles kept as given, with
	 * no range check.
	 */
	public SearchResultNew(String type, String address, String addressId, double latitude, double longitude) {
		this.type = type;
		this.address = address;
		this.addressId = addressId;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public String getType() {
		return type;
	}

	public String getAddress() {
		return address;
	}

	public String getAddressId() {
		return addressId;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
