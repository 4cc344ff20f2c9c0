/*
 * Persists the state of a distance-metering session in a local SQLite database: a single-row total
 * distance, a single-row metering state string, and a table of recorded path segments. One shared
 * instance from getInstance owns the open database, and its constructor opens it through the
 * nested helper and makes sure all three tables exist. Segments are written by insertPathItem,
 * flagged later by the update methods, and read back by getCurrentPath. getCurrentPath keeps only
 * unacknowledged rows and lets readPathItems order them so that each Google-path segment is
 * followed by its child rows. trimCurrentPath empties the segment table once it grows large or
 * yields nothing readable.
 */
package obvalin.metering;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import obvalin.metering.datastructure.CurrentPathItem;
import obvalin.utility.Log;

public class DatabaseMM
{
	/**
	 * The helper and the writable database it opened; every query and write below goes through
	 * database, and getInstance replaces the whole object once database is closed.
	 */
	private DbHelper dbHelper;
	private SQLiteDatabase database;

	private static DatabaseMM instance;

	/**
	 * Private so callers go through getInstance. Opening the writable database runs onCreate or
	 * onUpgrade when needed, and calling createTables again afterwards changes nothing because
	 * every statement uses IF NOT EXISTS.
	 */
	private DatabaseMM(Context context)
	{
		dbHelper = new DbHelper(context);
		database = dbHelper.getWritableDatabase();
		createTables(database);
	}

	private static class DbHelper extends SQLiteOpenHelper
	{
		private static final String DATABASE_NAME = "metermap_database";

		/**
		 * Raising this number makes the next open of the database call onUpgrade.
		 */
		private static final int DATABASE_VERSION = 2;

		DbHelper(Context context)
		{
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate (SQLiteDatabase database)
		{
			DatabaseMM.createTables(database);
		}

		/**
		 * An upgrade only adds tables that are missing; existing tables keep their columns and
		 * rows, so a changed column list in createTables does not reach a database that already
		 * has that table.
		 */
		@Override
		public void onUpgrade (SQLiteDatabase database, final int oldVersion, final int newVersion)
		{
			onCreate(database);
		}

	}

	/**
	 * Static so both the helper callbacks and trimCurrentPath can call it; it can run any number
	 * of times, since each table is created only when absent.
	 */
	static void createTables(SQLiteDatabase database){

		// The table containing the total distance
		database.execSQL(
			" CREATE TABLE IF NOT EXISTS table_total_distance" +
				" ("+
        " total_distance TEXT"+
				");"
		);

		// The table containing the metering state
		database.execSQL(
			" CREATE TABLE IF NOT EXISTS table_metering_state" +
				" ("+
				" metering_state TEXT"+
				");"
		);

		// The table containing the current path
		database.execSQL(
			" CREATE TABLE IF NOT EXISTS table_current_path" +
				" ("+
				" id INTEGER PRIMARY KEY AUTOINCREMENT"+
				", parent_id INTEGER"+
				", slat REAL"+
				", slng REAL"+
				", dlat REAL"+
				", dlng REAL"+
				", disp REAL"+
				", section_incomplete INTEGER"+
				", google_path INTEGER"+
				", acknowledged INTEGER"+
				", timestamp INT8"+
				", is_mock INTEGER"+
				", accuracy REAL"+
				", is_high_accuracy INTEGER"+
				", speed REAL"+
				", altitude REAL"+
				", is_internet_available INTEGER"+
				", battery_level INTEGER"+
				", bearing REAL"+
				");"
		);

	}

	public void trimCurrentPath(){
		try {
			// The table is kept only when getCurrentPath yields 1 to 799 items; otherwise it is
			// cleared. That includes the empty case, so a table whose rows are all acknowledged,
			// or whose first unacknowledged row has section_incomplete set, is also wiped.
			// Example: 850 items means cleared, 0 means cleared, 300 means kept.
			if(getCurrentPath().size() < 800 && !getCurrentPath().isEmpty()){
				return;
			}

			// Rows are deleted, then the table is dropped and rebuilt through createTables, so the
			// new table has the same schema as a fresh install.
			database.delete("table_current_path", null, null);
			database.execSQL("DROP TABLE table_current_path");
			createTables(database);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns unacknowledged segments in the order built by readPathItems, capped at 900 items, or
	 * an empty list when the query fails.
	 */
	public ArrayList<CurrentPathItem> getCurrentPath()
	{
		ArrayList<CurrentPathItem> currentPath = new ArrayList<>();
		try
		{
			//select from the database
			String[] columns = new String[]{"id", "parent_id", "slat", "slng",
				"dlat", "dlng", "disp", "section_incomplete",
				"google_path", "acknowledged", "timestamp", "is_mock",
				"accuracy", "is_high_accuracy", "speed", "altitude",
				"is_internet_available", "battery_level", "bearing"};
			String acknowledged = "acknowledged=0";

			// The acknowledged=0 filter drops rows marked by updateAcknowledged with any nonzero
			// value. No ORDER BY is passed to the query.
			Cursor cursor = database.query("table_current_path", columns, acknowledged, null, null, null, null);
			try {
				currentPath.addAll(readPathItems(cursor));

				// With more than 900 items, the cursor is read again from its first row and only
				// the first 900 items are kept.
				if(currentPath.size() > 900){
					currentPath.clear();
					currentPath.addAll(readPathItems(cursor).subList(0, 900));
				}
			} finally {
				cursor.close();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return currentPath;
	}

  /**
   * Reads the path items from the cursor, stopping at the first row that belongs to an incomplete section
   */
	private ArrayList<CurrentPathItem> readPathItems(Cursor cursorPath){
		// Builds the list in one outer pass. Rows with parent_id -1 are added where they stand. A
		// row with google_path 1 starts an inner scan from its own position to the end, which adds
		// every row whose parent_id equals its id before the outer pass moves on, so children
		// follow their parent. Example: rows id 1 (parent -1, google 1), 2 (parent 1) and 3
		// (parent -1) give [1, 2, 3], and row 2 is not added again by the outer pass because its
		// parent is not -1.
		int indexId, indexParentId, indexSlat, indexSlng, indexDlat, indexDlng, indexDisp, indexSectionIncomplete,
			indexGooglePath, indexAcknowledged, indexTimestamp, indexIsInternetAvailable, indexBatteryLevel, indexBearing,
			indexIsMock, indexAccuracy, indexIsHighAccuracy, indexSpeed, indexAltitude;
		ArrayList<CurrentPathItem> currentPathItems = new ArrayList<>();

		try {
			// On an empty cursor the column lookups and the loop are skipped, and an empty list is
			// returned.
			if (cursorPath.getCount() > 0) {
        indexId = cursorPath.getColumnIndex("id");
        indexParentId = cursorPath.getColumnIndex("parent_id");
        indexSlat = cursorPath.getColumnIndex("slat");
        indexSlng = cursorPath.getColumnIndex("slng");
        indexDlat = cursorPath.getColumnIndex("dlat");
        indexDlng = cursorPath.getColumnIndex("dlng");
        indexSectionIncomplete = cursorPath.getColumnIndex("section_incomplete");
        indexGooglePath = cursorPath.getColumnIndex("google_path");
        indexAcknowledged = cursorPath.getColumnIndex("acknowledged");
        indexDisp = cursorPath.getColumnIndex("disp");
        indexTimestamp = cursorPath.getColumnIndex("timestamp");
        indexIsMock = cursorPath.getColumnIndex("is_mock");
        indexAccuracy = cursorPath.getColumnIndex("accuracy");
        indexIsHighAccuracy = cursorPath.getColumnIndex("is_high_accuracy");
        indexSpeed = cursorPath.getColumnIndex("speed");
        indexAltitude = cursorPath.getColumnIndex("altitude");
        indexIsInternetAvailable = cursorPath.getColumnIndex("is_internet_available");
        indexBatteryLevel = cursorPath.getColumnIndex("battery_level");
        indexBearing = cursorPath.getColumnIndex("bearing");

        //loop through cursor to retrieve all settings
        for (cursorPath.moveToFirst(); !cursorPath.isAfterLast(); cursorPath.moveToNext()) {
          try {
            // path item belongs to a section which is marked incomplete, in the database
            if(cursorPath.getInt(indexSectionIncomplete) != 0) {
              return currentPathItems;
            }

            long pathItemId = cursorPath.getLong(indexId);
            long parentId = cursorPath.getLong(indexParentId);
            double slat = cursorPath.getDouble(indexSlat);
            double slng = cursorPath.getDouble(indexSlng);
            double dlat = cursorPath.getDouble(indexDlat);
            double dlng = cursorPath.getDouble(indexDlng);
            double disp = cursorPath.getDouble(indexDisp);
            int sectionIncomplete = cursorPath.getInt(indexSectionIncomplete);
            int googlePath = cursorPath.getInt(indexGooglePath);
            int acknowledged = cursorPath.getInt(indexAcknowledged);
            long timestamp = cursorPath.getLong(indexTimestamp);
            int isMock = cursorPath.getInt(indexIsMock);
            double accuracy = cursorPath.getDouble(indexAccuracy);
            int isHighAccuracy = cursorPath.getInt(indexIsHighAccuracy);
            int speed = cursorPath.getInt(indexSpeed);
            double altitude = cursorPath.getDouble(indexAltitude);
            int isInternetAvailable = cursorPath.getInt(indexIsInternetAvailable);
            int batteryLevel = cursorPath.getInt(indexBatteryLevel);
            float bearing = cursorPath.getFloat(indexBearing);

            CurrentPathItem currentPathItem = new CurrentPathItem(pathItemId, parentId, slat, slng, dlat, dlng, disp,
              sectionIncomplete, googlePath, acknowledged, timestamp, isMock, accuracy, isHighAccuracy, speed, altitude,
              isInternetAvailable, batteryLevel, bearing);
            // Only top-level rows are added here; a child row reaches the list only through the
            // inner scan of a parent with google_path 1.
            if (-1 == currentPathItem.parentId) {
              currentPathItems.add(currentPathItem);
            }

            // this part gets executed only for a google path
            if (1 != currentPathItem.googlePath) {
              continue;
            }

            // Kept so the inner scan can match children by parent_id while the outer row's
            // variables are overwritten.
            long item_id = currentPathItem.id;

            // save the current position since we'll have to move the cursor a bit
            int position = cursorPath.getPosition();

            // collect the following rows whose parent is the current item
            for (cursorPath.moveToPosition(position); !cursorPath.isAfterLast(); cursorPath.moveToNext()) {
              try {
                // The inner scan also stops at an incomplete section, but the children gathered
                // before it stay in the list.
                if(cursorPath.getInt(indexSectionIncomplete) != 0) {
                  break;
                }
                pathItemId = cursorPath.getLong(indexId);
                parentId = cursorPath.getLong(indexParentId);
                slat = cursorPath.getDouble(indexSlat);
                slng = cursorPath.getDouble(indexSlng);
                dlat = cursorPath.getDouble(indexDlat);
                dlng = cursorPath.getDouble(indexDlng);
                disp = cursorPath.getDouble(indexDisp);
                sectionIncomplete = cursorPath.getInt(indexSectionIncomplete);
                googlePath = cursorPath.getInt(indexGooglePath);
                acknowledged = cursorPath.getInt(indexAcknowledged);
                timestamp = cursorPath.getLong(indexTimestamp);
                isMock = cursorPath.getInt(indexIsMock);
                accuracy = cursorPath.getDouble(indexAccuracy);
                isHighAccuracy = cursorPath.getInt(indexIsHighAccuracy);
                speed = cursorPath.getInt(indexSpeed);
                altitude = cursorPath.getDouble(indexAltitude);
                isInternetAvailable = cursorPath.getInt(indexIsInternetAvailable);
                batteryLevel = cursorPath.getInt(indexBatteryLevel);
                bearing = cursorPath.getFloat(indexBearing);
                currentPathItem = new CurrentPathItem(pathItemId, parentId, slat, slng, dlat, dlng, disp,
                  sectionIncomplete, googlePath, acknowledged, timestamp, isMock, accuracy, isHighAccuracy, speed, altitude,
                  isInternetAvailable, batteryLevel, bearing);
                if (item_id == currentPathItem.parentId) {
                  currentPathItems.add(currentPathItem);
                }
              }
              catch (Exception e)
              {
                e.printStackTrace();
              }
            }

            // reset cursor position
            cursorPath.moveToPosition(position);
          }
          catch (Exception e)
          {
            // A row that fails to read is logged and skipped, and the outer loop goes on with the
            // next row.
            e.printStackTrace();
          }
        }
      }
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return currentPathItems;
	}

	/**
	 * Returns the stored state string, or "off" when the table has no row. Unlike the other
	 * readers, it has no catch, so a failing query reaches the caller.
	 */
	public String getMeteringState()
	{
		String meteringState = "off";
		String[] columns = new String[]{"metering_state"};

		Cursor cursor = database.query("table_metering_state", columns, null, null, null, null, null);
		try
		{
			if(cursor.getCount() > 0)
			{
				// Only the first row is read; updateMeteringState keeps this table at one row.
				cursor.moveToFirst();
				meteringState = cursor.getString(cursor.getColumnIndex("metering_state"));
			}
		}
		finally
		{
			cursor.close();
		}

		return meteringState;
	}

	/**
	 * The distance is stored as TEXT and parsed back here. The result is 0.0 when there is no row
	 * or when parsing fails.
	 */
	public double getTotalDistance()
  {
    double totalDistance = 0.0;
	  try
    {
      String[] columns = new String[]{"total_distance"};

      Cursor cursor = database.query("table_total_distance", columns, null, null, null, null, null);
      try
      {
        if(cursor.getCount() > 0)
        {
          cursor.moveToFirst();
          totalDistance = Double.parseDouble(cursor.getString(cursor.getColumnIndex("total_distance")));
        }
      }
      finally
      {
        cursor.close();
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    return totalDistance;
  }

	/**
	 * This method inserts path items into the database.
	 */
	public long insertPathItem(long parentId, double slat, double slng, double dlat, double dlng, double disp,
							   int sectionIncomplete, int googlePath,long timestamp, int isMock, double accuracy, int isHighAccuracy,
							   double speed, double altitude, int isInternetAvailable, int batteryLevel, float bearing){
		try {
			ContentValues values = new ContentValues();
			// Pass -1 for a top-level row. Any other value places the row under the row with that
			// id, and readPathItems returns it only when that parent has google_path 1.
			values.put("parent_id", parentId);
			values.put("slat", slat);
			values.put("slng", slng);
			values.put("dlat", dlat);
			values.put("dlng", dlng);
			values.put("disp", disp);
			values.put("section_incomplete", sectionIncomplete);
			values.put("google_path", googlePath);
			// Always 0, so a new row shows up in getCurrentPath until updateAcknowledged marks it.
			values.put("acknowledged", 0);
			values.put("timestamp", timestamp);
			values.put("is_mock", isMock);
			values.put("accuracy", accuracy);
			values.put("is_high_accuracy", isHighAccuracy);
			values.put("speed", speed);
			values.put("altitude", altitude);
			values.put("is_internet_available", isInternetAvailable);
			values.put("battery_level", batteryLevel);
			values.put("bearing", bearing);
			// Returns the new row id; insert gives -1 when it fails, and the catch below also
			// returns -1.
			return database.insert("table_current_path", null, values);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return -1L;
	}

	public int updateAcknowledged(ArrayList<Long> ids, int acknowledged){
		try
		{
			ContentValues values = new ContentValues();
			values.put("acknowledged", acknowledged);
			// The IN list is cut out of ArrayList.toString by dropping the brackets: [4, 7, 9]
			// gives "4, 7, 9" and the clause id in(4, 7, 9). Any nonzero value hides these rows
			// from getCurrentPath. Returns the number of rows changed, or 0 on exception.
			int rowsAffected = database.update("table_current_path", values, "id in(" + ids.toString().substring(1, ids.toString().length()-1)+")", null);
			Log.logDebug("rowsAffected", "="+rowsAffected);
			return rowsAffected;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return 0;
	}

	public int updateSectionIncomplete(long id, int sectionIncomplete){
		try
		{
			ContentValues values = new ContentValues();
			values.put("section_incomplete", sectionIncomplete);
			// A nonzero value makes readPathItems stop at this row, and zero lets reading go past
			// it. Because id is the primary key, the result is 0 or 1.
			return database.update("table_current_path", values, "id=" + id, null);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return 0;
	}

	public int updateSectionAndGooglePath(long id, int sectionIncomplete, int googlePath){
		try
		{
			ContentValues values = new ContentValues();
			values.put("section_incomplete", sectionIncomplete);
			values.put("google_path", googlePath);
			// Setting google_path to 1 makes this row collect its children in readPathItems; the
			// section flag acts as in updateSectionIncomplete.
			return database.update("table_current_path", values, "id=" + id, null);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return 0;
	}

	public int updateMeteringState(String state)
	{
		try
		{
			ContentValues values = new ContentValues();
			values.put("metering_state", state);
			// This works as update-or-insert. The update touches every row, and only an empty
			// table gets an insert, which keeps the table at one row. Returns 1 after an insert
			// and 0 on exception.
			int rowsUpdated = database.update("table_metering_state", values, null, null);
			if(0 == rowsUpdated){
				database.insert("table_metering_state", null, values);
				rowsUpdated = 1;
			}
			return rowsUpdated;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return 0;
	}

  /**
   * This method is to store the total distance to the database and has been ensured only latest record exists
   */
	public void saveTotalDistance(double totalDistance){
		try
		{
      // Deleting first leaves at most one row, which getTotalDistance reads.
      deleteTotalDistance();
			ContentValues values = new ContentValues();
			// The double goes into the TEXT column and is read back with Double.parseDouble in
			// getTotalDistance.
			values.put("total_distance", totalDistance);
			database.insert("table_total_distance", null, values);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

  /**
   * This method is to delete all the records from the table of total_distance
   */
  private int deleteTotalDistance(){
    try
    {
      // Returns the number of deleted rows, or 0 on exception.
      return database.delete("table_total_distance", null, null);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    return 0;
  }

	/**
	 * Creates the shared instance on the first call and replaces it once its database is closed.
	 * While the instance stays open, any later context argument is ignored.
	 */
	public static DatabaseMM getInstance(Context context)
	{
		if(null == instance)
		{
			instance = new DatabaseMM(context);
		}
		else if(!instance.database.isOpen())
		{
			instance = null;
			instance = new DatabaseMM(context);
		}
		return instance;
	}
}
