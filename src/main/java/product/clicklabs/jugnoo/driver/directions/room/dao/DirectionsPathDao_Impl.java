/*
 * Runs the SQLite statements behind DirectionsPathDao for cached routes. tb_path holds one row per
 * route, with engagement, pickup and drop coordinates, distance, time and timeStamp. tb_point
 * holds that route's coordinates, keyed by pathId. Each insert and delete runs in its own
 * transaction on the shared RoomDatabase. The two cascade methods wrap the interface's default
 * implementations in one outer transaction so that their several calls commit or roll back
 * together. Reads bind their arguments into a pooled RoomSQLiteQuery, map every cursor row into a
 * Path or Point, set its id afterwards, and close the cursor and release the query even when
 * mapping throws.
 */
package product.clicklabs.jugnoo.driver.directions.room.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import product.clicklabs.jugnoo.driver.directions.room.model.Path;
import product.clicklabs.jugnoo.driver.directions.room.model.Point;

/**
 * Room's implementation of DirectionsPathDao over the tb_path and tb_point tables that
 * DirectionsPathDatabase_Impl creates.
 */
public final class DirectionsPathDao_Impl implements DirectionsPathDao {
  /**
   * The database every statement and query here runs against. Its beginTransaction,
   * setTransactionSuccessful and endTransaction calls bracket each write.
   */
  private final RoomDatabase __db;

  /**
   * Writes a Path with INSERT OR REPLACE, built once and reused for every insertPath call.
   */
  private final EntityInsertionAdapter<Path> __insertionAdapterOfPath;

  /**
   * Writes Point rows with INSERT OR REPLACE, built once and reused for every insertPoints call.
   */
  private final EntityInsertionAdapter<Point> __insertionAdapterOfPoint;

  /**
   * A reusable statement that deletes tb_point rows by pathId. It is acquired per call and
   * released in finally.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeletePath;

  /**
   * A reusable statement that deletes tb_path rows for one engagement.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByEngagement;

  /**
   * A reusable statement that deletes tb_path rows older than a timestamp.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllBefore;

  /**
   * A reusable statement running the same tb_path delete by engagement, used by
   * deletePathsByEngagement.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeletePathsByEngagement;

  /**
   * A reusable statement running the same tb_path delete by age, used by deletePathsBefore.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeletePathsBefore;

  /**
   * Only builds the adapters and statements. No SQL runs against the database here.
   */
  public DirectionsPathDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPath = new EntityInsertionAdapter<Path>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) binds NULL in place of an id of 0, letting the table pick the id. A nonzero
        // id instead replaces the existing row with that id.
        return "INSERT OR REPLACE INTO `tb_path` (`engagementId`,`pLat`,`pLng`,`dLat`,`dLng`,`distance`,`time`,`timeStamp`,`id`) VALUES (?,?,?,?,?,?,?,?,nullif(?, 0))";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Path value) {
        // The bind indexes follow the column list in the query, with id last at index 9 to match
        // the nullif placeholder.
        stmt.bindLong(1, value.getEngagementId());
        stmt.bindDouble(2, value.getPLat());
        stmt.bindDouble(3, value.getPLng());
        stmt.bindDouble(4, value.getDLat());
        stmt.bindDouble(5, value.getDLng());
        stmt.bindDouble(6, value.getDistance());
        stmt.bindDouble(7, value.getTime());
        stmt.bindLong(8, value.getTimeStamp());
        stmt.bindLong(9, value.getId());
      }
    };
    this.__insertionAdapterOfPoint = new EntityInsertionAdapter<Point>(__db) {
      @Override
      public String createQuery() {
        // As for paths, an id of 0 becomes NULL so a new point row gets its own id.
        return "INSERT OR REPLACE INTO `tb_point` (`pathId`,`lat`,`lng`,`id`) VALUES (?,?,?,nullif(?, 0))";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Point value) {
        // The bind order is pathId, lat, lng, and then id as the fourth placeholder.
        stmt.bindLong(1, value.getPathId());
        stmt.bindDouble(2, value.getLat());
        stmt.bindDouble(3, value.getLng());
        stmt.bindLong(4, value.getId());
      }
    };
    this.__preparedStmtOfDeletePath = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Deletes only the points of the given path. The tb_path row itself is left in place.
        final String _query = "DELETE FROM tb_point WHERE pathId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByEngagement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Deletes only path rows. Their tb_point rows are not removed by this statement.
        final String _query = "DELETE FROM tb_path WHERE engagementId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllBefore = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The comparison is strict, so a path whose timeStamp equals the argument is kept.
        final String _query = "DELETE FROM tb_path WHERE timeStamp < ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeletePathsByEngagement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM tb_path WHERE engagementId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeletePathsBefore = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM tb_path WHERE timeStamp < ?";
        return _query;
      }
    };
  }

  @Override
  public void insertPath(final Path path) {
    __db.assertNotSuspendingTransaction();
    // If the insert throws, setTransactionSuccessful is skipped and endTransaction in finally
    // rolls the write back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfPath.insert(path);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertPoints(final List<Point> points) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list is written in one transaction, so either every point is stored or none is.
      // An empty list writes nothing.
      __insertionAdapterOfPoint.insert(points);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deletePath(final long pathId) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is bound per call and handed back in finally, so a failed delete does
    // not keep it checked out.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeletePath.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, pathId);
    __db.beginTransaction();
    try {
      // The number of deleted rows is returned by executeUpdateDelete but not used. Deleting zero
      // rows is not an error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeletePath.release(_stmt);
    }
  }

  @Override
  public void deleteByEngagement(final long engagementId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByEngagement.acquire();
    int _argIndex = 1;
    // The engagement id is bound as a long into the single placeholder.
    _stmt.bindLong(_argIndex, engagementId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByEngagement.release(_stmt);
    }
  }

  @Override
  public void deleteAllBefore(final long timeStamp) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllBefore.acquire();
    int _argIndex = 1;
    // Rows with a timeStamp strictly below this value are removed. Passing 0 removes nothing
    // unless some stored timestamps are negative.
    _stmt.bindLong(_argIndex, timeStamp);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllBefore.release(_stmt);
    }
  }

  @Override
  public void deletePathsByEngagement(final long engagementId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeletePathsByEngagement.acquire();
    int _argIndex = 1;
    // Runs the same by-engagement delete on tb_path, with the same single-argument binding.
    _stmt.bindLong(_argIndex, engagementId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeletePathsByEngagement.release(_stmt);
    }
  }

  @Override
  public void deletePathsBefore(final long timeStamp) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeletePathsBefore.acquire();
    int _argIndex = 1;
    // Runs the same strictly-older delete on tb_path.
    _stmt.bindLong(_argIndex, timeStamp);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeletePathsBefore.release(_stmt);
    }
  }

  @Override
  public void deleteEngagementCascade(final long engagementId) {
    // The outer transaction makes every DAO call made by the default implementation part of one
    // unit. Those calls' own transactions nest inside it, and a throw rolls all of them back.
    __db.beginTransaction();
    try {
      DirectionsPathDao.super.deleteEngagementCascade(engagementId);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteBeforeCascade(final long timeStamp) {
    __db.beginTransaction();
    try {
      // Like deleteEngagementCascade, this puts the default implementation's steps under a single
      // transaction keyed on the timestamp.
      DirectionsPathDao.super.deleteBeforeCascade(timeStamp);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Path> findPathsNear(final long engagementId, final double pLat, final double pLng, final double dLat,
      final double dLng, final long timeStamp) {
    // A row matches when all four coordinates lie strictly within 0.0001 of the arguments. For
    // example, a stored pLat of 28.61230 matches a query of 28.61235 (a difference of 0.00005) but
    // not 28.61250 (a difference of 0.0002). Among matches, the row with the closest timeStamp
    // wins, and LIMIT 1 returns at most one.
    final String _sql = "SELECT * FROM tb_path WHERE engagementId = ? AND ( ABS(pLat - ?) < 0.0001 AND ABS(pLng - ?) < 0.0001 AND ABS(dLat - ?) < 0.0001 AND ABS(dLng - ?) < 0.0001 ) ORDER BY ABS(timeStamp - ?) ASC LIMIT 1";
    // The six placeholders are bound in order: engagementId, then pLat, pLng, dLat and dLng, then
    // the timestamp used for ordering.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 6);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, engagementId);
    _argIndex = 2;
    _statement.bindDouble(_argIndex, pLat);
    _argIndex = 3;
    _statement.bindDouble(_argIndex, pLng);
    _argIndex = 4;
    _statement.bindDouble(_argIndex, dLat);
    _argIndex = 5;
    _statement.bindDouble(_argIndex, dLng);
    _argIndex = 6;
    _statement.bindLong(_argIndex, timeStamp);
    __db.assertNotSuspendingTransaction();
    // The query runs without a cancellation signal, so the call blocks until the cursor is filled.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up by name once before the loop, and a missing column throws
      // here.
      final int _cursorIndexOfEngagementId = CursorUtil.getColumnIndexOrThrow(_cursor, "engagementId");
      final int _cursorIndexOfPLat = CursorUtil.getColumnIndexOrThrow(_cursor, "pLat");
      final int _cursorIndexOfPLng = CursorUtil.getColumnIndexOrThrow(_cursor, "pLng");
      final int _cursorIndexOfDLat = CursorUtil.getColumnIndexOrThrow(_cursor, "dLat");
      final int _cursorIndexOfDLng = CursorUtil.getColumnIndexOrThrow(_cursor, "dLng");
      final int _cursorIndexOfDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "distance");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timeStamp");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final List<Path> _result = new ArrayList<Path>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Path _item;
        final long _tmpEngagementId;
        _tmpEngagementId = _cursor.getLong(_cursorIndexOfEngagementId);
        final double _tmpPLat;
        _tmpPLat = _cursor.getDouble(_cursorIndexOfPLat);
        final double _tmpPLng;
        _tmpPLng = _cursor.getDouble(_cursorIndexOfPLng);
        final double _tmpDLat;
        _tmpDLat = _cursor.getDouble(_cursorIndexOfDLat);
        final double _tmpDLng;
        _tmpDLng = _cursor.getDouble(_cursorIndexOfDLng);
        final double _tmpDistance;
        _tmpDistance = _cursor.getDouble(_cursorIndexOfDistance);
        final double _tmpTime;
        _tmpTime = _cursor.getDouble(_cursorIndexOfTime);
        final long _tmpTimeStamp;
        _tmpTimeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
        // Path is built without its id, which is read and set separately just below.
        _item = new Path(_tmpEngagementId,_tmpPLat,_tmpPLng,_tmpDLat,_tmpDLng,_tmpDistance,_tmpTime,_tmpTimeStamp);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        _result.add(_item);
      }
      // When nothing matches the result is an empty list, never null, which is why callers test
      // isNotEmpty.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Point> findPoints(final long pathId) {
    // Ordering by id returns points in insertion order. Points inserted together from one list get
    // increasing ids, so the route's point order survives the round trip.
    final String _sql = "SELECT * FROM tb_point WHERE pathId = ? ORDER BY id ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, pathId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfPathId = CursorUtil.getColumnIndexOrThrow(_cursor, "pathId");
      final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
      final int _cursorIndexOfLng = CursorUtil.getColumnIndexOrThrow(_cursor, "lng");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      // The list is sized from the cursor count. An unknown pathId yields an empty list.
      final List<Point> _result = new ArrayList<Point>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Point _item;
        final long _tmpPathId;
        _tmpPathId = _cursor.getLong(_cursorIndexOfPathId);
        final double _tmpLat;
        _tmpLat = _cursor.getDouble(_cursorIndexOfLat);
        final double _tmpLng;
        _tmpLng = _cursor.getDouble(_cursorIndexOfLng);
        _item = new Point(_tmpPathId,_tmpLat,_tmpLng);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Path> findPathsByEngagement(final long engagementId) {
    // Returns every path of the engagement, in no particular order.
    final String _sql = "SELECT * FROM tb_path WHERE engagementId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, engagementId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfEngagementId = CursorUtil.getColumnIndexOrThrow(_cursor, "engagementId");
      final int _cursorIndexOfPLat = CursorUtil.getColumnIndexOrThrow(_cursor, "pLat");
      final int _cursorIndexOfPLng = CursorUtil.getColumnIndexOrThrow(_cursor, "pLng");
      final int _cursorIndexOfDLat = CursorUtil.getColumnIndexOrThrow(_cursor, "dLat");
      final int _cursorIndexOfDLng = CursorUtil.getColumnIndexOrThrow(_cursor, "dLng");
      final int _cursorIndexOfDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "distance");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timeStamp");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final List<Path> _result = new ArrayList<Path>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Path _item;
        final long _tmpEngagementId;
        _tmpEngagementId = _cursor.getLong(_cursorIndexOfEngagementId);
        final double _tmpPLat;
        _tmpPLat = _cursor.getDouble(_cursorIndexOfPLat);
        final double _tmpPLng;
        _tmpPLng = _cursor.getDouble(_cursorIndexOfPLng);
        final double _tmpDLat;
        _tmpDLat = _cursor.getDouble(_cursorIndexOfDLat);
        final double _tmpDLng;
        _tmpDLng = _cursor.getDouble(_cursorIndexOfDLng);
        final double _tmpDistance;
        _tmpDistance = _cursor.getDouble(_cursorIndexOfDistance);
        final double _tmpTime;
        _tmpTime = _cursor.getDouble(_cursorIndexOfTime);
        final long _tmpTimeStamp;
        _tmpTimeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
        _item = new Path(_tmpEngagementId,_tmpPLat,_tmpPLng,_tmpDLat,_tmpDLng,_tmpDistance,_tmpTime,_tmpTimeStamp);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Path> findPathsBefore(final long timeStamp) {
    // Uses the same strict comparison as the delete-before statements, so this returns exactly the
    // rows they would remove.
    final String _sql = "SELECT * FROM tb_path WHERE timeStamp < ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, timeStamp);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfEngagementId = CursorUtil.getColumnIndexOrThrow(_cursor, "engagementId");
      final int _cursorIndexOfPLat = CursorUtil.getColumnIndexOrThrow(_cursor, "pLat");
      final int _cursorIndexOfPLng = CursorUtil.getColumnIndexOrThrow(_cursor, "pLng");
      final int _cursorIndexOfDLat = CursorUtil.getColumnIndexOrThrow(_cursor, "dLat");
      final int _cursorIndexOfDLng = CursorUtil.getColumnIndexOrThrow(_cursor, "dLng");
      final int _cursorIndexOfDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "distance");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timeStamp");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final List<Path> _result = new ArrayList<Path>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Path _item;
        final long _tmpEngagementId;
        _tmpEngagementId = _cursor.getLong(_cursorIndexOfEngagementId);
        final double _tmpPLat;
        _tmpPLat = _cursor.getDouble(_cursorIndexOfPLat);
        final double _tmpPLng;
        _tmpPLng = _cursor.getDouble(_cursorIndexOfPLng);
        final double _tmpDLat;
        _tmpDLat = _cursor.getDouble(_cursorIndexOfDLat);
        final double _tmpDLng;
        _tmpDLng = _cursor.getDouble(_cursorIndexOfDLng);
        final double _tmpDistance;
        _tmpDistance = _cursor.getDouble(_cursorIndexOfDistance);
        final double _tmpTime;
        _tmpTime = _cursor.getDouble(_cursorIndexOfTime);
        final long _tmpTimeStamp;
        _tmpTimeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
        _item = new Path(_tmpEngagementId,_tmpPLat,_tmpPLng,_tmpDLat,_tmpDLng,_tmpDistance,_tmpTime,_tmpTimeStamp);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns an empty list because every stored column is a plain long or double, so no type
   * converters are needed.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
