/*
 * Room data access for the five metering tables: segment, scanning_pointer,
 * last_location_timestamp, waypoint and log_item. Each table has an insert that replaces a row
 * with the same primary key, a delete and a select keyed by engagementId, and a count over every
 * row in the table.
 */
package product.clicklabs.jugnoo.driver.altmetering.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

import product.clicklabs.jugnoo.driver.altmetering.model.LastLocationTimestamp;
import product.clicklabs.jugnoo.driver.altmetering.model.LogItem;
import product.clicklabs.jugnoo.driver.altmetering.model.ScanningPointer;
import product.clicklabs.jugnoo.driver.altmetering.model.Segment;
import product.clicklabs.jugnoo.driver.altmetering.model.Waypoint;

/**
 * Reads and writes the metering tables. MeteringDao_Impl implements it.
 */
@Dao
public interface MeteringDao {

	/**
	 * With REPLACE, inserting a row whose primary key already exists overwrites that row instead
	 * of failing; this holds for each insert here.
	 */
	@Insert(onConflict = OnConflictStrategy.REPLACE)
	void insertSegments(List<Segment> segments);

	@Insert(onConflict = OnConflictStrategy.REPLACE)
	void insertScanningPointer(ScanningPointer scanningPointer);

	@Insert(onConflict = OnConflictStrategy.REPLACE)
	void insertLastLocationTimestamp(LastLocationTimestamp lastLocationTimestamp);

	@Insert(onConflict = OnConflictStrategy.REPLACE)
	void insertWaypoint(Waypoint waypoint);

	@Insert(onConflict = OnConflictStrategy.REPLACE)
	void insertLogItem(LogItem logItem);

	/**
	 * Removes only the given engagement's rows and leaves other engagements untouched; the other
	 * deletes work the same way on their own tables.
	 */
	@Query("DELETE FROM segment WHERE engagementId = :engagementId")
	void deleteSegments(int engagementId);

	@Query("DELETE FROM scanning_pointer WHERE engagementId = :engagementId")
	void deleteScanningPointers(int engagementId);

	@Query("DELETE FROM last_location_timestamp WHERE engagementId = :engagementId")
	void deleteLastLocationTimestamps(int engagementId);

	@Query("DELETE FROM waypoint WHERE engagementId = :engagementId")
	void deleteWaypoints(int engagementId);

	@Query("DELETE FROM log_item WHERE engagementId = :engagementId")
	void deleteLogItems(int engagementId);

	/** The engagement's segments from the given position on. */
	@Query("SELECT * FROM segment WHERE engagementId = :engagementId AND position >= :position")
	List<Segment> getSegments(int engagementId, int position);

	/**
	 * Room returns an empty list when the engagement has no rows.
	 */
	@Query("SELECT * FROM scanning_pointer WHERE engagementId = :engagementId")
	List<ScanningPointer> getScanningPointers(int engagementId);

	@Query("SELECT * FROM last_location_timestamp WHERE engagementId = :engagementId")
	List<LastLocationTimestamp> getLastLocationTimestamps(int engagementId);

	@Query("SELECT * FROM waypoint WHERE engagementId = :engagementId")
	List<Waypoint> getWaypoints(int engagementId);

	@Query("SELECT * FROM log_item WHERE engagementId = :engagementId")
	List<LogItem> getLogItems(int engagementId);

	/**
	 * The counts cover the whole table, with every engagement included, not one ride.
	 */
	@Query("SELECT count(*) FROM segment")
	int countSegments();

	@Query("SELECT count(*) FROM scanning_pointer")
	int countScanningPointers();

	@Query("SELECT count(*) FROM last_location_timestamp")
	int countLastLocationTimestamps();

	@Query("SELECT count(*) FROM waypoint")
	int countWaypoints();

	@Query("SELECT count(*) FROM log_item")
	int countLogItems();
}
