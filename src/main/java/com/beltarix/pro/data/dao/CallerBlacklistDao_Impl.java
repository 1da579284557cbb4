/*
 * Room-style implementation of CallerBlacklistDao. The constructor builds three reusable statement
 * helpers on the given database: an INSERT OR REPLACE adapter, a delete-by-id adapter and a shared
 * DELETE ALL statement. Each write method first checks that it is not inside a suspending
 * transaction. It then runs its statement in a transaction that is marked successful only if the
 * statement completes. Both read methods return LiveData from the invalidation tracker, which
 * re-runs a cursor query whenever caller_blacklist changes and maps each row to a new entity.
 */
package com.beltarix.pro.data.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.beltarix.pro.domain.CallerBlacklistEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public final class CallerBlacklistDao_Impl implements CallerBlacklistDao {
  private final RoomDatabase __db;

  /**
   * Binds all four columns for each entity and is reused for every insert call.
   */
  private final EntityInsertionAdapter<CallerBlacklistEntity> __insertionAdapterOfCallerBlacklistEntity;

  private final EntityDeletionOrUpdateAdapter<CallerBlacklistEntity> __deletionAdapterOfCallerBlacklistEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllBlockedCallers;

  public CallerBlacklistDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Bind indexes 1 to 4 follow the column list in the INSERT text, so the two must change
    // together.
    this.__insertionAdapterOfCallerBlacklistEntity = new EntityInsertionAdapter<CallerBlacklistEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `caller_blacklist` (`id`,`caller_name`,`caller_number`,`number_check_type`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CallerBlacklistEntity value) {
        // A null id binds SQL NULL; a set id makes REPLACE overwrite any row that conflicts on it.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getCallerName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCallerName());
        }
        if (value.getCallerNumber() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCallerNumber());
        }
        // numberCheckType is a primitive, so it is always bound as a number with no null branch.
        stmt.bindLong(4, value.getNumberCheckType());
      }
    };
    // Matches only on id, so the other fields of the passed entity do not affect which row is
    // deleted; a null id binds NULL, and since = NULL is never true in SQL, nothing is deleted.
    this.__deletionAdapterOfCallerBlacklistEntity = new EntityDeletionOrUpdateAdapter<CallerBlacklistEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `caller_blacklist` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CallerBlacklistEntity value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
      }
    };
    // One compiled statement is shared across calls, and acquire and release guard its reuse.
    this.__preparedStmtOfDeleteAllBlockedCallers = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM caller_blacklist";
        return _query;
      }
    };
  }

  @Override
  public void addCallersToBlacklist(final CallerBlacklistEntity... blockedCaller) {
    // Rejects use from inside a suspending transaction before any blocking work starts.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Inserts every element of the varargs array in one transaction, so an exception part-way
      // skips setTransactionSuccessful and endTransaction rolls back the whole batch.
      __insertionAdapterOfCallerBlacklistEntity.insert(blockedCaller);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteBlockedCaller(final CallerBlacklistEntity note) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfCallerBlacklistEntity.handle(note);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllBlockedCallers() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction opens and released in finally, so the shared statement is
    // handed back even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllBlockedCallers.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllBlockedCallers.release(_stmt);
    }
  }

  @Override
  public LiveData<List<CallerBlacklistEntity>> loadAllBlockedCallers() {
    final String _sql = "SELECT * FROM caller_blacklist ORDER BY caller_name, caller_number";
    // No arguments to bind; the query object stays alive with the Callable below and is freed in
    // its finalize.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Watches caller_blacklist and re-runs call() after each change to that table; false means the
    // query is not wrapped in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"caller_blacklist"}, false, new Callable<List<CallerBlacklistEntity>>() {
      @Override
      public List<CallerBlacklistEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column indexes are looked up by name once per query, so a missing column fails with an
          // exception instead of reading the wrong field.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfCallerName = CursorUtil.getColumnIndexOrThrow(_cursor, "caller_name");
          final int _cursorIndexOfCallerNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "caller_number");
          final int _cursorIndexOfNumberCheckType = CursorUtil.getColumnIndexOrThrow(_cursor, "number_check_type");
          // Sized to the row count up front; an empty table yields an empty list, never null.
          final List<CallerBlacklistEntity> _result = new ArrayList<CallerBlacklistEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final CallerBlacklistEntity _item;
            _item = new CallerBlacklistEntity();
            final Integer _tmpId;
            // id is nullable, so SQL NULL becomes a null Integer rather than 0.
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getInt(_cursorIndexOfId);
            }
            _item.setId(_tmpId);
            final String _tmpCallerName;
            if (_cursor.isNull(_cursorIndexOfCallerName)) {
              _tmpCallerName = null;
            } else {
              _tmpCallerName = _cursor.getString(_cursorIndexOfCallerName);
            }
            _item.setCallerName(_tmpCallerName);
            final String _tmpCallerNumber;
            if (_cursor.isNull(_cursorIndexOfCallerNumber)) {
              _tmpCallerNumber = null;
            } else {
              _tmpCallerNumber = _cursor.getString(_cursorIndexOfCallerNumber);
            }
            _item.setCallerNumber(_tmpCallerNumber);
            final int _tmpNumberCheckType;
            _tmpNumberCheckType = _cursor.getInt(_cursorIndexOfNumberCheckType);
            _item.setNumberCheckType(_tmpNumberCheckType);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Returns the pooled query object once this Callable is garbage-collected.
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<List<CallerBlacklistEntity>> loadAllBlockedCallersByNumber(final String number) {
    // Same row mapping as loadAllBlockedCallers, but with one LIKE argument and sorted by name
    // only.
    final String _sql = "SELECT * FROM caller_blacklist where caller_number LIKE ? order by caller_name";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null pattern binds NULL, and LIKE NULL matches no row, so the list stays empty.
    if (number == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, number);
    }
    return __db.getInvalidationTracker().createLiveData(new String[]{"caller_blacklist"}, false, new Callable<List<CallerBlacklistEntity>>() {
      @Override
      public List<CallerBlacklistEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfCallerName = CursorUtil.getColumnIndexOrThrow(_cursor, "caller_name");
          final int _cursorIndexOfCallerNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "caller_number");
          final int _cursorIndexOfNumberCheckType = CursorUtil.getColumnIndexOrThrow(_cursor, "number_check_type");
          final List<CallerBlacklistEntity> _result = new ArrayList<CallerBlacklistEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final CallerBlacklistEntity _item;
            _item = new CallerBlacklistEntity();
            final Integer _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getInt(_cursorIndexOfId);
            }
            _item.setId(_tmpId);
            final String _tmpCallerName;
            if (_cursor.isNull(_cursorIndexOfCallerName)) {
              _tmpCallerName = null;
            } else {
              _tmpCallerName = _cursor.getString(_cursorIndexOfCallerName);
            }
            _item.setCallerName(_tmpCallerName);
            final String _tmpCallerNumber;
            if (_cursor.isNull(_cursorIndexOfCallerNumber)) {
              _tmpCallerNumber = null;
            } else {
              _tmpCallerNumber = _cursor.getString(_cursorIndexOfCallerNumber);
            }
            _item.setCallerNumber(_tmpCallerNumber);
            final int _tmpNumberCheckType;
            _tmpNumberCheckType = _cursor.getInt(_cursorIndexOfNumberCheckType);
            _item.setNumberCheckType(_tmpNumberCheckType);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * This DAO needs no type converters, so the list is empty.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
