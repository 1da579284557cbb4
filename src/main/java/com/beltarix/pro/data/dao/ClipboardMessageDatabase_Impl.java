/*
 * Implements the abstract database for Room by building the SQLite open helper whose callback
 * creates, drops, opens and validates the two tables, setting up change tracking for them, and
 * handing out one lazily built DAO of each kind. When the file is opened, RoomOpenHelper either
 * creates the schema at version 2 or runs migrations, and then onValidateSchema compares the live
 * clipboard_item and caller_blacklist tables with the expected ones. The DAO accessors use
 * double-checked locking on this instance, so concurrent callers receive the same object.
 */
package com.beltarix.pro.data.dao;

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

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ClipboardMessageDatabase_Impl extends ClipboardMessageDatabase {
  private volatile ClipboardItemDao clipboardDao;

  private volatile CallerBlacklistDao callerBlacklistDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate's version 2 matches the annotation's version; the two hash strings passed at
    // the end are what RoomOpenHelper compares with the identity hash stored in room_master_table.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `clipboard_item` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `message` TEXT, `time_stamp` INTEGER)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_clipboard_item_message` ON `clipboard_item` (`message`)");
        // Validation compares column types, nullability, primary key position and indices but not
        // the AUTOINCREMENT keyword, so a table created by the 1-to-2 migration also passes.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `caller_blacklist` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `caller_name` TEXT, `caller_number` TEXT, `number_check_type` INTEGER NOT NULL)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `name_and_number` ON `caller_blacklist` (`caller_name`, `caller_number`)");
        // room_master_table records the schema identity hash, so a later open can tell whether the
        // file matches this schema.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '1e2613065576027f24eaa7730003cd45')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Runs on destructive fallback, and registered callbacks are notified only after both
        // tables are gone.
        _db.execSQL("DROP TABLE IF EXISTS `clipboard_item`");
        _db.execSQL("DROP TABLE IF EXISTS `caller_blacklist`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set before the invalidation tracker is initialised and before user
        // callbacks run, so both see an open database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes full-text-search sync triggers before any migration runs.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // In each Column, the third argument is NOT NULL and the fourth is the primary key
        // position, so id is key column 1 and the other columns are 0.
        final HashMap<String, TableInfo.Column> _columnsClipboardItem = new HashMap<String, TableInfo.Column>(3);
        _columnsClipboardItem.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClipboardItem.put("message", new TableInfo.Column("message", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClipboardItem.put("time_stamp", new TableInfo.Column("time_stamp", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysClipboardItem = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesClipboardItem = new HashSet<TableInfo.Index>(1);
        _indicesClipboardItem.add(new TableInfo.Index("index_clipboard_item_message", false, Arrays.asList("message"), Arrays.asList("ASC")));
        final TableInfo _infoClipboardItem = new TableInfo("clipboard_item", _columnsClipboardItem, _foreignKeysClipboardItem, _indicesClipboardItem);
        // TableInfo.read inspects the table on disk. Because clipboard_item is checked first, only
        // the first mismatching table is reported, with an Expected/Found message.
        final TableInfo _existingClipboardItem = TableInfo.read(_db, "clipboard_item");
        if (! _infoClipboardItem.equals(_existingClipboardItem)) {
          return new RoomOpenHelper.ValidationResult(false, "clipboard_item(com.beltarix.pro.domain.ClipboardItemEntity).\n"
                  + " Expected:\n" + _infoClipboardItem + "\n"
                  + " Found:\n" + _existingClipboardItem);
        }
        final HashMap<String, TableInfo.Column> _columnsCallerBlacklist = new HashMap<String, TableInfo.Column>(4);
        _columnsCallerBlacklist.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCallerBlacklist.put("caller_name", new TableInfo.Column("caller_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCallerBlacklist.put("caller_number", new TableInfo.Column("caller_number", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // true mirrors NOT NULL in the CREATE statement; number_check_type is the only required
        // column in either table.
        _columnsCallerBlacklist.put("number_check_type", new TableInfo.Column("number_check_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCallerBlacklist = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCallerBlacklist = new HashSet<TableInfo.Index>(1);
        // Index columns and sort orders are matched by position, so caller_name must stay first.
        _indicesCallerBlacklist.add(new TableInfo.Index("name_and_number", false, Arrays.asList("caller_name", "caller_number"), Arrays.asList("ASC", "ASC")));
        final TableInfo _infoCallerBlacklist = new TableInfo("caller_blacklist", _columnsCallerBlacklist, _foreignKeysCallerBlacklist, _indicesCallerBlacklist);
        final TableInfo _existingCallerBlacklist = TableInfo.read(_db, "caller_blacklist");
        if (! _infoCallerBlacklist.equals(_existingCallerBlacklist)) {
          return new RoomOpenHelper.ValidationResult(false, "caller_blacklist(com.beltarix.pro.domain.CallerBlacklistEntity).\n"
                  + " Expected:\n" + _infoCallerBlacklist + "\n"
                  + " Found:\n" + _existingCallerBlacklist);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "1e2613065576027f24eaa7730003cd45", "b3108ad4dba49e40e218ed544370d9bd");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory opens the file under configuration.name with this callback, which is where
    // creation, migration, opening and validation are triggered.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only these two table names are observed; there are no shadow tables or views, so both maps
    // are empty.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "clipboard_item","caller_blacklist");
  }

  @Override
  public void clearAllTables() {
    // Throws if called on the main thread unless main-thread queries were allowed on the builder.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both DELETEs commit together or not at all.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `clipboard_item`");
      _db.execSQL("DELETE FROM `caller_blacklist`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Once the transaction ends, a full WAL checkpoint moves the deletions into the main file.
      // VACUUM, which SQLite rejects inside a transaction, runs only when no outer transaction is
      // still open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Each DAO reports the type converters it needs, so Room can check that they were supplied.
    _typeConvertersMap.put(ClipboardItemDao.class, ClipboardItemDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(CallerBlacklistDao.class, CallerBlacklistDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(@NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    // No auto-migrations are declared, so only the manual migration added on the builder applies.
    return Arrays.asList();
  }

  @Override
  public ClipboardItemDao clipboardDao() {
    // The fast path skips locking once the DAO exists, and the second check inside the lock stops
    // two threads from each building one.
    if (clipboardDao != null) {
      return clipboardDao;
    } else {
      synchronized(this) {
        if(clipboardDao == null) {
          clipboardDao = new ClipboardItemDao_Impl(this);
        }
        return clipboardDao;
      }
    }
  }

  @Override
  public CallerBlacklistDao callerBlacklistDao() {
    // Uses the same lazy pattern as clipboardDao and locks on this database instance.
    if (callerBlacklistDao != null) {
      return callerBlacklistDao;
    } else {
      synchronized(this) {
        if(callerBlacklistDao == null) {
          callerBlacklistDao = new CallerBlacklistDao_Impl(this);
        }
        return callerBlacklistDao;
      }
    }
  }
}
