/*
 * A Room row for one log message of an engagement. Room builds it through the two-argument
 * constructor and then fills id and creationDate through their setters.
 */
package product.clicklabs.jugnoo.driver.altmetering.model;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A line of the engagement's metering log, with its creation time (ms).
 */
@Entity(tableName = "log_item")
public class LogItem {
	private int engagementId;
	private String message;
	@PrimaryKey(autoGenerate = true)
	private int id;
	/**
	 * The wall clock sets this when the object is built. A row read back from the table has this
	 * default replaced by its stored value through setCreationDate.
	 */
	@ColumnInfo(name = "creation_date")
	private long creationDate = System.currentTimeMillis();

	public LogItem(int engagementId, String message) {
		this.engagementId = engagementId;
		this.message = message;
	}

	public int getEngagementId() {
		return engagementId;
	}

	public String getMessage() {
		return message;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public long getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(long creationDate) {
		this.creationDate = creationDate;
	}
}
