/*
 * Reads and writes rows of lat_lng_table through Room. The insert goes through an insertion
 * adapter, each delete through a shared compiled statement, and the single query through a pooled
 * RoomSQLiteQuery. Every write runs in its own transaction, which ends in a finally block, so a
 * throwing statement rolls back and its statement is still handed back for reuse. All methods
 * block the calling thread, and each first checks that no suspending transaction is open.
 */
package product.clicklabs.jugnoo.driver.room.dao;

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

import product.clicklabs.jugnoo.driver.room.model.AcceptLatLng;

/**
 * Room's implementation of CommonRoomDao over lat_lng_table.
 */
public final class CommonRoomDao_Impl implements CommonRoomDao {
  /**
   * The database that every statement compiles against and whose transactions wrap each write.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<AcceptLatLng> __insertionAdapterOfAcceptLatLng;

  /**
   * acquire hands out the cached compiled statement when it is free, otherwise a fresh one.
   * release gives it back, so the next call can reuse it.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByEngagement;

  private final SharedSQLiteStatement __preparedStmtOfDelete;

  private final SharedSQLiteStatement __preparedStmtOfDeleteOlderThan;

  public CommonRoomDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAcceptLatLng = new EntityInsertionAdapter<AcceptLatLng>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE overwrites any row whose acceptedTime key already exists. nullif turns
        // an acceptedTime of 0 into NULL, which makes SQLite choose a new AUTOINCREMENT key larger
        // than any key used before. For example, when keys up to 7 have been used, a point with
        // acceptedTime 0 is stored under 8.
        return "INSERT OR REPLACE INTO `lat_lng_table` (`engagementId`,`lat`,`lng`,`timeStamp`,`acceptedTime`) VALUES (?,?,?,?,nullif(?, 0))";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AcceptLatLng value) {
        // The binds follow the order of the column list in the query, and the fifth one feeds
        // nullif.
        stmt.bindLong(1, value.getEngagementId());
        stmt.bindDouble(2, value.getLat());
        stmt.bindDouble(3, value.getLng());
        stmt.bindLong(4, value.getTimeStamp());
        stmt.bindLong(5, value.getAcceptedTime());
      }
    };
    this.__preparedStmtOfDeleteByEngagement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Deletes the rows of every other engagement and keeps only the rows whose engagementId
        // equals the argument.
        final String _query = "DELETE FROM lat_lng_table WHERE engagementId != ?";
        return _query;
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Deletes only the given engagement's rows.
        final String _query = "DELETE FROM lat_lng_table WHERE engagementId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteOlderThan = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Strict comparison, so a row stamped exactly at the bound is kept.
        final String _query = "DELETE FROM lat_lng_table WHERE timeStamp < ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final AcceptLatLng acceptLatLng) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfAcceptLatLng.insert(acceptLatLng);
      // Reached only if the insert did not throw. Without this mark, endTransaction rolls the
      // insert back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByEngagement(final long engagementId) {
    __db.assertNotSuspendingTransaction();
    // The argument is bound before the transaction starts. The statement is released in finally
    // even when executing it throws, so it can be acquired again.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByEngagement.acquire();
    int _argIndex = 1;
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
  public void delete(final int engagementId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    int _argIndex = 1;
    // The int id is widened to a long for binding.
    _stmt.bindLong(_argIndex, engagementId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public void deleteOlderThan(final long timeStamp) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteOlderThan.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, timeStamp);
    __db.beginTransaction();
    try {
      // The count of deleted rows is discarded, and the caller gets nothing back.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteOlderThan.release(_stmt);
    }
  }

  @Override
  public List<AcceptLatLng> getLatLngsForEngagement(final long engagementId) {
    // Takes a pooled query with room for one argument. It goes back to the pool in finally.
    final String _sql = "SELECT * FROM lat_lng_table WHERE engagementId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, engagementId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Each column index is looked up once by name. A missing column throws rather than reading
      // the wrong data.
      final int _cursorIndexOfEngagementId = CursorUtil.getColumnIndexOrThrow(_cursor, "engagementId");
      final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
      final int _cursorIndexOfLng = CursorUtil.getColumnIndexOrThrow(_cursor, "lng");
      final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timeStamp");
      final int _cursorIndexOfAcceptedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "acceptedTime");
      // The list is sized to the row count, so an engagement with no points gives an empty list,
      // never null.
      final List<AcceptLatLng> _result = new ArrayList<AcceptLatLng>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final AcceptLatLng _item;
        final long _tmpEngagementId;
        _tmpEngagementId = _cursor.getLong(_cursorIndexOfEngagementId);
        final double _tmpLat;
        _tmpLat = _cursor.getDouble(_cursorIndexOfLat);
        final double _tmpLng;
        _tmpLng = _cursor.getDouble(_cursorIndexOfLng);
        final long _tmpTimeStamp;
        _tmpTimeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
        // The four-argument constructor leaves out acceptedTime, so it is read and set separately
        // below. The column is NOT NULL, so no null check is needed.
        _item = new AcceptLatLng(_tmpEngagementId,_tmpLat,_tmpLng,_tmpTimeStamp);
        final long _tmpAcceptedTime;
        _tmpAcceptedTime = _cursor.getLong(_cursorIndexOfAcceptedTime);
        _item.setAcceptedTime(_tmpAcceptedTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query goes back to the pool even when reading throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Empty because every column maps to a primitive type that needs no converter.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
