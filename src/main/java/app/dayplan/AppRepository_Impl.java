package app.dayplan;

import android.database.Cursor;
import android.os.CancellationSignal;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import app.rewards.data.RADailyCons;
import app.rewards.data.RewardedAction;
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

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppRepository_Impl implements AppRepository {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<RewardedAction> __insertionAdapterOfRewardedAction;

  public AppRepository_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRewardedAction = new EntityInsertionAdapter<RewardedAction>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `rewarded_action` (`id`,`action_id`,`price`,`mandatory`) VALUES (?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final RewardedAction entity) {
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getActionId());
        statement.bindLong(3, entity.getPrice());
        final int _tmp = entity.getMandatory() ? 1 : 0;
        statement.bindLong(4, _tmp);
      }
    };
  }

  @Override
  public Object insertNRewards(final RewardedAction nRewardAction,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfRewardedAction.insert(nRewardAction);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object getRewardedAction(final int actionId,
      final Continuation<? super RADailyCons> continuation) {
    final String _sql = "SELECT ra.id, ra.price FROM rewarded_action ra WHERE ra.action_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, actionId);
    return readCons(_statement, continuation);
  }

  @Override
  public Object getRewardedActionSix(final Continuation<? super RADailyCons> continuation) {
    final String _sql = "SELECT ra.id, ra.price FROM rewarded_action ra WHERE ra.action_id = 6";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return readCons(_statement, continuation);
  }

  private Object readCons(final RoomSQLiteQuery _statement,
      final Continuation<? super RADailyCons> continuation) {
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<RADailyCons>() {
      @Override
      @Nullable
      public RADailyCons call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = 0;
          final int _cursorIndexOfCoins = 1;
          final RADailyCons _result;
          if (_cursor.moveToFirst()) {
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final int _tmpCoins;
            _tmpCoins = _cursor.getInt(_cursorIndexOfCoins);
            _result = new RADailyCons(_tmpId, _tmpCoins);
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

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
