/*
 * Keeps job notifications in the app_notifications table. The constructor opens a writable handle
 * into a static field shared by all instances. insertNotification writes one AppNotification,
 * getNotifications reads every row back into a list, and deleteAll empties the table. The reads
 * depend on the columns array order matching the indexes used in getNotifications.
 * getCreateTableSql provides the schema that DatabaseHelper creates.
 */
package obvalin.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import obvalin.model.AppNotification;

public class NotificationOperations {

    /**
     * The handle is static and shared by every instance, and each constructor replaces it with a
     * newly opened one and closes the one it replaces.
     */
    private static SQLiteDatabase database;
    /**
     * Order matters: getNotifications reads each column by its position in this array, so id is
     * index 0 and col_additional_fields is index 15.
     */
    private static String[] columns = new String[]{
            "id", "job_type", "col_start_time", "col_flag",
            "col_job_id", "col_start_address", "col_accept_button",
            "col_end_time", "col_end_address", "col_message",
            "col_cust_name", "col_d", "col_arrived_at",
            "col_is_available", "col_timer", "col_additional_fields"
    };
    /**
     * Kept so that insertNotification can pass it to getCreatedTimeStamp.
     */
    private Context context;

    public NotificationOperations(Context context) {
        // The old handle is closed only after the new one is open, so the static field never
        // points at a closed handle during the swap.
        SQLiteDatabase replaced = database;
        database = new DatabaseHelper(context).getWritableDatabase();
        if (replaced != null) {
            replaced.close();
        }
        this.context = context;
    }

    /*
     *  Get Notifications from database
     */
    public ArrayList<AppNotification> getNotifications() {
        // Queries all columns and all rows with no filter or ordering, so rows come back in
        // whatever order SQLite returns them.
        Cursor cursor = database.query("app_notifications", columns,
                null, null, null,
                null, null);
        ArrayList<AppNotification> notifications = new ArrayList<>();
        // On an empty table the cursor is already after the last row, so the loop body never runs
        // and an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            AppNotification appNotification = new AppNotification();
            // Integer columns are read with getInt and turned into strings for the model. A NULL
            // in one of these columns reads as 0 and becomes "0".
            appNotification.setJobType(String.valueOf(cursor.getInt(1)));
            appNotification.setStartTime(cursor.getString(2));
            appNotification.setFlag(String.valueOf(cursor.getInt(3)));
            appNotification.setJobId(cursor.getInt(4));
            appNotification.setStartAddress(cursor.getString(5));
            appNotification.setAcceptButton(String.valueOf(cursor.getInt(6)));
            appNotification.setEndTime(cursor.getString(7));
            appNotification.setEndAddress(cursor.getString(8));
            appNotification.setMessage(cursor.getString(9));
            appNotification.setCustomerName(cursor.getString(10));
            // col_d holds the created timestamp that insertNotification writes.
            appNotification.setCreatedTimeStamp(cursor.getString(11));
            appNotification.setArrivedTimeStamp(cursor.getString(12));
            appNotification.setIsAvailable(String.valueOf(cursor.getInt(13)));
            appNotification.setValidityTimer(String.valueOf(cursor.getInt(14)));
            appNotification.setAdditionalFields(cursor.getString(15));
            notifications.add(appNotification);
            cursor.moveToNext();
        }
        cursor.close();
        return notifications;
    }

    /**
     * Insert Notification
     */
    public long insertNotification(AppNotification appNotification) {
        ContentValues values = new ContentValues();
        // The job type is stored through the value field of the object that getJobType returns.
        values.put("job_type", appNotification.getJobType().value);
        values.put("col_start_time", appNotification.getStartTime());
        values.put("col_flag", appNotification.getFlag());
        values.put("col_job_id", appNotification.getJobId());
        values.put("col_start_address", appNotification.getStartAddress());
        values.put("col_accept_button", appNotification.getAcceptButton());
        values.put("col_end_time", appNotification.getEndTime());
        values.put("col_end_address", appNotification.getEndAddress());
        values.put("col_message", appNotification.getMessage());
        values.put("col_cust_name", appNotification.getCustomerName());
        values.put("col_d", appNotification.getCreatedTimeStamp(context));
        values.put("col_arrived_at", appNotification.getArrivedTimeStamp());
        // If getIsAvailable throws, the exception is printed and the column is left out, so the
        // row is still inserted with col_is_available NULL.
        try {
            values.put("col_is_available", appNotification.getIsAvailable());
        } catch (Exception e) {
            e.printStackTrace();
        }
        values.put("col_timer", appNotification.getValidityTimer());
        values.put("col_additional_fields", appNotification.getAdditionalFields());
        // Returns the new row id, or -1 if the insert fails.
        long id = database.insert("app_notifications", null, values);
        return id;
    }

    /*
     *  Helper function to get table creation query of app_notifications table
     */
    public static String getCreateTableSql() {
        return "CREATE TABLE app_notifications ("
                + "id INT AUTO_INCREMENT PRIMARY KEY, "
                + "job_type INT, "
                + "col_start_time TEXT, "
                + "col_flag INT, "
                + "col_job_id INT, "
                + "col_start_address TEXT, "
                + "col_accept_button INT, "
                + "col_end_time TEXT, "
                + "col_end_address TEXT, "
                + "col_message TEXT, "
                + "col_cust_name TEXT, "
                + "col_d TEXT, "
                + "col_arrived_at TEXT, "
                + "col_is_available TEXT, "
                + "col_timer INT, "
                + "col_additional_fields TEXT "
                + ")";
    }

    /*
     *  Delete data from app_notifications table
     */
    public void deleteAll() {
        // Removes every row but keeps the table.
        database.execSQL("DELETE FROM app_notifications");
    }

}
