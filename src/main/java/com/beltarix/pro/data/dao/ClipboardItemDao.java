/*
 * Room DAO for the clipboard history table, with short default-method aliases that forward to the
 * annotated queries; list reads come back as paging DataSource factories ordered newest first by
 * time_stamp.
 */
package com.beltarix.pro.data.dao;

import androidx.paging.DataSource;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.beltarix.pro.domain.ClipboardItemEntity;

@Dao
public interface ClipboardItemDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void addCustomClipboardItem(ClipboardItemEntity... clipboardItem);

    /**
     * Returns only the newest row; Room gives null when the table is empty.
     */
    @Query("SELECT * FROM clipboard_item order by time_stamp DESC limit 1")
    ClipboardItemEntity getLastMessage();
    /**
     * COUNT(id) skips rows whose id is NULL.
     */
    @Query("SELECT COUNT(id) FROM clipboard_item")
    long getCountMessage();

    @Query("SELECT * FROM clipboard_item ORDER BY time_stamp DESC ")
    DataSource.Factory<Integer, ClipboardItemEntity> loadAllClipboardItem();

    /**
     * Despite the parameter name, the value is matched against the message column as a raw LIKE
     * pattern, so wildcards must come from the caller.
     */
    @Query("SELECT * FROM clipboard_item where message LIKE :phoneNumber ORDER BY time_stamp DESC")
    DataSource.Factory<Integer, ClipboardItemEntity> loadAllClipboardItemByMessage(String phoneNumber);

    /**
     * Returns null when no row has this id.
     */
    @Query("select * from clipboard_item where id = :id")
    ClipboardItemEntity getMessageById(int id);

    @Delete
    void deleteClipboardItem(ClipboardItemEntity clipboardItem);

    @Query("DELETE FROM clipboard_item")
    void deleteAllClipboardItem();

    /** The clipboard history's names (InfoNotificationService, PagedElementsViewModel). */
    default void add(ClipboardItemEntity clipItem) {addCustomClipboardItem(clipItem);}

    /** Stores the item, replacing the row with its id, so an edited item moves to the top. */
    default void select(ClipboardItemEntity clipItem) {addCustomClipboardItem(clipItem);}

    default DataSource.Factory<Integer, ClipboardItemEntity> getAll() {return loadAllClipboardItem();}

    /**
     * The pattern is passed unchanged to the LIKE query.
     */
    default DataSource.Factory<Integer, ClipboardItemEntity> search(String pattern) {return loadAllClipboardItemByMessage(pattern);}

    default void delete(ClipboardItemEntity clipItem) {deleteClipboardItem(clipItem);}

    default void deleteAll() {deleteAllClipboardItem();}
}
