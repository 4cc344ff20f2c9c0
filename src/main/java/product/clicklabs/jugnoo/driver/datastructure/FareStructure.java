package product.clicklabs.jugnoo.driver.datastructure;

/**
 * Per-km fare with a threshold distance (km) after which another per-km rate applies.
 */
public class FareStructure {
	public double fareThresholdDistance;
	public double farePerKm;
	public double farePerKmAfterThreshold;

	public FareStructure(double fareThresholdDistance, double farePerKm, double farePerKmAfterThreshold) {
		this.fareThresholdDistance = fareThresholdDistance;
		this.farePerKm = farePerKm;
		this.farePerKmAfterThreshold = farePerKmAfterThreshold;
	}
}
