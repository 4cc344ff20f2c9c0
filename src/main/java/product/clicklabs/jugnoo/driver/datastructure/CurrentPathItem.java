/*
 * A mutable path record linked to a parent record by parentId, holding two LatLng endpoints and
 * three int markers. All fields are public and are first set by the constructor.
 */
package product.clicklabs.jugnoo.driver.datastructure;

import com.google.android.gms.maps.model.LatLng;

/**
 * One recorded piece of the ride's path, from sLatLng to dLatLng.
 */
public class CurrentPathItem {
	public long id;
	public long parentId;
	public LatLng sLatLng;
	public LatLng dLatLng;
	public int sectionIncomplete;
	public int googlePath;
	public int acknowledged;

	public CurrentPathItem(long id, long parentId, LatLng sLatLng, LatLng dLatLng, int sectionIncomplete,
						   int googlePath, int acknowledged) {
		this.id = id;
		this.parentId = parentId;
		this.sLatLng = sLatLng;
		this.dLatLng = dLatLng;
		this.sectionIncomplete = sectionIncomplete;
		this.googlePath = googlePath;
		this.acknowledged = acknowledged;
	}
}
