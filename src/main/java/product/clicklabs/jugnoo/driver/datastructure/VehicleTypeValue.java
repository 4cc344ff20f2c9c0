package product.clicklabs.jugnoo.driver.datastructure;

/**
 * The vehicle types, by the server's "vehicle_type" code.
 */
public enum VehicleTypeValue {
	AUTOS(1),
	BIKES(2),
	TAXI(3),
	MINI_TRUCK(4),
	E_RICK(5);

	public final Integer value;

	VehicleTypeValue(Integer value) {
		this.value = value;
	}
}
