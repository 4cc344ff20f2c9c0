/*
 * Opens, creates and checks the SQLite file behind CommonRoomDatabase for Room. createOpenHelper
 * supplies a delegate that creates the single table on first open and checks its shape on later
 * opens. The delegate also passes open, create and destructive-migration events on to the
 * registered callbacks. The DAO is built lazily once and shares this database object. The
 * invalidation tracker watches lat_lng_table so that observers learn of changes. At schema version
 * 1 there are no migrations or auto migrations.
 */
package product.clicklabs.jugnoo.driver.room.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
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

import product.clicklabs.jugnoo.driver.room.dao.CommonRoomDao;
import product.clicklabs.jugnoo.driver.room.dao.CommonRoomDao_Impl;

/**
 * Room's implementation of CommonRoomDatabase: the lat_lng_table of accept points at schema
 * version 1.
 */
public final class CommonRoomDatabase_Impl extends CommonRoomDatabase {
  /**
   * volatile, so a DAO published by one thread is seen fully built by others in the double-checked
   * lock below.
   */
  private volatile CommonRoomDao _commonRoomDao;

  @Override
  public void clearAllTables() {
    // Clearing does disk work, so a call from the main thread throws.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `lat_lng_table`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the delete commits, a full WAL checkpoint moves it into the main file. VACUUM then
      // shrinks the file, but it runs only outside a transaction, since SQLite rejects VACUUM
      // inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public CommonRoomDao getCommonRoomDao() {
    // Fast path without locking. The synchronized block checks again, so two threads racing here
    // still share one DAO.
    if (_commonRoomDao != null) {
      return _commonRoomDao;
    } else {
      synchronized(this) {
        if(_commonRoomDao == null) {
          _commonRoomDao = new CommonRoomDao_Impl(this);
        }
        return _commonRoomDao;
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // There are no FTS shadow tables and no views, so lat_lng_table is the only table tracked.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "lat_lng_table");
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // 1 is the schema version. The same identity hash is passed at the end both as the current
    // hash and as the legacy hash that Room checks against room_master_table on later opens.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // acceptedTime is the integer primary key with AUTOINCREMENT, so an insert that gives it
        // NULL gets a new key. Every other column is NOT NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `lat_lng_table` (`engagementId` INTEGER NOT NULL, `lat` REAL NOT NULL, `lng` REAL NOT NULL, `timeStamp` INTEGER NOT NULL, `acceptedTime` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        // room_master_table stores this schema's identity hash, which Room compares on later opens
        // to detect a changed schema.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'd0846faae2ca9e02f57f4667bda5f539')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Used when the file is rebuilt destructively. Callbacks are told after the table is
        // dropped.
        _db.execSQL("DROP TABLE IF EXISTS `lat_lng_table`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set and the tracker started before the callbacks run, so a callback that
        // queries or observes finds them ready.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes Room's FTS sync triggers before any migration runs.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Expected shape: five NOT NULL columns, with acceptedTime the only primary-key column
        // (position 1) and the others at 0. There are no foreign keys and no indices.
        final HashMap<String, TableInfo.Column> _columnsLatLngTable = new HashMap<String, TableInfo.Column>(5);
        _columnsLatLngTable.put("engagementId", new TableInfo.Column("engagementId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLatLngTable.put("lat", new TableInfo.Column("lat", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLatLngTable.put("lng", new TableInfo.Column("lng", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLatLngTable.put("timeStamp", new TableInfo.Column("timeStamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLatLngTable.put("acceptedTime", new TableInfo.Column("acceptedTime", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLatLngTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLatLngTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLatLngTable = new TableInfo("lat_lng_table", _columnsLatLngTable, _foreignKeysLatLngTable, _indicesLatLngTable);
        // Reads the table as it exists on disk. Any difference in a column's name, type,
        // nullability or key position fails validation.
        final TableInfo _existingLatLngTable = TableInfo.read(_db, "lat_lng_table");
        if (!_infoLatLngTable.equals(_existingLatLngTable)) {
          // The failure result carries both the expected and the found description, so the report
          // shows exactly what differs.
          return new RoomOpenHelper.ValidationResult(false, "lat_lng_table(product.clicklabs.jugnoo.driver.room.model.AcceptLatLng).\n"
                  + " Expected:\n" + _infoLatLngTable + "\n"
                  + " Found:\n" + _existingLatLngTable);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "d0846faae2ca9e02f57f4667bda5f539", "d0846faae2ca9e02f57f4667bda5f539");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory from the configuration creates the helper, so the file name and context come
    // from the database builder.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Maps the DAO to its converter list, which is empty.
    _typeConvertersMap.put(CommonRoomDao.class, CommonRoomDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // No auto-migration specs and no auto migrations, which fits a schema that is still at version
    // 1.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    final List<Migration> _autoMigrations = new java.util.ArrayList<Migration>();
    return _autoMigrations;
  }
}
