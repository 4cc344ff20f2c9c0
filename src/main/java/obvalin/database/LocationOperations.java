/*
 * Stores device location samples in the locations table. The constructor opens a writable database
 * through DatabaseHelper, and saveLocation maps one AppLocation onto the table's columns, inserts
 * the row and closes the handle. The handle is a static field, so every instance shares it, and
 * each new instance replaces it. DatabaseHelper runs the getCreateTableSql string when it creates
 * the database.
 */
package obvalin.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;

import obvalin.model.AppLocation;
import obvalin.utility.Log;

public class LocationOperations {

    private final String TAG = "LocationOperations";

    private static SQLiteDatabase database;
    private final DatabaseHelper databaseHelper;
    private static String[] columns = new String[]{
            "timestamp", "latitude", "longitude",
            "is_mock", "accuracy", "is_high_accuracy",
            "speed", "altitude", "is_internet_available",
            "battery_level"
    };

    public LocationOperations(Context context) {
        databaseHelper = new DatabaseHelper(context);
        database = databaseHelper.getWritableDatabase();
    }

    /**
     * Insert Location
     */
    public long saveLocation(AppLocation appLocation) {
        Log.logDebug(TAG, "Saving Location: " + new Gson().toJson(appLocation));
        ContentValues values = new ContentValues();
        values.put("timestamp", appLocation.getTimestamp());
        values.put("latitude", appLocation.getLatitude());
        values.put("longitude", appLocation.getLongitude());
        values.put("is_mock", appLocation.isMocked() ? 1 : 0);
        values.put("accuracy", appLocation.getAccuracy());
        values.put("is_high_accuracy", appLocation.isMoving() ? 1 : 0);
        values.put("speed", appLocation.getSpeed());
        values.put("altitude", appLocation.getAltitude());
        values.put("is_internet_available", appLocation.isBackground() ? 1 : 0);
        values.put("battery_level", appLocation.getBatteryLevel());
        // An earlier save or another instance may have closed the shared handle, so it is reopened
        // before the insert.
        if (!database.isOpen()) {
            database = databaseHelper.getWritableDatabase();
        }
        // insert returns the new row id, or -1 on failure. Because timestamp is the primary key, a
        // second location with the same timestamp fails rather than replacing the first.
        long id = database.insert("locations", null, values);
        Log.logDebug(TAG, "Location Inserted: " + id);
        // The shared handle is closed after a single insert and reopened by the next save.
        database.close();
        return id;
    }

    /*
     *  Helper function to get table creation query of locations table
     */
    public static String getCreateTableSql() {
        // Timestamp is the INT8 primary key, so there is at most one row per timestamp value. The
        // boolean columns hold the 0 or 1 that saveLocation writes.
        return "CREATE TABLE locations ("
                + "timestamp INT8 PRIMARY KEY, "
                + "latitude REAL, "
                + "longitude REAL, "
                + "is_mock INT,"
                + "accuracy REAL,"
                + "is_high_accuracy INT,"
                + "speed REAL,"
                + "altitude REAL,"
                + "is_internet_available INT,"
                + "battery_level INT"
                + ")";
    }

}
