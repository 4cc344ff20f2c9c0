/*
 * Room table row holding one route point (latitude, longitude) of an engagement, tagged with that
 * engagement's id.
 */
package product.clicklabs.jugnoo.driver.altmetering.model;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A point the engagement's route must pass.
 */
@Entity(tableName = "waypoint")
public class Waypoint {
	private int engagementId;
	private double lat;
	private double lng;
	/**
	 * The constructor leaves this 0, so Room treats it as unset and generates the id on insert;
	 * setId lets Room fill it in.
	 */
	@PrimaryKey(autoGenerate = true)
	private int id;

	public Waypoint(int engagementId, double lat, double lng) {
		this.engagementId = engagementId;
		this.lat = lat;
		this.lng = lng;
	}

	public int getEngagementId() {
		return engagementId;
	}

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}
