/*
 * A Room row that pairs an engagement with an int position. Neither value has a setter, so both
 * are fixed by the constructor. Room assigns the id on insert.
 */
package product.clicklabs.jugnoo.driver.altmetering.model;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * The segment position the engagement's metering has reached.
 */
@Entity(tableName = "scanning_pointer")
public class ScanningPointer {
	private int engagementId;
	private int position;
	@PrimaryKey(autoGenerate = true)
	private int id;

	public ScanningPointer(int engagementId, int position) {
		this.engagementId = engagementId;
		this.position = position;
	}

	public int getEngagementId() {
		return engagementId;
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
}
