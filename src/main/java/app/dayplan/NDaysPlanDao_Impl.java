package app.dayplan;

import android.database.Cursor;
import android.os.CancellationSignal;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import app.rewards.data.TotalDaysState;
import converters.Converters;
import datetime.DateTime;
import java.lang.Class;
import java.lang.Exception;
import java.lang.Integer;
import java.lang.Object;
import java.lang.Override;
import java.lang.String;
import java.lang.SuppressWarnings;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class NDaysPlanDao_Impl implements NDaysPlanDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<TotalDaysState> __insertionAdapterOfTotalDaysState;

  private final Converters __converters = new Converters();

  private final SharedSQLiteStatement __preparedStmtOfSetOpenDate;

  private final SharedSQLiteStatement __preparedStmtOfSetCloseDate;

  private final SharedSQLiteStatement __preparedStmtOfCompleteDay;

  private final SharedSQLiteStatement __preparedStmtOfResetAll;

  public NDaysPlanDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTotalDaysState = new EntityInsertionAdapter<TotalDaysState>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `total_days_state` (`id`,`monoton_inc_day_num`,`completed`,`open_date`,`close_date`) VALUES (?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final TotalDaysState entity) {
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getDayNumber());
        final int _tmp = entity.getCompleted() ? 1 : 0;
        statement.bindLong(3, _tmp);
        final String _tmp_1 = __converters.toText(entity.getOpenDate());
        if (_tmp_1 == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, _tmp_1);
        }
        final String _tmp_2 = __converters.toText(entity.getCloseDate());
        if (_tmp_2 == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, _tmp_2);
        }
      }
    };
    this.__preparedStmtOfSetOpenDate = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE total_days_state SET open_date = ? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfSetCloseDate = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE total_days_state SET close_date = ? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfCompleteDay = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE total_days_state SET close_date = ?, completed = 1 WHERE monoton_inc_day_num = ?";
        return _query;
      }
    };
    this.__preparedStmtOfResetAll = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE total_days_state SET close_date = NULL, open_date = NULL, completed = 0;";
        return _query;
      }
    };
  }

  @Override
  public Object insertDay(final TotalDaysState nTotalDaysState,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfTotalDaysState.insert(nTotalDaysState);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object setOpenDate(final DateTime opDate, final int id,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfSetOpenDate.acquire();
        int _argIndex = 1;
        final String _tmp = __converters.toText(opDate);
        if (_tmp == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, _tmp);
        }
        _argIndex = 2;
        _stmt.bindLong(_argIndex, id);
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfSetOpenDate.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object setCloseDate(final DateTime closeDate, final int id,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfSetCloseDate.acquire();
        int _argIndex = 1;
        final String _tmp = __converters.toText(closeDate);
        if (_tmp == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, _tmp);
        }
        _argIndex = 2;
        _stmt.bindLong(_argIndex, id);
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfSetCloseDate.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object completeDay(final DateTime closeDate, final int dayNumber,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfCompleteDay.acquire();
        int _argIndex = 1;
        final String _tmp = __converters.toText(closeDate);
        if (_tmp == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, _tmp);
        }
        _argIndex = 2;
        _stmt.bindLong(_argIndex, dayNumber);
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfCompleteDay.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object resetAll(final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfResetAll.acquire();
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfResetAll.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object getDayByNumber(final int num,
      final Continuation<? super TotalDaysState> continuation) {
    final String _sql = "SELECT id, monoton_inc_day_num, completed, open_date, close_date FROM total_days_state WHERE monoton_inc_day_num = ?;";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, num);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<TotalDaysState>() {
      @Override
      @Nullable
      public TotalDaysState call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          return readDay(_cursor);
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Object getMaxDayNumber(final Continuation<? super Integer> continuation) {
    final String _sql = "SELECT max(tds.monoton_inc_day_num) FROM total_days_state tds ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      @Nullable
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          if (_cursor.moveToFirst()) {
            if (_cursor.isNull(0)) {
              _result = null;
            } else {
              _result = _cursor.getInt(0);
            }
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Object countIncompleteDays(final Continuation<? super Integer> continuation) {
    final String _sql = "SELECT count(*) FROM total_days_state tds WHERE tds.completed = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          if (_cursor.moveToFirst()) {
            final int _tmp;
            _tmp = _cursor.getInt(0);
            _result = _tmp;
          } else {
            _result = 0;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Object getFirstDay(final Continuation<? super TotalDaysState> continuation) {
    final String _sql = "SELECT id, monoton_inc_day_num, completed, open_date, close_date FROM total_days_state WHERE monoton_inc_day_num = (SELECT MIN(tds.monoton_inc_day_num) FROM total_days_state tds);";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<TotalDaysState>() {
      @Override
      @Nullable
      public TotalDaysState call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          return readDay(_cursor);
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  private TotalDaysState readDay(final Cursor _cursor) {
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
    final int _cursorIndexOfDayNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "monoton_inc_day_num");
    final int _cursorIndexOfCompleted = CursorUtil.getColumnIndexOrThrow(_cursor, "completed");
    final int _cursorIndexOfOpenDate = CursorUtil.getColumnIndexOrThrow(_cursor, "open_date");
    final int _cursorIndexOfCloseDate = CursorUtil.getColumnIndexOrThrow(_cursor, "close_date");
    final TotalDaysState _result;
    if (_cursor.moveToFirst()) {
      final int _tmpId;
      _tmpId = _cursor.getInt(_cursorIndexOfId);
      final int _tmpDayNumber;
      _tmpDayNumber = _cursor.getInt(_cursorIndexOfDayNumber);
      final boolean _tmpCompleted;
      final int _tmp;
      _tmp = _cursor.getInt(_cursorIndexOfCompleted);
      _tmpCompleted = _tmp != 0;
      final DateTime _tmpOpenDate;
      final String _tmp_1;
      if (_cursor.isNull(_cursorIndexOfOpenDate)) {
        _tmp_1 = null;
      } else {
        _tmp_1 = _cursor.getString(_cursorIndexOfOpenDate);
      }
      _tmpOpenDate = __converters.fromText(_tmp_1);
      final DateTime _tmpCloseDate;
      final String _tmp_2;
      if (_cursor.isNull(_cursorIndexOfCloseDate)) {
        _tmp_2 = null;
      } else {
        _tmp_2 = _cursor.getString(_cursorIndexOfCloseDate);
      }
      _tmpCloseDate = __converters.fromText(_tmp_2);
      _result = new TotalDaysState(_tmpId, _tmpDayNumber, _tmpCompleted, _tmpOpenDate, _tmpCloseDate);
    } else {
      _result = null;
    }
    return _result;
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
