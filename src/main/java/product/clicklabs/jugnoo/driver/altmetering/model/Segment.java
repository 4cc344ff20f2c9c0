/*
 * A Room row holding one route segment of an engagement as two coordinate pairs, sLat/sLng and
 * dLat/dLng, plus its position. The pairs and position are fixed at construction. The last
 * projected point is the only part changed later, through its setters.
 */
package product.clicklabs.jugnoo.driver.altmetering.model;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One segment of the engagement's route, by position, with the last point projected onto it.
 */
@Entity(tableName = "segment")
public class Segment {
	private int engagementId;
	private double sLat;
	private double sLng;
	private double dLat;
	private double dLng;
	private int position;
	@PrimaryKey(autoGenerate = true)
	private int id;
	/**
	 * Stays 0.0 until first set, so a segment with no projected point yet reads as latitude 0,
	 * longitude 0. Latitude and longitude have separate setters, so a caller must update both to
	 * keep the pair consistent.
	 */
	private double lastProjectedLat;
	private double lastProjectedLng;

	public Segment(int engagementId, double sLat, double sLng, double dLat, double dLng, int position) {
		this.engagementId = engagementId;
		this.sLat = sLat;
		this.sLng = sLng;
		this.dLat = dLat;
		this.dLng = dLng;
		this.position = position;
	}

	public int getEngagementId() {
		return engagementId;
	}

	public double getSLat() {
		return sLat;
	}

	public double getSLng() {
		return sLng;
	}

	public double getDLat() {
		return dLat;
	}

	public double getDLng() {
		return dLng;
	}

	public int getPosition() {
		return position;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public double getLastProjectedLat() {
		return lastProjectedLat;
	}

	public void setLastProjectedLat(double lastProjectedLat) {
		this.lastProjectedLat = lastProjectedLat;
	}

	public double getLastProjectedLng() {
		return lastProjectedLng;
	}

	public void setLastProjectedLng(double lastProjectedLng) {
		this.lastProjectedLng = lastProjectedLng;
	}
}
