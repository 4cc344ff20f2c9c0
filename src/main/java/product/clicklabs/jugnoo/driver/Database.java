/*
 * Keeps a list of at most 20 remembered email addresses in a single-column SQLite table, to offer
 * as suggestions. A single shared instance opens the database once. getInstance builds a new
 * instance when the old connection has been closed. Additions skip duplicates and remove one
 * existing row when the limit is reached. Reads return every stored address as an array, or null
 * when none are stored.
 */
package product.clicklabs.jugnoo.driver;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class Database {


    private SQLiteDatabase db;
    private DbHelper helper;
    private static Database instance;

    private Database(Context context) {
        super();
        helper = new DbHelper(context);
        db = helper.getWritableDatabase();
        // The CREATE statement uses IF NOT EXISTS, so running it on each construction leaves an
        // existing table and its rows intact.
        createEmailTable(db);
    }


    public static Database getInstance(Context context) {
        if (instance == null) {
            instance = new Database(context);
        } else if (!instance.db.isOpen()) {
            instance = null;
            instance = new Database(context);
        }
        return instance;
    }

    /**
     * Once this is called, the next getInstance call rebuilds the instance.
     */
    public void close() {
        db.close();
        helper.close();
        System.gc();
    }

    public String[] getEmailSuggestions(){
        final String[] columns = {DBConstants.COLUMN_EMAIL};
        Cursor cursor = db.query(DBConstants.TABLE_EMAIL, columns, null, null, null, null, null);
        // An empty table yields null rather than an empty array, so callers must check for null.
        if (cursor.getCount() > 0) {
            final int emailIndex = cursor.getColumnIndex(DBConstants.COLUMN_EMAIL);
            String text = "";
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                text = text + cursor.getString(emailIndex) + "\n";
                cursor.moveToNext();
            }
            // Rows are joined with newlines and then split. For example, rows a, b and c become
            // "a\nb\nc\n", and split drops the trailing empty string, giving [a, b, c].
            String[] emails = text.split("\n");

            cursor.close();

            return emails;
        } else {
            cursor.close();
            return null;
        }
    }

    public long addEmailSuggestion(String email) {
        String[] columns = {DBConstants.COLUMN_EMAIL};
        Cursor cursorEmail = db.query(DBConstants.TABLE_EMAIL, columns, DBConstants.COLUMN_EMAIL+"=?", new String[]{email}, null, null, null);
        if (cursorEmail.getCount() > 0) {
            cursorEmail.close();
            // A duplicate inserts nothing and returns 1 instead of a row id.
            return 1;
        } else {
            Cursor cursor = db.query(DBConstants.TABLE_EMAIL, columns, null, null, null, null, null);
            int count = cursor.getCount();
            final int emailIndex = cursor.getColumnIndex(DBConstants.COLUMN_EMAIL);

            // only 20 emails to be stored
            if (count >= 20) {
                // The query has no ORDER BY, so "first" is whatever row SQLite returns first.
                // Removing one row at 20 and then inserting keeps the count at 20.
                cursor.moveToFirst();
                removeEmailSuggestion(cursor.getString(emailIndex));
            }

            cursor.close();
            cursorEmail.close();

            ContentValues contentValues = new ContentValues();
            contentValues.put(DBConstants.COLUMN_EMAIL, email);
            // SQLiteDatabase.insert returns the new row id, or -1 if the insert fails.
            return db.insert(DBConstants.TABLE_EMAIL, null, contentValues);
        }
    }

    public void removeEmailSuggestion(String email) {
        db.delete(DBConstants.TABLE_EMAIL, DBConstants.COLUMN_EMAIL+"=?", new String[]{email});
    }


    //Helper class
    private static class DbHelper extends SQLiteOpenHelper {

        public DbHelper(final Context context) {
            super(context, DBConstants.DB_NAME, null, DBConstants.DB_VERSION);
        }

        @Override
        public void onCreate(final SQLiteDatabase database) {
            createTables(database);
        }

        @Override
        public void onUpgrade(final SQLiteDatabase db, int oldVersion, int newVersion) {
            // Upgrading just reruns the CREATE IF NOT EXISTS statement, so stored emails survive a
            // version change.
            onCreate(db);
        }
    }

    static void createTables(SQLiteDatabase db) {
        createEmailTable(db);
    }

    private static void createEmailTable(SQLiteDatabase database) {
        database.execSQL(DBConstants.CREATE_EMAIL_TABLE);
    }

    private static class DBConstants {
        //Column Names
        private static final String COLUMN_EMAIL = "email";

        private static final String TABLE_EMAIL = "table_email_suggestions";

        private static final String DB_NAME = "moto_database";
        /**
         * Raising this number makes SQLiteOpenHelper call onUpgrade on existing databases.
         */
        private static final int DB_VERSION = 2;

        private static final String CREATE_EMAIL_TABLE = " CREATE TABLE IF NOT EXISTS " + TABLE_EMAIL +
                " (" + COLUMN_EMAIL + " TEXT NOT NULL);";


    }
}
