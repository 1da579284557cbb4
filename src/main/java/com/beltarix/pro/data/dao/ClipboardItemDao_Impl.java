/*
 * Stores and reads clipboard history rows in the clipboard_item table through Room, mapping each
 * row to a ClipboardItemEntity whose Date is turned into a long and back by DateConverter. The
 * constructor builds three reusable statements: an insert-or-replace, a delete by id and a delete
 * of every row. The write methods run each one between begin, mark-successful and end transaction
 * calls, so a failure rolls it back. The paged queries return factories whose data sources run the
 * SELECT page by page and convert each page of cursor rows by column name. The single-row queries
 * open a cursor, read at most its first row, and close the cursor and release the query in
 * finally.
 */
package com.beltarix.pro.data.dao;

import android.database.Cursor;

import androidx.paging.DataSource;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.paging.LimitOffsetDataSource;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.beltarix.pro.domain.ClipboardItemEntity;
import com.beltarix.pro.domain.converter.DateConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ClipboardItemDao_Impl implements ClipboardItemDao {
  // Database that every statement and transaction here runs against; it is shared by the adapters
  // and by the data sources the paging factories build.
  private final RoomDatabase __db;

  // Insert statement built once and reused for every call to addCustomClipboardItem.
  private final EntityInsertionAdapter<ClipboardItemEntity> __insertionAdapterOfClipboardItemEntity;

  private final EntityDeletionOrUpdateAdapter<ClipboardItemEntity> __deletionAdapterOfClipboardItemEntity;

  // Compiled DELETE of every row, acquired and released on each call so the same statement can be
  // reused.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllClipboardItem;

  public ClipboardItemDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfClipboardItemEntity = new EntityInsertionAdapter<ClipboardItemEntity>(__db) {
      @Override
      public String createQuery() {
        // With OR REPLACE, an entity whose id already exists overwrites that row, while a null id
        // binds NULL and lets SQLite assign the next rowid for this integer primary key.
        return "INSERT OR REPLACE INTO `clipboard_item` (`id`,`message`,`time_stamp`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ClipboardItemEntity value) {
        // Parameters are 1-based and follow the column list above: 1 is id, 2 is message, 3 is
        // time_stamp.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getClipboardMessage() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getClipboardMessage());
        }
        final Long _tmp;
        // The Date goes through DateConverter, and a null result is stored as SQL NULL rather than
        // as a number.
        _tmp = DateConverter.fromDate(value.getCreationTime());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, _tmp);
        }
      }
    };
    this.__deletionAdapterOfClipboardItemEntity = new EntityDeletionOrUpdateAdapter<ClipboardItemEntity>(__db) {
      @Override
      public String createQuery() {
        // Only the id picks the row; message and time play no part in the match.
        return "DELETE FROM `clipboard_item` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ClipboardItemEntity value) {
        // A null id binds NULL, and id = NULL matches no row, so deleting an entity that was never
        // saved removes nothing.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
      }
    };
    this.__preparedStmtOfDeleteAllClipboardItem = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM clipboard_item";
        return _query;
      }
    };
  }

  @Override
  public void addCustomClipboardItem(final ClipboardItemEntity... clipboardItemEntity) {
    // Throws if called inside a suspending Room transaction, where this blocking call is not
    // allowed.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All the given entities go in under one transaction; if one fails, endTransaction runs
      // without the successful mark and rolls back the ones inserted before it.
      __insertionAdapterOfClipboardItemEntity.insert(clipboardItemEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteClipboardItem(final ClipboardItemEntity itemEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds the id and runs the delete; finding no matching row is not an error.
      __deletionAdapterOfClipboardItemEntity.handle(itemEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllClipboardItem() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction and released in finally after endTransaction, so the shared
    // statement is handed back even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllClipboardItem.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllClipboardItem.release(_stmt);
    }
  }

  @Override
  public DataSource.Factory<Integer, ClipboardItemEntity> loadAllClipboardItem() {
    // Rows are sorted by stored time_stamp, highest first; SQLite ranks NULL below every value, so
    // rows with no time come last.
    final String _sql = "SELECT * FROM clipboard_item ORDER BY time_stamp DESC";
    // The query is built once per call and shared by every data source the factory creates, so
    // each new source reruns the same SQL.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new DataSource.Factory<Integer, ClipboardItemEntity>() {
      @Override
      public LimitOffsetDataSource<ClipboardItemEntity> create() {
        // The data source pages this query with LIMIT and OFFSET and watches the clipboard_item
        // table, so a write to that table invalidates the source and the pager asks the factory
        // for a new one.
        return new LimitOffsetDataSource<ClipboardItemEntity>(__db, _statement, false, true, "clipboard_item") {
          @Override
          protected List<ClipboardItemEntity> convertRows(Cursor cursor) {
            // Indexes are looked up by name because SELECT * leaves column order to the table
            // definition; a missing column throws instead of reading the wrong field.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            final int _cursorIndexOfClipboardMessage = CursorUtil.getColumnIndexOrThrow(cursor, "message");
            final int _cursorIndexOfCreationTime = CursorUtil.getColumnIndexOrThrow(cursor, "time_stamp");
            // The list is sized to the page's row count and gets exactly one entity per cursor
            // row.
            final List<ClipboardItemEntity> _result = new ArrayList<ClipboardItemEntity>(cursor.getCount());
            while(cursor.moveToNext()) {
              final ClipboardItemEntity _item;
              _item = new ClipboardItemEntity();
              final Integer _tmpId;
              if (cursor.isNull(_cursorIndexOfId)) {
                _tmpId = null;
              } else {
                _tmpId = cursor.getInt(_cursorIndexOfId);
              }
              _item.setId(_tmpId);
              final String _tmpClipboardMessage;
              if (cursor.isNull(_cursorIndexOfClipboardMessage)) {
                _tmpClipboardMessage = null;
              } else {
                _tmpClipboardMessage = cursor.getString(_cursorIndexOfClipboardMessage);
              }
              _item.setClipboardMessage(_tmpClipboardMessage);
              final Date _tmpCreationTime;
              final Long _tmp;
              // A NULL time_stamp is kept as a null Long before conversion, since getLong would
              // read it as 0.
              if (cursor.isNull(_cursorIndexOfCreationTime)) {
                _tmp = null;
              } else {
                _tmp = cursor.getLong(_cursorIndexOfCreationTime);
              }
              _tmpCreationTime = DateConverter.toDate(_tmp);
              _item.setCreationTime(_tmpCreationTime);
              _result.add(_item);
            }
            return _result;
          }
        };
      }
    };
  }

  @Override
  public DataSource.Factory<Integer, ClipboardItemEntity> loadAllClipboardItemByMessage(final String filterClipboardMessage) {
    // The filter is bound as the whole LIKE pattern, so the caller supplies any wildcards:
    // "%copy%" matches any message containing copy, while "copy" matches only that exact text,
    // ignoring ASCII case.
    final String _sql = "SELECT * FROM clipboard_item where message LIKE  ? order by time_stamp DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null filter binds NULL, and message LIKE NULL is never true, so every page comes back
    // empty.
    if (filterClipboardMessage == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, filterClipboardMessage);
    }
    return new DataSource.Factory<Integer, ClipboardItemEntity>() {
      @Override
      public LimitOffsetDataSource<ClipboardItemEntity> create() {
        return new LimitOffsetDataSource<ClipboardItemEntity>(__db, _statement, false, true, "clipboard_item") {
          @Override
          protected List<ClipboardItemEntity> convertRows(Cursor cursor) {
            // Row conversion is the same as in loadAllClipboardItem; only the bound filter
            // differs.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            final int _cursorIndexOfClipboardMessage = CursorUtil.getColumnIndexOrThrow(cursor, "message");
            final int _cursorIndexOfCreationTime = CursorUtil.getColumnIndexOrThrow(cursor, "time_stamp");
            final List<ClipboardItemEntity> _result = new ArrayList<ClipboardItemEntity>(cursor.getCount());
            while(cursor.moveToNext()) {
              final ClipboardItemEntity _item;
              _item = new ClipboardItemEntity();
              final Integer _tmpId;
              if (cursor.isNull(_cursorIndexOfId)) {
                _tmpId = null;
              } else {
                _tmpId = cursor.getInt(_cursorIndexOfId);
              }
              _item.setId(_tmpId);
              final String _tmpClipboardMessage;
              if (cursor.isNull(_cursorIndexOfClipboardMessage)) {
                _tmpClipboardMessage = null;
              } else {
                _tmpClipboardMessage = cursor.getString(_cursorIndexOfClipboardMessage);
              }
              _item.setClipboardMessage(_tmpClipboardMessage);
              final Date _tmpCreationTime;
              final Long _tmp;
              if (cursor.isNull(_cursorIndexOfCreationTime)) {
                _tmp = null;
              } else {
                _tmp = cursor.getLong(_cursorIndexOfCreationTime);
              }
              _tmpCreationTime = DateConverter.toDate(_tmp);
              _item.setCreationTime(_tmpCreationTime);
              _result.add(_item);
            }
            return _result;
          }
        };
      }
    };
  }

  @Override
  public ClipboardItemEntity getLastMessage() {
    // SQLite fills the bare columns id and message from the row holding the maximum
    // time_stamp. On an empty table the aggregate still returns one row of NULLs, so the result
    // is an entity with all fields null, not null.
    final String _sql = "SELECT id, message, MAX(time_stamp) AS time_stamp FROM clipboard_item";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // The cursor runs on the calling thread with no cancellation signal, and the finally block
    // closes it and releases the pooled query even if reading throws.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfClipboardMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
      final int _cursorIndexOfCreationTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time_stamp");
      final ClipboardItemEntity _result;
      if(_cursor.moveToFirst()) {
        _result = new ClipboardItemEntity();
        final Integer _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getInt(_cursorIndexOfId);
        }
        _result.setId(_tmpId);
        final String _tmpClipboardMessage;
        if (_cursor.isNull(_cursorIndexOfClipboardMessage)) {
          _tmpClipboardMessage = null;
        } else {
          _tmpClipboardMessage = _cursor.getString(_cursorIndexOfClipboardMessage);
        }
        _result.setClipboardMessage(_tmpClipboardMessage);
        final Date _tmpCreationTime;
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfCreationTime)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfCreationTime);
        }
        _tmpCreationTime = DateConverter.toDate(_tmp);
        _result.setCreationTime(_tmpCreationTime);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public ClipboardItemEntity getMessageById(final int clipboardID) {
    final String _sql = "SELECT * FROM clipboard_item WHERE id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The int id is widened to long for binding.
    _statement.bindLong(_argIndex, clipboardID);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfClipboardMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
      final int _cursorIndexOfCreationTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time_stamp");
      final ClipboardItemEntity _result;
      // When no row has this id, moveToFirst returns false and the method returns null.
      if(_cursor.moveToFirst()) {
        _result = new ClipboardItemEntity();
        final Integer _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getInt(_cursorIndexOfId);
        }
        _result.setId(_tmpId);
        final String _tmpClipboardMessage;
        if (_cursor.isNull(_cursorIndexOfClipboardMessage)) {
          _tmpClipboardMessage = null;
        } else {
          _tmpClipboardMessage = _cursor.getString(_cursorIndexOfClipboardMessage);
        }
        _result.setClipboardMessage(_tmpClipboardMessage);
        final Date _tmpCreationTime;
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfCreationTime)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfCreationTime);
        }
        _tmpCreationTime = DateConverter.toDate(_tmp);
        _result.setCreationTime(_tmpCreationTime);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public long getCountMessage() {
    final String _sql = "SELECT COUNT (*) FROM clipboard_item";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final long _result;
      // COUNT yields one row even on an empty table, where it reads 0; the 0 fallback covers only
      // a cursor with no row at all.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns an empty immutable list, so this DAO lists no converter class.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
