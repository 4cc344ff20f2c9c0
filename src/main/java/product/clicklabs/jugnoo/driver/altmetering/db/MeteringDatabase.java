package product.clicklabs.jugnoo.driver.altmetering.db;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import product.clicklabs.jugnoo.driver.altmetering.model.LastLocationTimestamp;
import product.clicklabs.jugnoo.driver.altmetering.model.LogItem;
import product.clicklabs.jugnoo.driver.altmetering.model.ScanningPointer;
import product.clicklabs.jugnoo.driver.altmetering.model.Segment;
import product.clicklabs.jugnoo.driver.altmetering.model.Waypoint;

/**
 * The metering tables of a ride: route segments, waypoints, scanning pointers, last location
 * times and log items, each keyed by the engagement. MeteringDatabase_Impl implements it.
 */
@Database(entities = {Segment.class, Waypoint.class, ScanningPointer.class, LastLocationTimestamp.class, LogItem.class},
		version = 5, exportSchema = false)
public abstract class MeteringDatabase extends RoomDatabase {

	public abstract MeteringDao getMeteringDao();
}
