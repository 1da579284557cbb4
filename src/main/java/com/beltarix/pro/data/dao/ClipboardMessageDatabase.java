/*
 * Provides the process-wide Room database holding clipboard items and caller blacklist entries,
 * with Date fields stored through DateConverter. getInstance builds one instance on first use,
 * with double-checked locking on the class, and callers reach the tables only through the two
 * abstract DAO accessors that Room implements. A version 1 file is upgraded by the 1-to-2
 * migration, which adds the caller blacklist table and its index; when Room finds no migration
 * path for a version gap, it drops and recreates the tables.
 */
package com.beltarix.pro.data.dao;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.beltarix.pro.domain.CallerBlacklistEntity;
import com.beltarix.pro.domain.ClipboardItemEntity;
import com.beltarix.pro.domain.converter.DateConverter;

@Database(
        entities = {
                ClipboardItemEntity.class,
                CallerBlacklistEntity.class,
        },
        version = 2,
        exportSchema = false)

@TypeConverters(DateConverter.class)
public abstract class ClipboardMessageDatabase extends RoomDatabase {

    private static final String DB_NAME = "clipboard_msg_database";
    // Volatile so the unsynchronized first null check in getInstance sees the instance only after
    // it is fully built.
    private static volatile ClipboardMessageDatabase instance;

    public abstract ClipboardItemDao clipboardDao();

    public abstract CallerBlacklistDao callerBlacklistDao();

    private static ClipboardMessageDatabase buildDatabase(final Context context) {
        // Uses the application context so the long-lived singleton does not keep the Activity or
        // Service context it was given.
        return Room.databaseBuilder(context.getApplicationContext(),
                        ClipboardMessageDatabase.class,
                        DB_NAME)
                .fallbackToDestructiveMigration()
                .addMigrations(migration1To2)
                .build();
    }

    public static ClipboardMessageDatabase getInstance(final Context context) {
        if (instance == null) {
            synchronized (ClipboardMessageDatabase.class) {
                if (instance == null) {
                    instance = buildDatabase(context);
                }
            }
        }
        return instance;
    }

    private static final Migration migration1To2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE `caller_blacklist` (`id` INTEGER, `caller_name` TEXT, `caller_number` TEXT, `number_check_type` INTEGER NOT NULL, PRIMARY KEY(`id`))");
            database.execSQL("CREATE INDEX name_and_number ON  caller_blacklist(caller_name, caller_number)");

        }
    };

}
