package product.clicklabs.jugnoo.driver.utils;

import com.google.android.gms.maps.model.LatLng;

public class MapUtils {

	/**
	 * Straight-line distance in metres between two points (haversine).
	 */
	public static double distance(LatLng start, LatLng end) {
		double earthRadius = 6371000d;
		double dLat = Math.toRadians(end.latitude - start.latitude);
		double dLng = Math.toRadians(end.longitude - start.longitude);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(start.latitude)) * Math.cos(Math.toRadians(end.latitude))
				* Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return earthRadius * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}
