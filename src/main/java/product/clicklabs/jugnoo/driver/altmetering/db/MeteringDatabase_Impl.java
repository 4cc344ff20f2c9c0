/*
 * Backs the metering database with five tables keyed by engagementId (segment, waypoint,
 * scanning_pointer, last_location_timestamp, log_item) and hands out one shared MeteringDao.
 * createOpenHelper builds a RoomOpenHelper whose delegate creates, drops and validates those
 * tables and forwards lifecycle events to registered callbacks. The same five table names recur in
 * clearAllTables, createInvalidationTracker, createAllTables, dropAllTables and onValidateSchema,
 * so adding or renaming a table means changing each of them. getMeteringDao builds the DAO on
 * first use and caches it in a volatile field read by all threads.
 */
package product.clicklabs.jugnoo.driver.altmetering.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class MeteringDatabase_Impl extends MeteringDatabase {
    /**
     * Cached DAO instance; volatile so that the unsynchronized read in getMeteringDao sees a fully
     * constructed object once another thread has stored it.
     */
    private volatile MeteringDao _meteringDao;

    @Override
    public void clearAllTables() {
        // Throws unless main-thread queries were allowed, because the deletes and the VACUUM below
        // block on disk I/O.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // All five deletes share one transaction, so a failure part-way leaves every table as
            // it was rather than some tables emptied.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `segment`");
            _db.execSQL("DELETE FROM `waypoint`");
            _db.execSQL("DELETE FROM `scanning_pointer`");
            _db.execSQL("DELETE FROM `last_location_timestamp`");
            _db.execSQL("DELETE FROM `log_item`");
            super.setTransactionSuccessful();
        } finally {
            // endTransaction runs even after an exception; if setTransactionSuccessful was not
            // reached, the deletes are rolled back.
            super.endTransaction();
            // A full WAL checkpoint writes the deleted pages into the main database file before it
            // is compacted.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite cannot run VACUUM inside a transaction, so compaction is skipped when the
            // caller still holds an outer transaction on this connection.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    // Lazily creates the DAO with double-checked locking.
    @Override
    public MeteringDao getMeteringDao() {
        MeteringDao meteringDao;
        if (this._meteringDao != null) {
            return this._meteringDao;
        }
        synchronized (this) {
            if (this._meteringDao == null) {
                this._meteringDao = new MeteringDao_Impl(this);
            }
            // The instance is copied to a local under the lock and returned from there, so the
            // volatile field is not read a second time.
            meteringDao = this._meteringDao;
        }
        return meteringDao;
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // The two empty maps declare no shadow tables and no views; the listed tables are the ones
        // whose writes notify invalidation observers.
        HashMap hashMap = new HashMap(0);
        HashMap hashMap2 = new HashMap(0);
        return new InvalidationTracker(this, hashMap, hashMap2, "segment", "waypoint", "scanning_pointer", "last_location_timestamp", "log_item");
    }

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The 5 is the schema version stored in the database file; a file at any other version
        // must be migrated or, where destructive fallback is allowed, rebuilt through
        // dropAllTables and createAllTables.
        RoomOpenHelper openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(5) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // Every id is an AUTOINCREMENT primary key, so ids of deleted rows are not reused;
                // every other column is NOT NULL, and onValidateSchema expects exactly this
                // layout.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `segment` (`engagementId` INTEGER NOT NULL, `sLat` REAL NOT NULL, `sLng` REAL NOT NULL, `dLat` REAL NOT NULL, `dLng` REAL NOT NULL, `position` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `lastProjectedLat` REAL NOT NULL, `lastProjectedLng` REAL NOT NULL)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `waypoint` (`engagementId` INTEGER NOT NULL, `lat` REAL NOT NULL, `lng` REAL NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `scanning_pointer` (`engagementId` INTEGER NOT NULL, `position` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `last_location_timestamp` (`engagementId` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `log_item` (`engagementId` INTEGER NOT NULL, `message` TEXT NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `creation_date` INTEGER NOT NULL)");
                // room_master_table holds a single row with id 42 that stores the schema's
                // identity hash; on later opens RoomOpenHelper compares it with the first hash
                // passed to its constructor below and stops the open with an error when they
                // differ.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '1e6ee5da1e5a744b90608957c97b2ece')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                // Used for destructive migration: the five tables are dropped and createAllTables
                // then rebuilds them empty, so all stored metering data is lost.
                db.execSQL("DROP TABLE IF EXISTS `segment`");
                db.execSQL("DROP TABLE IF EXISTS `waypoint`");
                db.execSQL("DROP TABLE IF EXISTS `scanning_pointer`");
                db.execSQL("DROP TABLE IF EXISTS `last_location_timestamp`");
                db.execSQL("DROP TABLE IF EXISTS `log_item`");
                // Callbacks are notified only after the drops, so an onDestructiveMigration
                // handler sees the tables already gone.
                if (MeteringDatabase_Impl.this.mCallbacks != null) {
                    int size = MeteringDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.Callback) MeteringDatabase_Impl.this.mCallbacks.get(i)).onDestructiveMigration(db);
                    }
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase _db) {
                // Runs once, when the database file is first created and after createAllTables; it
                // only forwards the event to registered callbacks.
                if (MeteringDatabase_Impl.this.mCallbacks != null) {
                    int size = MeteringDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.Callback) MeteringDatabase_Impl.this.mCallbacks.get(i)).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // mDatabase is assigned and the invalidation tracker is set up on this connection
                // before user callbacks run, so a callback that queries or observes tables finds
                // both ready.
                MeteringDatabase_Impl.this.mDatabase = _db;
                MeteringDatabase_Impl.this.internalInitInvalidationTracker(_db);
                if (MeteringDatabase_Impl.this.mCallbacks != null) {
                    int size = MeteringDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.Callback) MeteringDatabase_Impl.this.mCallbacks.get(i)).onOpen(_db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase db) {
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase db) {
                // After a migration any FTS sync triggers are dropped; this schema declares no FTS
                // tables.
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                // Each Column records name, SQL type, NOT NULL, primary-key position (1 for id, 0
                // otherwise), default value (none) and how it was created; the expected TableInfo
                // is then compared with what SQLite reports for the live table.
                HashMap hashMap = new HashMap(9);
                hashMap.put("engagementId", new TableInfo.Column("engagementId", "INTEGER", true, 0, null, 1));
                hashMap.put("sLat", new TableInfo.Column("sLat", "REAL", true, 0, null, 1));
                hashMap.put("sLng", new TableInfo.Column("sLng", "REAL", true, 0, null, 1));
                hashMap.put("dLat", new TableInfo.Column("dLat", "REAL", true, 0, null, 1));
                hashMap.put("dLng", new TableInfo.Column("dLng", "REAL", true, 0, null, 1));
                hashMap.put("position", new TableInfo.Column("position", "INTEGER", true, 0, null, 1));
                hashMap.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                hashMap.put("lastProjectedLat", new TableInfo.Column("lastProjectedLat", "REAL", true, 0, null, 1));
                hashMap.put("lastProjectedLng", new TableInfo.Column("lastProjectedLng", "REAL", true, 0, null, 1));
                // The two empty sets state that the table is expected to have no foreign keys and
                // no indices.
                HashSet hashSet = new HashSet(0);
                HashSet hashSet2 = new HashSet(0);
                TableInfo tableInfo = new TableInfo("segment", hashMap, hashSet, hashSet2);
                TableInfo foundInfo = TableInfo.read(db, "segment");
                // Validation stops at the first table that differs; the message names the table
                // and its entity class and prints the expected and found layouts, and
                // RoomOpenHelper turns a false result into an exception that aborts the open.
                if (!tableInfo.equals(foundInfo)) {
                    return new RoomOpenHelper.ValidationResult(false, "segment(product.clicklabs.jugnoo.driver.altmetering.model.Segment).\n Expected:\n" + tableInfo + "\n Found:\n" + foundInfo);
                }
                HashMap hashMap2 = new HashMap(4);
                hashMap2.put("engagementId", new TableInfo.Column("engagementId", "INTEGER", true, 0, null, 1));
                hashMap2.put("lat", new TableInfo.Column("lat", "REAL", true, 0, null, 1));
                hashMap2.put("lng", new TableInfo.Column("lng", "REAL", true, 0, null, 1));
                hashMap2.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                HashSet hashSet3 = new HashSet(0);
                HashSet hashSet4 = new HashSet(0);
                TableInfo tableInfo2 = new TableInfo("waypoint", hashMap2, hashSet3, hashSet4);
                TableInfo foundInfo2 = TableInfo.read(db, "waypoint");
                if (!tableInfo2.equals(foundInfo2)) {
                    return new RoomOpenHelper.ValidationResult(false, "waypoint(product.clicklabs.jugnoo.driver.altmetering.model.Waypoint).\n Expected:\n" + tableInfo2 + "\n Found:\n" + foundInfo2);
                }
                HashMap hashMap3 = new HashMap(3);
                hashMap3.put("engagementId", new TableInfo.Column("engagementId", "INTEGER", true, 0, null, 1));
                hashMap3.put("position", new TableInfo.Column("position", "INTEGER", true, 0, null, 1));
                hashMap3.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                HashSet hashSet5 = new HashSet(0);
                HashSet hashSet6 = new HashSet(0);
                TableInfo tableInfo3 = new TableInfo("scanning_pointer", hashMap3, hashSet5, hashSet6);
                TableInfo foundInfo3 = TableInfo.read(db, "scanning_pointer");
                if (!tableInfo3.equals(foundInfo3)) {
                    return new RoomOpenHelper.ValidationResult(false, "scanning_pointer(product.clicklabs.jugnoo.driver.altmetering.model.ScanningPointer).\n Expected:\n" + tableInfo3 + "\n Found:\n" + foundInfo3);
                }
                HashMap hashMap4 = new HashMap(3);
                hashMap4.put("engagementId", new TableInfo.Column("engagementId", "INTEGER", true, 0, null, 1));
                hashMap4.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, 1));
                hashMap4.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                HashSet hashSet7 = new HashSet(0);
                HashSet hashSet8 = new HashSet(0);
                TableInfo tableInfo4 = new TableInfo("last_location_timestamp", hashMap4, hashSet7, hashSet8);
                TableInfo foundInfo4 = TableInfo.read(db, "last_location_timestamp");
                if (!tableInfo4.equals(foundInfo4)) {
                    return new RoomOpenHelper.ValidationResult(false, "last_location_timestamp(product.clicklabs.jugnoo.driver.altmetering.model.LastLocationTimestamp).\n Expected:\n" + tableInfo4 + "\n Found:\n" + foundInfo4);
                }
                HashMap hashMap5 = new HashMap(4);
                hashMap5.put("engagementId", new TableInfo.Column("engagementId", "INTEGER", true, 0, null, 1));
                hashMap5.put("message", new TableInfo.Column("message", "TEXT", true, 0, null, 1));
                hashMap5.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                hashMap5.put("creation_date", new TableInfo.Column("creation_date", "INTEGER", true, 0, null, 1));
                HashSet hashSet9 = new HashSet(0);
                HashSet hashSet10 = new HashSet(0);
                TableInfo tableInfo5 = new TableInfo("log_item", hashMap5, hashSet9, hashSet10);
                TableInfo foundInfo5 = TableInfo.read(db, "log_item");
                if (!tableInfo5.equals(foundInfo5)) {
                    return new RoomOpenHelper.ValidationResult(false, "log_item(product.clicklabs.jugnoo.driver.altmetering.model.LogItem).\n Expected:\n" + tableInfo5 + "\n Found:\n" + foundInfo5);
                }
                // Reached only when all five tables match their expected layout.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "1e6ee5da1e5a744b90608957c97b2ece", "a24afe6f6293132f564c723fc77bed84");
        // The configured factory opens the file under the configured name with openHelper as its
        // callback, so create, upgrade and open events reach the delegate above.
        SupportSQLiteOpenHelper.Configuration.Builder builder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
        builder.name(configuration.name);
        builder.callback(openHelper);
        return configuration.sqliteOpenHelperFactory.create(builder.build());
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        // Maps the DAO class to the type converters it needs, so the database can check at build
        // time that they were supplied.
        HashMap map = new HashMap();
        map.put(MeteringDao.class, MeteringDao_Impl.getRequiredConverters());
        return map;
    }

    @Override
    public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        // No auto-migrations exist, so a version change relies on migrations supplied when the
        // database is built or on destructive fallback.
        return Arrays.asList(new Migration[0]);
    }

    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        // Empty because no auto-migration needs a spec.
        return new HashSet();
    }
}
