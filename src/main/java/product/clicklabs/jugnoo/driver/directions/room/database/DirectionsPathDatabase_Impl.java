/*
 * Implements the Room database for two tables, tb_point and tb_path, at schema version 1. The open
 * helper built in createOpenHelper creates the tables on first use, drops them on destructive
 * migration, and on each open checks the existing columns against the expected ones. It also hands
 * the opened database to the invalidation tracker before any registered callbacks run. The
 * invalidation tracker watches both tables so that observers are told when either changes. The
 * single DAO instance is created lazily and shared across threads, and clearAllTables empties both
 * tables in one transaction before compacting the file.
 */
package product.clicklabs.jugnoo.driver.directions.room.database;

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

import product.clicklabs.jugnoo.driver.directions.room.dao.DirectionsPathDao;
import product.clicklabs.jugnoo.driver.directions.room.dao.DirectionsPathDao_Impl;

public final class DirectionsPathDatabase_Impl extends DirectionsPathDatabase {
  /**
   * Volatile so that a thread reading this field outside the lock in getDirectionsPathDao sees a
   * fully constructed DAO, not a half-initialised one.
   */
  private volatile DirectionsPathDao _directionsPathDao;

  @Override
  public void clearAllTables() {
    // Room rejects this call on the main thread unless the database was built to allow main-thread
    // queries, because the deletes and VACUUM below block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes run in one transaction, so a failure in either leaves both tables untouched.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `tb_point`");
      _db.execSQL("DELETE FROM `tb_path`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint runs after the transaction has ended, so changes held in the write-ahead
      // log are first written into the main file. VACUUM cannot run inside a transaction, which is
      // why it is skipped when an outer transaction is still open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public DirectionsPathDao getDirectionsPathDao() {
    // Double-checked locking: the fast path skips the lock once the DAO exists, and the second
    // null check inside the lock stops two threads from each creating one.
    if (_directionsPathDao != null) {
      return _directionsPathDao;
    } else {
      synchronized(this) {
        if(_directionsPathDao == null) {
          _directionsPathDao = new DirectionsPathDao_Impl(this);
        }
        return _directionsPathDao;
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // No shadow tables or views exist, so both maps are empty and only the two real tables are
    // tracked.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "tb_point","tb_path");
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 1 passed to the delegate is the schema version. Changing the tables means changing this
    // number, the CREATE statements and the validation below together.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tb_point` (`pathId` INTEGER NOT NULL, `lat` REAL NOT NULL, `lng` REAL NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tb_path` (`engagementId` INTEGER NOT NULL, `pLat` REAL NOT NULL, `pLng` REAL NOT NULL, `dLat` REAL NOT NULL, `dLng` REAL NOT NULL, `distance` REAL NOT NULL, `time` REAL NOT NULL, `timeStamp` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        // Room keeps the schema identity hash in row 42 of this table and compares it on open with
        // the hash passed to RoomOpenHelper, so both strings must stay identical.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'e83c9c2f9c08255857f610a611c6b40e')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `tb_point`");
        _db.execSQL("DROP TABLE IF EXISTS `tb_path`");
        // Registered callbacks are told after the drop, so they can react to the loss of all
        // stored paths and points.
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
        // The database is stored and the invalidation tracker set up before user callbacks run, so
        // a callback that queries or observes tables finds them ready.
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
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
        // Removes any FTS sync triggers left after a migration; no FTS tables are declared in this
        // schema.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
            // Expected columns: each is NOT NULL, and id alone has primary-key position 1, while 0
            // marks a column outside the key. Any difference in name, type, nullability or key
            // position fails validation.
            HashMap<String, TableInfo.Column> _columnsTbPoint = new HashMap<String, TableInfo.Column>(4);
            _columnsTbPoint.put("pathId", new TableInfo.Column("pathId", "INTEGER", true, 0, null, 1));
            _columnsTbPoint.put("lat", new TableInfo.Column("lat", "REAL", true, 0, null, 1));
            _columnsTbPoint.put("lng", new TableInfo.Column("lng", "REAL", true, 0, null, 1));
            _columnsTbPoint.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
            HashSet<TableInfo.ForeignKey> _foreignKeysTbPoint = new HashSet<TableInfo.ForeignKey>(0);
            HashSet<TableInfo.Index> _indicesTbPoint = new HashSet<TableInfo.Index>(0);
            TableInfo _infoTbPoint = new TableInfo("tb_point", _columnsTbPoint, _foreignKeysTbPoint, _indicesTbPoint);
            TableInfo _existingTbPoint = TableInfo.read(_db, "tb_point");
            // On a mismatch the result carries both the expected and the found layouts.
            // RoomOpenHelper then refuses to open the database instead of running queries against
            // the wrong columns.
            if (! _infoTbPoint.equals(_existingTbPoint)) {
              return new RoomOpenHelper.ValidationResult(false, "tb_point(product.clicklabs.jugnoo.driver.directions.room.model.Point).\n"
                      + " Expected:\n" + _infoTbPoint + "\n"
                      + " Found:\n" + _existingTbPoint);
            }
            // tb_path holds nine columns in the same pattern: eight NOT NULL values and an
            // autoincrement id key.
            HashMap<String, TableInfo.Column> _columnsTbPath = new HashMap<String, TableInfo.Column>(9);
            _columnsTbPath.put("engagementId", new TableInfo.Column("engagementId", "INTEGER", true, 0, null, 1));
            _columnsTbPath.put("pLat", new TableInfo.Column("pLat", "REAL", true, 0, null, 1));
            _columnsTbPath.put("pLng", new TableInfo.Column("pLng", "REAL", true, 0, null, 1));
            _columnsTbPath.put("dLat", new TableInfo.Column("dLat", "REAL", true, 0, null, 1));
            _columnsTbPath.put("dLng", new TableInfo.Column("dLng", "REAL", true, 0, null, 1));
            _columnsTbPath.put("distance", new TableInfo.Column("distance", "REAL", true, 0, null, 1));
            _columnsTbPath.put("time", new TableInfo.Column("time", "REAL", true, 0, null, 1));
            _columnsTbPath.put("timeStamp", new TableInfo.Column("timeStamp", "INTEGER", true, 0, null, 1));
            _columnsTbPath.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
            HashSet<TableInfo.ForeignKey> _foreignKeysTbPath = new HashSet<TableInfo.ForeignKey>(0);
            HashSet<TableInfo.Index> _indicesTbPath = new HashSet<TableInfo.Index>(0);
            TableInfo _infoTbPath = new TableInfo("tb_path", _columnsTbPath, _foreignKeysTbPath, _indicesTbPath);
            TableInfo _existingTbPath = TableInfo.read(_db, "tb_path");
            if (! _infoTbPath.equals(_existingTbPath)) {
              return new RoomOpenHelper.ValidationResult(false, "tb_path(product.clicklabs.jugnoo.driver.directions.room.model.Path).\n"
                      + " Expected:\n" + _infoTbPath + "\n"
                      + " Found:\n" + _existingTbPath);
            }
            // Only reached when both tables match exactly; no foreign keys or indices are expected
            // in either table.
            return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "e83c9c2f9c08255857f610a611c6b40e", "5237f4eed91efa24255142d27fca2628");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The concrete SQLite helper comes from the factory in the builder's configuration, with this
    // schema callback attached.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // The DAO declares which type converters it needs, and Room checks that they were supplied
    // when the database was built.
    _typeConvertersMap.put(DirectionsPathDao.class, DirectionsPathDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    // No auto-migrations are declared, so an empty list is returned and
    // getRequiredAutoMigrationSpecs below needs no specs.
    return Arrays.asList();
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    return new HashSet<Class<? extends AutoMigrationSpec>>();
  }
}
