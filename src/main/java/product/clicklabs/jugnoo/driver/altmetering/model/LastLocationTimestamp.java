/*
 * A Room table row that ties one timestamp to an engagement id. engagementId has no unique
 * constraint, so nothing here stops several rows for the same engagement.
 */
package product.clicklabs.jugnoo.driver.altmetering.model;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * When the engagement's metering last got a location (ms).
 */
@Entity(tableName = "last_location_timestamp")
public class LastLocationTimestamp {
	private int engagementId;
	private long timestamp;
	/**
	 * A new object holds 0 here. With autoGenerate, Room treats 0 as unset and assigns a row id on
	 * insert.
	 */
	@PrimaryKey(autoGenerate = true)
	private int id;

	public LastLocationTimestamp(int engagementId, long timestamp) {
		this.engagementId = engagementId;
		this.timestamp = timestamp;
	}

	public int getEngagementId() {
		return engagementId;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}
