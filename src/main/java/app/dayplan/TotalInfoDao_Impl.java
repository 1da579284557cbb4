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
import app.rewards.data.TIDay;
import app.rewards.data.TIDayCoins;
import app.rewards.data.TIPremData;
import converters.Converters;
import datetime.DateTime;
import java.lang.Class;
import java.lang.Exception;
import java.lang.Object;
import java.lang.Override;
import java.lang.String;
import java.lang.SuppressWarnings;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

@SuppressWarnings({"unchecked", "deprecation"})
public final class TotalInfoDao_Impl implements TotalInfoDao {
  private final RoomDatabase __db;

  private final Converters __converters = new Converters();

  private final SharedSQLiteStatement __preparedStmtOfUpdatePremData;

  private final SharedSQLiteStatement __preparedStmtOfUpdatePremState;

  private final SharedSQLiteStatement __preparedStmtOfSetCurrentDay;

  private final SharedSQLiteStatement __preparedStmtOfAddReward;

  public TotalInfoDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__preparedStmtOfUpdatePremData = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE total_info SET prem = ?, prem_type = ?, prem_start = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdatePremState = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE total_info SET prem = ?, prem_type = ?";
        return _query;
      }
    };
    this.__preparedStmtOfSetCurrentDay = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE total_info SET current_day = ?";
        return _query;
      }
    };
    this.__preparedStmtOfAddReward = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE total_info SET current_coins = current_coins + ?";
        return _query;
      }
    };
  }

  @Override
  public Object updatePremData(final boolean active, final int type, final DateTime start,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdatePremData.acquire();
        int _argIndex = 1;
        final int _tmp = active ? 1 : 0;
        _stmt.bindLong(_argIndex, _tmp);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, type);
        _argIndex = 3;
        final String _tmp_1 = __converters.toText(start);
        if (_tmp_1 == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, _tmp_1);
        }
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
          __preparedStmtOfUpdatePremData.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object updatePremState(final boolean active, final int type,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdatePremState.acquire();
        int _argIndex = 1;
        final int _tmp = active ? 1 : 0;
        _stmt.bindLong(_argIndex, _tmp);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, type);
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
          __preparedStmtOfUpdatePremState.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object setCurrentDay(final int day, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfSetCurrentDay.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, day);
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
          __preparedStmtOfSetCurrentDay.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object addReward(final int coins, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfAddReward.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, coins);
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
          __preparedStmtOfAddReward.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Flow<TIPremData> getPremDataFlow() {
    final String _sql = "SELECT id, prem, prem_type, prem_duration, prem_start FROM total_info";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"total_info"}, new Callable<TIPremData>() {
      @Override
      @Nullable
      public TIPremData call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          return readPremData(_cursor);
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

  @Override
  public Object getPremData(final Continuation<? super TIPremData> continuation) {
    final String _sql = "SELECT id, prem, prem_type, prem_duration, prem_start FROM total_info";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<TIPremData>() {
      @Override
      @Nullable
      public TIPremData call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          return readPremData(_cursor);
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Object getTIDay(final Continuation<? super TIDay> continuation) {
    final String _sql = "SELECT id, current_day FROM total_info";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<TIDay>() {
      @Override
      @Nullable
      public TIDay call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = 0;
          final int _cursorIndexOfCurrentDay = 1;
          final TIDay _result;
          if (_cursor.moveToFirst()) {
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final int _tmpCurrentDay;
            _tmpCurrentDay = _cursor.getInt(_cursorIndexOfCurrentDay);
            _result = new TIDay(_tmpId, _tmpCurrentDay);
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
  public Flow<TIDayCoins> observePlanData() {
    final String _sql = "SELECT id, current_day, current_coins, max_coins FROM total_info";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"total_info"}, new Callable<TIDayCoins>() {
      @Override
      @Nullable
      public TIDayCoins call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          return readDayCoins(_cursor);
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

  @Override
  public Object getPlanData(final Continuation<? super TIDayCoins> continuation) {
    final String _sql = "SELECT id, current_day, current_coins, max_coins FROM total_info";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<TIDayCoins>() {
      @Override
      @Nullable
      public TIDayCoins call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          return readDayCoins(_cursor);
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  private TIPremData readPremData(final Cursor _cursor) {
    final int _cursorIndexOfId = 0;
    final int _cursorIndexOfIsPremiumActive = 1;
    final int _cursorIndexOfPremiumState = 2;
    final int _cursorIndexOfPremiumDuration = 3;
    final int _cursorIndexOfPremiumStartTime = 4;
    final TIPremData _result;
    if (_cursor.moveToFirst()) {
      final int _tmpId;
      _tmpId = _cursor.getInt(_cursorIndexOfId);
      final boolean _tmpIsPremiumActive;
      final int _tmp;
      _tmp = _cursor.getInt(_cursorIndexOfIsPremiumActive);
      _tmpIsPremiumActive = _tmp != 0;
      final int _tmpPremiumState;
      _tmpPremiumState = _cursor.getInt(_cursorIndexOfPremiumState);
      final int _tmpPremiumDuration;
      _tmpPremiumDuration = _cursor.getInt(_cursorIndexOfPremiumDuration);
      final DateTime _tmpPremiumStartTime;
      final String _tmp_1;
      if (_cursor.isNull(_cursorIndexOfPremiumStartTime)) {
        _tmp_1 = null;
      } else {
        _tmp_1 = _cursor.getString(_cursorIndexOfPremiumStartTime);
      }
      _tmpPremiumStartTime = __converters.fromText(_tmp_1);
      _result = new TIPremData(_tmpId, _tmpIsPremiumActive, _tmpPremiumState, _tmpPremiumDuration, _tmpPremiumStartTime);
    } else {
      _result = null;
    }
    return _result;
  }

  private TIDayCoins readDayCoins(final Cursor _cursor) {
    final int _cursorIndexOfId = 0;
    final int _cursorIndexOfCurrentDay = 1;
    final int _cursorIndexOfCurrentCoins = 2;
    final int _cursorIndexOfMaxCoins = 3;
    final TIDayCoins _result;
    if (_cursor.moveToFirst()) {
      final int _tmpId;
      _tmpId = _cursor.getInt(_cursorIndexOfId);
      final int _tmpCurrentDay;
      _tmpCurrentDay = _cursor.getInt(_cursorIndexOfCurrentDay);
      final int _tmpCurrentCoins;
      _tmpCurrentCoins = _cursor.getInt(_cursorIndexOfCurrentCoins);
      final int _tmpMaxCoins;
      _tmpMaxCoins = _cursor.getInt(_cursorIndexOfMaxCoins);
      _result = new TIDayCoins(_tmpId, _tmpCurrentDay, _tmpCurrentCoins, _tmpMaxCoins);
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
