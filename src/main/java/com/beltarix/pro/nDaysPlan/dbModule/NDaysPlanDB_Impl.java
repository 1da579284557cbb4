/*
 * Implements the NDaysPlanDB Room database: four tables linking numbered days to rewarded actions.
 * Its open helper creates the tables at schema version 1, turns on SQLite foreign keys at every
 * open, and checks the on-disk schema against the expected one. The invalidation tracker watches
 * the same four tables so observers see writes, and clearAllTables empties them in one
 * transaction. Four accessors each lazily create one DAO or repository bound to this database,
 * locking on it.
 */
package com.beltarix.pro.nDaysPlan.dbModule;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.dayplan.AppRepository;
import app.dayplan.AppRepository_Impl;
import app.dayplan.DayListRepository;
import app.dayplan.DayListRepository_Impl;
import app.dayplan.NDaysPlanDao;
import app.dayplan.NDaysPlanDao_Impl;
import app.dayplan.TotalInfoDao;
import app.dayplan.TotalInfoDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation","cast", "raw"})
public final class NDaysPlanDB_Impl extends NDaysPlanDB{
    // Each volatile field caches one accessor instance. Volatile lets the unlocked first check in
    // the accessor methods see an instance published by another thread.
    private volatile TotalInfoDao _totalinfoDao;

    private volatile  AppRepository _rewardedactionDao;

    private volatile DayListRepository _nnDaysPlanDao;

    private volatile NDaysPlanDao _ptotaldaysstateDao;


    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // RoomOpenHelper drives creation, validation and migration through this delegate; the 1 is
        // the schema version. The two strings at the end are the identity hash and a legacy hash,
        // which RoomOpenHelper compares with the hash stored in room_master_table when the file is
        // opened.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                // prem_start is the only nullable column here, which is why the validation below
                // marks it not-null false.
                db.execSQL("CREATE TABLE IF NOT EXISTS `total_info` (`id` INTEGER NOT NULL, `prem` INTEGER NOT NULL, `prem_type` INTEGER NOT NULL, `prem_duration` INTEGER NOT NULL, `prem_start` TEXT, `current_day` INTEGER NOT NULL, `current_coins` INTEGER NOT NULL, `max_coins` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `rewarded_action` (`id` INTEGER NOT NULL, `action_id` INTEGER NOT NULL, `price` INTEGER NOT NULL DEFAULT 0, `mandatory` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`id`))");
                // This unique index is required because n_days_plan's foreign key points at
                // action_id rather than the primary key, and SQLite accepts as a parent key only a
                // primary key or a column with a unique index.
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_rewarded_action_action_id` ON `rewarded_action` (`action_id`)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `total_days_state` (`id` INTEGER NOT NULL, `monoton_inc_day_num` INTEGER NOT NULL, `completed` INTEGER NOT NULL, `open_date` TEXT, `close_date` TEXT, PRIMARY KEY(`id`))");
                // For the same reason, monoton_inc_day_num needs a unique index: day_number in
                // n_days_plan references it.
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_total_days_state_monoton_inc_day_num` ON `total_days_state` (`monoton_inc_day_num`)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `n_days_plan` (`id` INTEGER NOT NULL, `day_number` INTEGER NOT NULL DEFAULT 0, `day_action` INTEGER NOT NULL, `completed` INTEGER NOT NULL DEFAULT 0, `compl_date` TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`day_action`) REFERENCES `rewarded_action`(`action_id`) ON UPDATE CASCADE ON DELETE CASCADE , FOREIGN KEY(`day_number`) REFERENCES `total_days_state`(`monoton_inc_day_num`) ON UPDATE CASCADE ON DELETE CASCADE )");
                // A day can list a given action at most once: a second row with the same
                // day_number and day_action pair fails this unique index.
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_n_days_plan_day_number_day_action` ON `n_days_plan` (`day_number`, `day_action`)");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // The hash stored here must equal the first string passed to RoomOpenHelper, or
                // the check on open reports a mismatch.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'ced92360a4ea765e3533985ee7910110')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                // Runs when a destructive migration recreates the schema. After the drops, each
                // registered callback gets onDestructiveMigration.
                db.execSQL("DROP TABLE IF EXISTS `total_info`");
                db.execSQL("DROP TABLE IF EXISTS `rewarded_action`");
                db.execSQL("DROP TABLE IF EXISTS `total_days_state`");
                db.execSQL("DROP TABLE IF EXISTS `n_days_plan`");
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onDestructiveMigration(db);
                    }
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase db) {
                // Runs after createAllTables on a new file, handing the database to each
                // registered callback.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                mDatabase = db;
                db.execSQL("PRAGMA foreign_keys = ON");
                internalInitInvalidationTracker(db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase db) {
                // Removes any FTS sync triggers from the file before a migration changes tables.
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase db) {
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                // Builds the expected shape of each table and compares it with what TableInfo.read
                // finds in the file. The first table that differs ends validation with a message
                // showing both. Column arguments are name, type, not-null, primary-key position (1
                // for id, 0 otherwise), default value and origin.
                final HashMap<String, TableInfo.Column> _columnsTotalInfo = new HashMap<String, TableInfo.Column>(8);
                _columnsTotalInfo.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTotalInfo.put("prem", new TableInfo.Column("prem", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTotalInfo.put("prem_type", new TableInfo.Column("prem_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTotalInfo.put("prem_duration", new TableInfo.Column("prem_duration", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTotalInfo.put("prem_start", new TableInfo.Column("prem_start", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTotalInfo.put("current_day", new TableInfo.Column("current_day", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTotalInfo.put("current_coins", new TableInfo.Column("current_coins", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTotalInfo.put("max_coins", new TableInfo.Column("max_coins", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysTotalInfo = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesTotalInfo = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoTotalInfo = new TableInfo("total_info", _columnsTotalInfo, _foreignKeysTotalInfo, _indicesTotalInfo);
                final TableInfo _existingTotalInfo = TableInfo.read(db, "total_info");
                if (!_infoTotalInfo.equals(_existingTotalInfo)) {
                    return new RoomOpenHelper.ValidationResult(false, "total_info(app.rewards.data.TotalInfo).\n"
                            + " Expected:\n" + _infoTotalInfo + "\n"
                            + " Found:\n" + _existingTotalInfo);
                }
                final HashMap<String, TableInfo.Column> _columnsRewardedAction = new HashMap<String, TableInfo.Column>(4);
                _columnsRewardedAction.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRewardedAction.put("action_id", new TableInfo.Column("action_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                // Defaults are compared as strings, so "0" here must match DEFAULT 0 in the CREATE
                // statement. A column with no DEFAULT uses null.
                _columnsRewardedAction.put("price", new TableInfo.Column("price", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
                _columnsRewardedAction.put("mandatory", new TableInfo.Column("mandatory", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysRewardedAction = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesRewardedAction = new HashSet<TableInfo.Index>(1);
                // Index equality covers name, uniqueness, columns and sort orders, so the index
                // must exist exactly as created above.
                _indicesRewardedAction.add(new TableInfo.Index("index_rewarded_action_action_id", true, Arrays.asList("action_id"), Arrays.asList("ASC")));
                final TableInfo _infoRewardedAction = new TableInfo("rewarded_action", _columnsRewardedAction, _foreignKeysRewardedAction, _indicesRewardedAction);
                final TableInfo _existingRewardedAction = TableInfo.read(db, "rewarded_action");
                if (!_infoRewardedAction.equals(_existingRewardedAction)) {
                    return new RoomOpenHelper.ValidationResult(false, "rewarded_action(app.rewards.data.RewardedAction).\n"
                            + " Expected:\n" + _infoRewardedAction + "\n"
                            + " Found:\n" + _existingRewardedAction);
                }
                final HashMap<String, TableInfo.Column> _columnsTotalDaysState = new HashMap<String, TableInfo.Column>(5);
                _columnsTotalDaysState.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTotalDaysState.put("monoton_inc_day_num", new TableInfo.Column("monoton_inc_day_num", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTotalDaysState.put("completed", new TableInfo.Column("completed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTotalDaysState.put("open_date", new TableInfo.Column("open_date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTotalDaysState.put("close_date", new TableInfo.Column("close_date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysTotalDaysState = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesTotalDaysState = new HashSet<TableInfo.Index>(1);
                _indicesTotalDaysState.add(new TableInfo.Index("index_total_days_state_monoton_inc_day_num", true, Arrays.asList("monoton_inc_day_num"), Arrays.asList("ASC")));
                final TableInfo _infoTotalDaysState = new TableInfo("total_days_state", _columnsTotalDaysState, _foreignKeysTotalDaysState, _indicesTotalDaysState);
                final TableInfo _existingTotalDaysState = TableInfo.read(db, "total_days_state");
                if (!_infoTotalDaysState.equals(_existingTotalDaysState)) {
                    return new RoomOpenHelper.ValidationResult(false, "total_days_state(app.rewards.data.TotalDaysState).\n"
                            + " Expected:\n" + _infoTotalDaysState + "\n"
                            + " Found:\n" + _existingTotalDaysState);
                }
                final HashMap<String, TableInfo.Column> _columnsNDaysPlan = new HashMap<String, TableInfo.Column>(5);
                _columnsNDaysPlan.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsNDaysPlan.put("day_number", new TableInfo.Column("day_number", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
                _columnsNDaysPlan.put("day_action", new TableInfo.Column("day_action", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsNDaysPlan.put("completed", new TableInfo.Column("completed", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
                _columnsNDaysPlan.put("compl_date", new TableInfo.Column("compl_date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysNDaysPlan = new HashSet<TableInfo.ForeignKey>(2);
                // A foreign key compares parent table, on-delete and on-update actions and the
                // column pairs. Both entries must match the CASCADE clauses in createAllTables.
                _foreignKeysNDaysPlan.add(new TableInfo.ForeignKey("rewarded_action", "CASCADE", "CASCADE", Arrays.asList("day_action"), Arrays.asList("action_id")));
                _foreignKeysNDaysPlan.add(new TableInfo.ForeignKey("total_days_state", "CASCADE", "CASCADE", Arrays.asList("day_number"), Arrays.asList("monoton_inc_day_num")));
                final HashSet<TableInfo.Index> _indicesNDaysPlan = new HashSet<TableInfo.Index>(1);
                _indicesNDaysPlan.add(new TableInfo.Index("index_n_days_plan_day_number_day_action", true, Arrays.asList("day_number", "day_action"), Arrays.asList("ASC", "ASC")));
                final TableInfo _infoNDaysPlan = new TableInfo("n_days_plan", _columnsNDaysPlan, _foreignKeysNDaysPlan, _indicesNDaysPlan);
                final TableInfo _existingNDaysPlan = TableInfo.read(db, "n_days_plan");
                if (!_infoNDaysPlan.equals(_existingNDaysPlan)) {
                    return new RoomOpenHelper.ValidationResult(false, "n_days_plan(app.rewards.data.DayPlan).\n"
                            + " Expected:\n" + _infoNDaysPlan + "\n"
                            + " Found:\n" + _existingNDaysPlan);
                }
                // Reached only when all four tables match.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "ced92360a4ea765e3533985ee7910110", "b1baabdaa08f70c3fb84e03d6a8e1635");
        // Wraps the callback in a helper from the configured factory. The file is not opened here;
        // the first call for a readable or writable database opens it and triggers the callbacks
        // above.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
        final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // There are no FTS shadow tables and no views, so both maps are empty. A write to any of
        // the four named tables notifies observers registered for that table.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "total_info","rewarded_action","total_days_state","n_days_plan");
    }

    @Override
    public void clearAllTables() {
        // Refuses to run on the main thread, since it deletes every row and then vacuums.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            // Defers foreign-key checks until commit, so the deletes can run in this order while
            // n_days_plan rows still point at parent tables in between.
            _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
            _db.execSQL("DELETE FROM `total_info`");
            _db.execSQL("DELETE FROM `rewarded_action`");
            _db.execSQL("DELETE FROM `total_days_state`");
            _db.execSQL("DELETE FROM `n_days_plan`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // After the transaction ends, a full WAL checkpoint copies logged changes into the
            // main file. These steps sit in finally, so they also run after a delete that failed
            // and was rolled back.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite rejects VACUUM inside a transaction, so it is skipped when this call ran
            // within an outer one.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        // Tells Room which type converters each DAO or repository implementation needs, keyed by
        // the declared interface.
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        _typeConvertersMap.put(TotalInfoDao.class, TotalInfoDao_Impl.getRequiredConverters());
        _typeConvertersMap.put(AppRepository.class, AppRepository_Impl.getRequiredConverters());
        _typeConvertersMap.put(DayListRepository.class, DayListRepository_Impl.getRequiredConverters());
        _typeConvertersMap.put(NDaysPlanDao.class, NDaysPlanDao_Impl.getRequiredConverters());
        return _typeConvertersMap;
    }

    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        // Both this set and the list below are empty, so Room applies no automatic migrations.
        final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
        return _autoMigrationSpecsSet;
    }

    @Override
    public List<Migration> getAutoMigrations(
            @NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        return Arrays.asList();
    }

    @Override
    public TotalInfoDao totalInfoDao() {
        // Double-checked locking: the volatile read skips the lock once the instance exists. The
        // second check under the lock means two threads racing here create only one
        // TotalInfoDao_Impl, which every later call returns.
        if (_totalinfoDao != null) {
            return _totalinfoDao;
        } else {
            synchronized(this) {
                if(_totalinfoDao == null) {
                    _totalinfoDao = new TotalInfoDao_Impl(this);
                }
                return _totalinfoDao;
            }
        }
    }

    @Override
    public DayListRepository dayListRepository() {
        // Same pattern as totalInfoDao, locking on this database, so all four accessors share one
        // monitor.
        if (_nnDaysPlanDao != null) {
            return _nnDaysPlanDao;
        } else {
            synchronized(this) {
                if(_nnDaysPlanDao == null) {
                    _nnDaysPlanDao = new DayListRepository_Impl(this);
                }
                return _nnDaysPlanDao;
            }
        }
    }

    @Override
    public AppRepository appRepository() {
        // Same pattern; AppRepository_Impl is created once and then shared.
        if (_rewardedactionDao != null) {
            return _rewardedactionDao;
        } else {
            synchronized(this) {
                if(_rewardedactionDao == null) {
                    _rewardedactionDao = new AppRepository_Impl(this);
                }
                return _rewardedactionDao;
            }
        }
    }

    @Override
    public NDaysPlanDao nDaysPlanDao() {
        // Same pattern; NDaysPlanDao_Impl is created once and then shared.
        if (_ptotaldaysstateDao != null) {
            return _ptotaldaysstateDao;
        } else {
            synchronized(this) {
                if(_ptotaldaysstateDao == null) {
                    _ptotaldaysstateDao = new NDaysPlanDao_Impl(this);
                }
                return _ptotaldaysstateDao;
            }
        }
    }

}
