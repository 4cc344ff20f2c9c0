/*
 * Holds one location update's start and end coordinates plus the distance between them, and treats
 * two pairs as equal by their coordinates alone.
 */
package obvalin.metering.datastructure;

import com.google.android.gms.maps.model.LatLng;

import obvalin.utility.Utils;

/**
 * This class is used to compute distance while metering. It contains
 * start LatLng and end LatLng of every location update.
 * 
 */
public class LatLngPair {

	private LatLng start;

	private LatLng end;

	/**
	 * Set by the caller and used only by toString in this class.
	 */
	private double distance;

	public LatLngPair(LatLng start, LatLng end, double distance) {
		this.start = start;
		this.end = end;
		this.distance = distance;
	}

	/**
	 * Pairs match when the start and end latitudes and longitudes all compare as zero through
	 * Utils.compareDoubles, and distance is ignored. A null or non-LatLngPair argument, or null
	 * coordinates, throw inside the try and yield false.
	 */
	@Override
	public boolean equals(Object o) {
		try {
			LatLngPair other = (LatLngPair) o;
			if (!(Utils.compareDoubles(other.start.latitude, start.latitude) == 0 && Utils
					.compareDoubles(other.start.longitude, start.longitude) == 0)) {
				return false;
			}

			if (Utils.compareDoubles(other.end.latitude, end.latitude) != 0) {
				return false;
			}

			if (Utils.compareDoubles(other.end.longitude, end.longitude) != 0) {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return start + " " + end + " " + distance;
	}
}
