package product.clicklabs.jugnoo.driver;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;
import androidx.core.util.Pair;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import product.clicklabs.jugnoo.driver.datastructure.CurrentPathItem;
import product.clicklabs.jugnoo.driver.utils.MapUtils;

/**
 * Singleton over the driver's SQLite file: the driver's last locations, the location service's
 * run flag and GPS state, the metering state, a log, the ignored-request (timeout) entries and the
 * current ride's path items.
 */
public class Database2 {

	private static final String DATABASE_NAME = "driver_database";
	private static final int DATABASE_VERSION = 1;

	private static final String TABLE_DRIVER_LOCATIONS = "table_driver_locations";
	private static final String TABLE_SERVICE_STATE = "table_service_state";
	private static final String TABLE_LOG = "table_log";
	private static final String TABLE_TIMEOUT_ENTRIES = "table_timeout_entries";
	private static final String TABLE_CURRENT_PATH = "table_current_path";

	private static final String NO = "no", OFF = "off";

	private static Database2 instance;

	private final SQLiteDatabase database;

	private Database2(Context context) {
		database = new DbHelper(context.getApplicationContext()).getWritableDatabase();
	}

	public static synchronized Database2 getInstance(Context context) {
		if (instance == null || !instance.database.isOpen()) {
			instance = new Database2(context);
		}
		return instance;
	}

	private static class DbHelper extends SQLiteOpenHelper {

		DbHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase database) {
			database.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_DRIVER_LOCATIONS
					+ " (latitude REAL, longitude REAL, accuracy REAL, bearing REAL, location_time INTEGER, sent_time INTEGER)");
			database.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_SERVICE_STATE
					+ " (service_run TEXT, gps_state INTEGER, metering_state TEXT)");
			database.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_LOG
					+ " (id INTEGER PRIMARY KEY AUTOINCREMENT, log_time INTEGER, message TEXT)");
			database.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_TIMEOUT_ENTRIES
					+ " (id INTEGER PRIMARY KEY AUTOINCREMENT, timeout_time INTEGER, factor INTEGER)");
			database.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_CURRENT_PATH
					+ " (id INTEGER PRIMARY KEY AUTOINCREMENT, parent_id INTEGER, slat REAL, slng REAL, dlat REAL, dlng REAL,"
					+ " section_incomplete INTEGER, google_path INTEGER, acknowledged INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
			onCreate(database);
		}
	}

	public void close() {
		database.close();
	}

	// ---- driver locations ----

	/**
	 * Keeps the location as the one row of the table; a null location is not stored.
	 */
	public void saveDriverLocation(Context context, Location location) {
		if (location == null) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put("latitude", location.getLatitude());
		values.put("longitude", location.getLongitude());
		values.put("accuracy", location.getAccuracy());
		values.put("bearing", location.getBearing());
		values.put("location_time", location.getTime() > 0 ? location.getTime() : System.currentTimeMillis());
		values.put("sent_time", getLastLocationTime());
		database.delete(TABLE_DRIVER_LOCATIONS, null, null);
		database.insert(TABLE_DRIVER_LOCATIONS, null, values);
	}

	/**
	 * The stored location, or null when none has been saved.
	 */
	public Location getDriverCurrentLocation() {
		Cursor cursor = database.query(TABLE_DRIVER_LOCATIONS, null, null, null, null, null, null);
		try {
			if (cursor.moveToFirst()) {
				Location location = new Location("database");
				location.setLatitude(cursor.getDouble(cursor.getColumnIndexOrThrow("latitude")));
				location.setLongitude(cursor.getDouble(cursor.getColumnIndexOrThrow("longitude")));
				location.setAccuracy(cursor.getFloat(cursor.getColumnIndexOrThrow("accuracy")));
				location.setBearing(cursor.getFloat(cursor.getColumnIndexOrThrow("bearing")));
				location.setTime(cursor.getLong(cursor.getColumnIndexOrThrow("location_time")));
				return location;
			}
			return null;
		} finally {
			cursor.close();
		}
	}

	/**
	 * When a location last reached the server (ms), 0 when never.
	 */
	public long getLastLocationTime() {
		Cursor cursor = database.query(TABLE_DRIVER_LOCATIONS, new String[]{"sent_time"}, null, null, null, null, null);
		try {
			return cursor.moveToFirst() ? cursor.getLong(0) : 0L;
		} finally {
			cursor.close();
		}
	}

	public void updateLastLocationTime(long sentTime) {
		ContentValues values = new ContentValues();
		values.put("sent_time", sentTime);
		database.update(TABLE_DRIVER_LOCATIONS, values, null, null);
	}

	/**
	 * Marks the stored location as sent now, so the location service starts its count afresh.
	 */
	public void updateDriverLastLocationTime() {
		updateLastLocationTime(System.currentTimeMillis());
	}

	// ---- service state ----

	private Cursor queryServiceState(String column) {
		return database.query(TABLE_SERVICE_STATE, new String[]{column}, null, null, null, null, null);
	}

	private void updateServiceState(ContentValues values) {
		if (database.update(TABLE_SERVICE_STATE, values, null, null) == 0) {
			database.insert(TABLE_SERVICE_STATE, null, values);
		}
	}

	/**
	 * "yes" while the driver's location service should run, else "no".
	 */
	public String getDriverServiceRun() {
		Cursor cursor = queryServiceState("service_run");
		try {
			return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getString(0) : NO;
		} finally {
			cursor.close();
		}
	}

	public void updateDriverServiceRun(String serviceRun) {
		ContentValues values = new ContentValues();
		values.put("service_run", serviceRun);
		updateServiceState(values);
	}

	/**
	 * The stored GpsState ordinal, 0 when none.
	 */
	public int getDriverGpsState() {
		Cursor cursor = queryServiceState("gps_state");
		try {
			return cursor.moveToFirst() ? cursor.getInt(0) : 0;
		} finally {
			cursor.close();
		}
	}

	public void updateDriverGpsState(int gpsState) {
		ContentValues values = new ContentValues();
		values.put("gps_state", gpsState);
		updateServiceState(values);
	}

	/**
	 * "on" while a ride is being metered, else "off".
	 */
	public String getMetringState() {
		Cursor cursor = queryServiceState("metering_state");
		try {
			return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getString(0) : OFF;
		} finally {
			cursor.close();
		}
	}

	public void updateMetringState(String meteringState) {
		ContentValues values = new ContentValues();
		values.put("metering_state", meteringState);
		updateServiceState(values);
	}

	// ---- log ----

	public void addLog(String message) {
		ContentValues values = new ContentValues();
		values.put("log_time", System.currentTimeMillis());
		values.put("message", message);
		database.insert(TABLE_LOG, null, values);
	}

	// ---- timeout entries ----

	public void insertTimeoutEntry(String timeoutTime, int factor) {
		ContentValues values = new ContentValues();
		values.put("timeout_time", Long.parseLong(timeoutTime));
		values.put("factor", factor);
		database.insert(TABLE_TIMEOUT_ENTRIES, null, values);
	}

	/**
	 * The ignored requests since the given time (ms), each counted with its factor.
	 */
	public int getTimeoutCountSince(String startingTime) {
		Cursor cursor = database.rawQuery("SELECT SUM(factor) FROM " + TABLE_TIMEOUT_ENTRIES + " WHERE timeout_time >= ?",
				new String[]{startingTime});
		try {
			return cursor.moveToFirst() ? cursor.getInt(0) : 0;
		} finally {
			cursor.close();
		}
	}

	public void deleteAllTimeoutEntries() {
		database.delete(TABLE_TIMEOUT_ENTRIES, null, null);
	}

	// ---- current path ----

	/**
	 * Inserts a path item; parentId -1 marks a top-level item, whose route segments are stored
	 * with its id as parent. Returns the new id, -1 when the insert failed.
	 */
	public long insertCurrentPathItem(long parentId, double sLat, double sLng, double dLat, double dLng,
									  int sectionIncomplete, int googlePath) {
		ContentValues values = new ContentValues();
		values.put("parent_id", parentId);
		values.put("slat", sLat);
		values.put("slng", sLng);
		values.put("dlat", dLat);
		values.put("dlng", dLng);
		values.put("section_incomplete", sectionIncomplete);
		values.put("google_path", googlePath);
		values.put("acknowledged", 0);
		return database.insert(TABLE_CURRENT_PATH, null, values);
	}

	/**
	 * Forgets the recorded path, so that a newly accepted ride records its own.
	 */
	public void deleteCurrentPathItems() {
		database.delete(TABLE_CURRENT_PATH, null, null);
	}

	/**
	 * Sets whether the item's section is still incomplete (1) or complete (0).
	 */
	public int updateCurrentPathItemStatus(long id, int sectionIncomplete) {
		ContentValues values = new ContentValues();
		values.put("section_incomplete", sectionIncomplete);
		return database.update(TABLE_CURRENT_PATH, values, "id = ?", new String[]{String.valueOf(id)});
	}

	public int updateCurrentPathItemAcknowledged(long id, int acknowledged) {
		ContentValues values = new ContentValues();
		values.put("acknowledged", acknowledged);
		return database.update(TABLE_CURRENT_PATH, values, "id = ?", new String[]{String.valueOf(id)});
	}

	private CurrentPathItem readPathItem(Cursor cursor) {
		return new CurrentPathItem(cursor.getLong(cursor.getColumnIndexOrThrow("id")),
				cursor.getLong(cursor.getColumnIndexOrThrow("parent_id")),
				new LatLng(cursor.getDouble(cursor.getColumnIndexOrThrow("slat")), cursor.getDouble(cursor.getColumnIndexOrThrow("slng"))),
				new LatLng(cursor.getDouble(cursor.getColumnIndexOrThrow("dlat")), cursor.getDouble(cursor.getColumnIndexOrThrow("dlng"))),
				cursor.getInt(cursor.getColumnIndexOrThrow("section_incomplete")),
				cursor.getInt(cursor.getColumnIndexOrThrow("google_path")),
				cursor.getInt(cursor.getColumnIndexOrThrow("acknowledged")));
	}

	/**
	 * The path items not yet acknowledged by the server, oldest first.
	 */
	public ArrayList<CurrentPathItem> getUnacknowledgedPathItems() {
		ArrayList<CurrentPathItem> items = new ArrayList<>();
		Cursor cursor = database.query(TABLE_CURRENT_PATH, null, "acknowledged = ?", new String[]{"0"}, null, null, "id");
		try {
			while (cursor.moveToNext()) {
				items.add(readPathItem(cursor));
			}
		} finally {
			cursor.close();
		}
		return items;
	}

	/**
	 * The recorded distance (metres, first) over the top-level path items, and the last of them
	 * (second); null when nothing is recorded.
	 */
	public Pair<Double, CurrentPathItem> getCurrentPathItemPair() {
		Cursor cursor = database.query(TABLE_CURRENT_PATH, null, "parent_id = ?", new String[]{"-1"}, null, null, "id");
		try {
			double distance = 0;
			CurrentPathItem last = null;
			while (cursor.moveToNext()) {
				last = readPathItem(cursor);
				distance += MapUtils.distance(last.sLatLng, last.dLatLng);
			}
			return last == null ? null : new Pair<>(distance, last);
		} finally {
			cursor.close();
		}
	}

}
