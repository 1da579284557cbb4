package app.dayplan;

import android.database.Cursor;
import android.os.CancellationSignal;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.CoroutinesRoom;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import app.rewards.data.CurrentDayPlan;
import converters.Converters;
import datetime.DateTime;
import java.lang.Boolean;
import java.lang.Class;
import java.lang.Exception;
import java.lang.Integer;
import java.lang.Object;
import java.lang.Override;
import java.lang.String;
import java.lang.SuppressWarnings;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class DayListRepository_Impl implements DayListRepository {
  private final RoomDatabase __db;

  private final Converters __converters = new Converters();

  private final SharedSQLiteStatement __preparedStmtOfMarkDayActionCompleted;

  private final SharedSQLiteStatement __preparedStmtOfResetAllCompleted;

  public DayListRepository_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__preparedStmtOfMarkDayActionCompleted = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE n_days_plan SET completed = 1 WHERE day_number = ? AND day_action = ?";
        return _query;
      }
    };
    this.__preparedStmtOfResetAllCompleted = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE n_days_plan SET completed = 0, compl_date = NULL;";
        return _query;
      }
    };
  }

  @Override
  public Object markDayActionCompleted(final int dayNumber, final int actionId,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfMarkDayActionCompleted.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, dayNumber);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, actionId);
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
          __preparedStmtOfMarkDayActionCompleted.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object resetAllCompleted(final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfResetAllCompleted.acquire();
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
          __preparedStmtOfResetAllCompleted.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object getDayItems(final int dayNumber,
      final Continuation<? super List<CurrentDayPlan>> continuation) {
    final String _sql = "SELECT ndp.id AS npdId, ndp.day_number AS npdDayNum, ndp.day_action AS npdDayAct,  ndp.completed AS npdCompleted, ndp.compl_date AS npdComplDate, ra.action_id AS raActId,  ra.price AS raPrice, ra.mandatory AS raMandatory, tds.id AS tdsId,  tds.completed AS tdsCompleted, tds.open_date AS tdsOpenDate, tds.close_date AS tdsCloseDate\n"
            + "FROM n_days_plan ndp \n"
            + "\tINNER JOIN rewarded_action ra ON ( ra.action_id = ndp.day_action  )  \n"
            + "\tINNER JOIN total_days_state tds ON ( tds.monoton_inc_day_num = ndp.day_number  ) \n"
            + "WHERE ndp.day_number = ? ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, dayNumber);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<CurrentDayPlan>>() {
      @Override
      @NonNull
      public List<CurrentDayPlan> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfNpdId = 0;
          final int _cursorIndexOfNpdDayNumber = 1;
          final int _cursorIndexOfNpdDayAction = 2;
          final int _cursorIndexOfNpdCompleted = 3;
          final int _cursorIndexOfNpdCompletedDate = 4;
          final int _cursorIndexOfRaActionId = 5;
          final int _cursorIndexOfRaPrice = 6;
          final int _cursorIndexOfRaMandatory = 7;
          final int _cursorIndexOfTdsId = 8;
          final int _cursorIndexOfTdsCompleted = 9;
          final int _cursorIndexOfTdsOpenDate = 10;
          final int _cursorIndexOfTdsCloseDate = 11;
          final List<CurrentDayPlan> _result = new ArrayList<CurrentDayPlan>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final CurrentDayPlan _item;
            final int _tmpNpdId;
            _tmpNpdId = _cursor.getInt(_cursorIndexOfNpdId);
            final int _tmpNpdDayNumber;
            _tmpNpdDayNumber = _cursor.getInt(_cursorIndexOfNpdDayNumber);
            final int _tmpNpdDayAction;
            _tmpNpdDayAction = _cursor.getInt(_cursorIndexOfNpdDayAction);
            final int _tmpNpdCompleted;
            _tmpNpdCompleted = _cursor.getInt(_cursorIndexOfNpdCompleted);
            final DateTime _tmpNpdCompletedDate;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfNpdCompletedDate)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfNpdCompletedDate);
            }
            _tmpNpdCompletedDate = __converters.fromText(_tmp);
            final int _tmpRaActionId;
            _tmpRaActionId = _cursor.getInt(_cursorIndexOfRaActionId);
            final int _tmpRaPrice;
            _tmpRaPrice = _cursor.getInt(_cursorIndexOfRaPrice);
            final int _tmpRaMandatory;
            _tmpRaMandatory = _cursor.getInt(_cursorIndexOfRaMandatory);
            final int _tmpTdsId;
            _tmpTdsId = _cursor.getInt(_cursorIndexOfTdsId);
            final int _tmpTdsCompleted;
            _tmpTdsCompleted = _cursor.getInt(_cursorIndexOfTdsCompleted);
            final DateTime _tmpTdsOpenDate;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfTdsOpenDate)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfTdsOpenDate);
            }
            _tmpTdsOpenDate = __converters.fromText(_tmp_1);
            final DateTime _tmpTdsCloseDate;
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfTdsCloseDate)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfTdsCloseDate);
            }
            _tmpTdsCloseDate = __converters.fromText(_tmp_2);
            _item = new CurrentDayPlan(_tmpNpdId, _tmpNpdDayNumber, _tmpNpdDayAction, _tmpNpdCompleted, _tmpNpdCompletedDate, _tmpRaActionId, _tmpRaPrice, _tmpRaMandatory, _tmpTdsId, _tmpTdsCompleted, _tmpTdsOpenDate, _tmpTdsCloseDate);
            _result.add(_item);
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
  public Object isDayActionCompleted(final int dnNumber, final int actionNumber,
      final Continuation<? super Boolean> continuation) {
    final String _sql = "SELECT ndp.completed FROM n_days_plan ndp WHERE day_number = ? AND day_action = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, dnNumber);
    _argIndex = 2;
    _statement.bindLong(_argIndex, actionNumber);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Boolean>() {
      @Override
      @Nullable
      public Boolean call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Boolean _result;
          if (_cursor.moveToFirst()) {
            final Integer _tmp;
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(0);
            }
            _result = _tmp == null ? null : _tmp != 0;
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
  public Object countPendingMandatoryActions(final int dayNumber,
      final Continuation<? super Integer> continuation) {
    final String _sql = "SELECT count(*) \n"
            + "FROM n_days_plan ndp \n"
            + "\tINNER JOIN rewarded_action ra ON ( ra.action_id = ndp.day_action  )  \n"
            + "\tINNER JOIN total_days_state tds ON ( tds.monoton_inc_day_num = ndp.day_number  )  \n"
            + "WHERE ndp.day_number = ? AND\n"
            + "\tndp.completed = 0 AND\n"
            + "\tra.mandatory = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, dayNumber);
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

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
