/*
 * Stores and reads per-engagement metering data in a Room database across five tables: segment,
 * scanning_pointer, last_location_timestamp, waypoint and log_item, with every row carrying an
 * engagementId. The constructor builds one insertion adapter per entity, whose INSERT OR REPLACE
 * maps a zero id to NULL, and one shared DELETE statement per table. The insert and delete methods
 * reuse these, each running in its own transaction. Reads take a pooled RoomSQLiteQuery, walk the
 * cursor by column name into entity objects, and close the cursor and release the query in
 * finally. The count methods count whole tables without filtering by engagement.
 */
package product.clicklabs.jugnoo.driver.altmetering.db;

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

import product.clicklabs.jugnoo.driver.altmetering.model.LastLocationTimestamp;
import product.clicklabs.jugnoo.driver.altmetering.model.LogItem;
import product.clicklabs.jugnoo.driver.altmetering.model.ScanningPointer;
import product.clicklabs.jugnoo.driver.altmetering.model.Segment;
import product.clicklabs.jugnoo.driver.altmetering.model.Waypoint;

public final class MeteringDao_Impl implements MeteringDao {
  /**
   * Database that every statement, transaction and query here runs against; it is set once in the
   * constructor.
   */
  private final RoomDatabase __db;

  /**
   * Each insertion adapter holds one INSERT statement and binds one entity per row, whether given
   * a single object or a whole list.
   */
  private final EntityInsertionAdapter<Segment> __insertionAdapterOfSegment;

  private final EntityInsertionAdapter<ScanningPointer> __insertionAdapterOfScanningPointer;

  private final EntityInsertionAdapter<LastLocationTimestamp> __insertionAdapterOfLastLocationTimestamp;

  private final EntityInsertionAdapter<Waypoint> __insertionAdapterOfWaypoint;

  private final EntityInsertionAdapter<LogItem> __insertionAdapterOfLogItem;

  private final SharedSQLiteStatement __preparedStmtOfUpdateProjection;

  /**
   * Shared statements are handed out by acquire and taken back by release. Each delete method
   * releases what it acquired, so the next call can reuse the same statement.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteSegments;

  private final SharedSQLiteStatement __preparedStmtOfDeleteScanningPointers;

  private final SharedSQLiteStatement __preparedStmtOfDeleteLastLocationTimestamps;

  private final SharedSQLiteStatement __preparedStmtOfDeleteWaypoints;

  private final SharedSQLiteStatement __preparedStmtOfDeleteLogItems;

  /**
   * Ties every adapter and statement to the same database passed in here.
   */
  public MeteringDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSegment = new EntityInsertionAdapter<Segment>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an unset id of 0 into NULL; for an INTEGER PRIMARY KEY column this
        // lets SQLite pick a new key. A nonzero id is written as given, and OR REPLACE first
        // removes any row it conflicts with.
        return "INSERT OR REPLACE INTO `segment` (`engagementId`,`sLat`,`sLng`,`dLat`,`dLng`,`position`,`id`,`lastProjectedLat`,`lastProjectedLng`) VALUES (?,?,?,?,?,?,nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Segment value) {
        // Bind indexes follow the column list in createQuery, so index 7 is the id. A Segment with
        // id 0 is added as a new row, while one with id 12 is written with 12; reordering either
        // the columns or the binds breaks the mapping.
        stmt.bindLong(1, value.getEngagementId());
        stmt.bindDouble(2, value.getSLat());
        stmt.bindDouble(3, value.getSLng());
        stmt.bindDouble(4, value.getDLat());
        stmt.bindDouble(5, value.getDLng());
        stmt.bindLong(6, value.getPosition());
        stmt.bindLong(7, value.getId());
        stmt.bindDouble(8, value.getLastProjectedLat());
        stmt.bindDouble(9, value.getLastProjectedLng());
      }
    };
    this.__insertionAdapterOfScanningPointer = new EntityInsertionAdapter<ScanningPointer>(__db) {
      @Override
      public String createQuery() {
        // Same zero-to-NULL rule for the id as the segment insert; besides the id, only
        // engagementId and position are stored.
        return "INSERT OR REPLACE INTO `scanning_pointer` (`engagementId`,`position`,`id`) VALUES (?,?,nullif(?, 0))";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ScanningPointer value) {
        stmt.bindLong(1, value.getEngagementId());
        stmt.bindLong(2, value.getPosition());
        stmt.bindLong(3, value.getId());
      }
    };
    this.__insertionAdapterOfLastLocationTimestamp = new EntityInsertionAdapter<LastLocationTimestamp>(__db) {
      @Override
      public String createQuery() {
        // The timestamp is bound as a long, and getLastLocationTimestamps reads it back with
        // getLong, keeping all 64 bits.
        return "INSERT OR REPLACE INTO `last_location_timestamp` (`engagementId`,`timestamp`,`id`) VALUES (?,?,nullif(?, 0))";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LastLocationTimestamp value) {
        stmt.bindLong(1, value.getEngagementId());
        stmt.bindLong(2, value.getTimestamp());
        stmt.bindLong(3, value.getId());
      }
    };
    this.__insertionAdapterOfWaypoint = new EntityInsertionAdapter<Waypoint>(__db) {
      @Override
      public String createQuery() {
        // Coordinates are bound as doubles and read back with getDouble in getWaypoints.
        return "INSERT OR REPLACE INTO `waypoint` (`engagementId`,`lat`,`lng`,`id`) VALUES (?,?,?,nullif(?, 0))";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Waypoint value) {
        stmt.bindLong(1, value.getEngagementId());
        stmt.bindDouble(2, value.getLat());
        stmt.bindDouble(3, value.getLng());
        stmt.bindLong(4, value.getId());
      }
    };
    this.__insertionAdapterOfLogItem = new EntityInsertionAdapter<LogItem>(__db) {
      @Override
      public String createQuery() {
        // The id sits third in this column list, so bind index 3 carries the id and index 4
        // carries creation_date.
        return "INSERT OR REPLACE INTO `log_item` (`engagementId`,`message`,`id`,`creation_date`) VALUES (?,?,nullif(?, 0),?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LogItem value) {
        stmt.bindLong(1, value.getEngagementId());
        // A null message is written as SQL NULL, and getLogItems turns NULL back into null.
        if (value.getMessage() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getMessage());
        }
        stmt.bindLong(3, value.getId());
        stmt.bindLong(4, value.getCreationDate());
      }
    };
    this.__preparedStmtOfUpdateProjection = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE segment SET lastProjectedLat = ?, lastProjectedLng = ? WHERE engagementId = ? AND position = ?";
        return _query;
      }
    };
    // Every delete statement takes one argument, the engagementId, and removes all rows of its
    // table for that engagement.
    this.__preparedStmtOfDeleteSegments = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM segment WHERE engagementId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteScanningPointers = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM scanning_pointer WHERE engagementId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteLastLocationTimestamps = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM last_location_timestamp WHERE engagementId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteWaypoints = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM waypoint WHERE engagementId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteLogItems = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM log_item WHERE engagementId = ?";
        return _query;
      }
    };
  }

  /**
   * Runs the whole list in one transaction. If any row throws, setTransactionSuccessful is skipped
   * and endTransaction rolls back, so for 5 segments either all are stored or none are.
   */
  @Override
  public void insertSegments(final List<Segment> segments) {
    // Room's check that this blocking call is not made from inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfSegment.insert(segments);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Single-row inserts follow the same pattern and commit only when insert returns normally.
   */
  @Override
  public void insertScanningPointer(final ScanningPointer scanningPointer) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfScanningPointer.insert(scanningPointer);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * A later timestamp for the same engagement and id 0 adds another row instead of updating one.
   */
  @Override
  public void insertLastLocationTimestamp(final LastLocationTimestamp lastLocationTimestamp) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfLastLocationTimestamp.insert(lastLocationTimestamp);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Each call adds one waypoint row; ids come from nullif as in the insert query.
   */
  @Override
  public void insertWaypoint(final Waypoint waypoint) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfWaypoint.insert(waypoint);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * The message may be null; creation_date is taken from the item as set by its caller.
   */
  @Override
  public void insertLogItem(final LogItem logItem) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfLogItem.insert(logItem);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteSegments(final int engagementId) {
    __db.assertNotSuspendingTransaction();
    // Acquire returns the shared statement for this table, and the engagementId is bound before
    // the transaction starts.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteSegments.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, engagementId);
    __db.beginTransaction();
    try {
      // Deleting for an engagement that has no rows changes nothing and does not fail.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      // The transaction ends before the statement is released. Release sits in finally, so the
      // shared statement is returned even when the delete throws.
      __db.endTransaction();
      __preparedStmtOfDeleteSegments.release(_stmt);
    }
  }

  /**
   * Same acquire, bind, execute and release sequence, applied to scanning_pointer.
   */
  @Override
  public void deleteScanningPointers(final int engagementId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteScanningPointers.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, engagementId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteScanningPointers.release(_stmt);
    }
  }

  /**
   * Same sequence, applied to last_location_timestamp.
   */
  @Override
  public void deleteLastLocationTimestamps(final int engagementId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteLastLocationTimestamps.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, engagementId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteLastLocationTimestamps.release(_stmt);
    }
  }

  /**
   * Same sequence, applied to waypoint.
   */
  @Override
  public void deleteWaypoints(final int engagementId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteWaypoints.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, engagementId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteWaypoints.release(_stmt);
    }
  }

  /**
   * Same sequence, applied to log_item.
   */
  @Override
  public void deleteLogItems(final int engagementId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteLogItems.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, engagementId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteLogItems.release(_stmt);
    }
  }

  /**
   * Returns the segments of one engagement whose position is at least the given value. For
   * example, position 3 with rows at 1 to 5 returns those at 3, 4 and 5. The SQL has no ORDER BY,
   * so the list order is not set by the query.
   */
  @Override
  public List<Segment> getSegments(final int engagementId, final int position) {
    final String _sql = "SELECT * FROM segment WHERE engagementId = ? AND position >= ?";
    // The second argument is the number of bind parameters. The query object comes from a pool and
    // goes back through release in finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, engagementId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, position);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up by name once, before the loop; a missing column throws
      // instead of reading the wrong value.
      final int _cursorIndexOfEngagementId = CursorUtil.getColumnIndexOrThrow(_cursor, "engagementId");
      final int _cursorIndexOfSLat = CursorUtil.getColumnIndexOrThrow(_cursor, "sLat");
      final int _cursorIndexOfSLng = CursorUtil.getColumnIndexOrThrow(_cursor, "sLng");
      final int _cursorIndexOfDLat = CursorUtil.getColumnIndexOrThrow(_cursor, "dLat");
      final int _cursorIndexOfDLng = CursorUtil.getColumnIndexOrThrow(_cursor, "dLng");
      final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfLastProjectedLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lastProjectedLat");
      final int _cursorIndexOfLastProjectedLng = CursorUtil.getColumnIndexOrThrow(_cursor, "lastProjectedLng");
      // Sized to the row count. With no matching rows the loop never runs and an empty list is
      // returned, never null.
      final List<Segment> _result = new ArrayList<Segment>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final int _tmpEngagementId;
        _tmpEngagementId = _cursor.getInt(_cursorIndexOfEngagementId);
        final double _tmpSLat;
        _tmpSLat = _cursor.getDouble(_cursorIndexOfSLat);
        final double _tmpSLng;
        _tmpSLng = _cursor.getDouble(_cursorIndexOfSLng);
        final double _tmpDLat;
        _tmpDLat = _cursor.getDouble(_cursorIndexOfDLat);
        final double _tmpDLng;
        _tmpDLng = _cursor.getDouble(_cursorIndexOfDLng);
        final int _tmpPosition;
        _tmpPosition = _cursor.getInt(_cursorIndexOfPosition);
        // The constructor takes only six fields, so id and the last projected coordinates are
        // applied through setters afterwards. A new column must be read and set here in the same
        // way.
        final Segment _item = new Segment(_tmpEngagementId,_tmpSLat,_tmpSLng,_tmpDLat,_tmpDLng,_tmpPosition);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final double _tmpLastProjectedLat;
        _tmpLastProjectedLat = _cursor.getDouble(_cursorIndexOfLastProjectedLat);
        _item.setLastProjectedLat(_tmpLastProjectedLat);
        final double _tmpLastProjectedLng;
        _tmpLastProjectedLng = _cursor.getDouble(_cursorIndexOfLastProjectedLng);
        _item.setLastProjectedLng(_tmpLastProjectedLng);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query released even if mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns every scanning pointer of one engagement, or an empty list for an engagement with no
   * rows.
   */
  @Override
  public List<ScanningPointer> getScanningPointers(final int engagementId) {
    final String _sql = "SELECT * FROM scanning_pointer WHERE engagementId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, engagementId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfEngagementId = CursorUtil.getColumnIndexOrThrow(_cursor, "engagementId");
      final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final List<ScanningPointer> _result = new ArrayList<ScanningPointer>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final int _tmpEngagementId;
        _tmpEngagementId = _cursor.getInt(_cursorIndexOfEngagementId);
        final int _tmpPosition;
        _tmpPosition = _cursor.getInt(_cursorIndexOfPosition);
        // The id is not a constructor argument, so it is set after construction.
        final ScanningPointer _item = new ScanningPointer(_tmpEngagementId,_tmpPosition);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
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
   * Returns every stored timestamp of one engagement. Because id-0 inserts add rows, there can be
   * more than one.
   */
  @Override
  public List<LastLocationTimestamp> getLastLocationTimestamps(final int engagementId) {
    final String _sql = "SELECT * FROM last_location_timestamp WHERE engagementId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, engagementId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfEngagementId = CursorUtil.getColumnIndexOrThrow(_cursor, "engagementId");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final List<LastLocationTimestamp> _result = new ArrayList<LastLocationTimestamp>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final int _tmpEngagementId;
        _tmpEngagementId = _cursor.getInt(_cursorIndexOfEngagementId);
        final long _tmpTimestamp;
        // Read as long to match the bindLong used by the insert.
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final LastLocationTimestamp _item = new LastLocationTimestamp(_tmpEngagementId,_tmpTimestamp);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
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
   * Returns every waypoint of one engagement; as in getSegments, the order is not fixed by the
   * SQL.
   */
  @Override
  public List<Waypoint> getWaypoints(final int engagementId) {
    final String _sql = "SELECT * FROM waypoint WHERE engagementId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, engagementId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfEngagementId = CursorUtil.getColumnIndexOrThrow(_cursor, "engagementId");
      final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
      final int _cursorIndexOfLng = CursorUtil.getColumnIndexOrThrow(_cursor, "lng");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final List<Waypoint> _result = new ArrayList<Waypoint>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final int _tmpEngagementId;
        _tmpEngagementId = _cursor.getInt(_cursorIndexOfEngagementId);
        final double _tmpLat;
        _tmpLat = _cursor.getDouble(_cursorIndexOfLat);
        final double _tmpLng;
        _tmpLng = _cursor.getDouble(_cursorIndexOfLng);
        final Waypoint _item = new Waypoint(_tmpEngagementId,_tmpLat,_tmpLng);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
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
   * Returns every log item of one engagement, including any whose message is NULL.
   */
  @Override
  public List<LogItem> getLogItems(final int engagementId) {
    final String _sql = "SELECT * FROM log_item WHERE engagementId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, engagementId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfEngagementId = CursorUtil.getColumnIndexOrThrow(_cursor, "engagementId");
      final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfCreationDate = CursorUtil.getColumnIndexOrThrow(_cursor, "creation_date");
      final List<LogItem> _result = new ArrayList<LogItem>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final int _tmpEngagementId;
        _tmpEngagementId = _cursor.getInt(_cursorIndexOfEngagementId);
        final String _tmpMessage;
        // isNull is checked before getString, so a stored NULL message becomes null rather than
        // being read as text.
        if (_cursor.isNull(_cursorIndexOfMessage)) {
          _tmpMessage = null;
        } else {
          _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
        }
        final LogItem _item = new LogItem(_tmpEngagementId,_tmpMessage);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final long _tmpCreationDate;
        _tmpCreationDate = _cursor.getLong(_cursorIndexOfCreationDate);
        // creation_date is not a constructor argument, so it is set afterwards and the item keeps
        // the value that was inserted.
        _item.setCreationDate(_tmpCreationDate);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Counts segment rows for all engagements together; the query takes no arguments.
   */
  @Override
  public int countSegments() {
    final String _sql = "SELECT count(*) FROM segment";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // count(*) yields exactly one row, so the 0 branch only covers a cursor that returns no row.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Table-wide count of scanning pointers, not filtered by engagement.
   */
  @Override
  public int countScanningPointers() {
    final String _sql = "SELECT count(*) FROM scanning_pointer";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Table-wide count of last-location timestamps.
   */
  @Override
  public int countLastLocationTimestamps() {
    final String _sql = "SELECT count(*) FROM last_location_timestamp";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Table-wide count of waypoints.
   */
  @Override
  public int countWaypoints() {
    final String _sql = "SELECT count(*) FROM waypoint";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Table-wide count of log items.
   */
  @Override
  public int countLogItems() {
    final String _sql = "SELECT count(*) FROM log_item";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns an empty list because every column here maps directly to int, long, double or String,
   * so no type converter is involved.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
