/*
 * Holds one clipboard history entry: an id assigned by Room on insert, the copied text, and the
 * time it was recorded. getText and getDate are a second pair of accessors that read and write the
 * same two fields. Equality and hashing use all three fields, so the same text saved twice with
 * different ids or times stays distinct.
 */
package com.beltarix.pro.domain;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.Date;
import java.util.Objects;

/**
 * Room entity for the clipboard history table. time_stamp is stored as a long through
 * DateConverter.
 */
@Entity(tableName = "clipboard_item")
public class ClipboardItemEntity {

    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    private Integer id;

    @ColumnInfo(name = "message")
    private String clipboardMessage;

    @ColumnInfo(name = "time_stamp")
    private Date creationTime;

    /**An empty constructor for room.**/
    public ClipboardItemEntity() {}

    /**
     * Leaves id null, so inserting this object lets SQLite assign a new id instead of replacing an
     * existing row.
     */
    public ClipboardItemEntity(String clipboardMessage, Date creationTime) {
        this.clipboardMessage = clipboardMessage;
        this.creationTime = creationTime;
    }

    public Integer getId() {return id;}

    public void setId(Integer id) {this.id = id;}

    public String getClipboardMessage() {return clipboardMessage;}

    public void setClipboardMessage(String clipboardMessage) {this.clipboardMessage = clipboardMessage;}

    public Date getCreationTime() {return creationTime;}

    public void setCreationTime(Date creationTime) {this.creationTime = creationTime;}

    /** The clipboard screens' names for the message and its time. */
    public String getText() {return clipboardMessage;}

    public void setText(String text) {this.clipboardMessage = text;}

    public Date getDate() {return creationTime;}

    public void setDate(Date date) {this.creationTime = date;}

    @Override
    public boolean equals(Object obj) {
        if(this == obj) return true;
        if(obj instanceof ClipboardItemEntity) {
            ClipboardItemEntity other = (ClipboardItemEntity)obj;
            return Objects.equals(getId(), other.getId()) &&
                    Objects.equals(getClipboardMessage(), other.getClipboardMessage()) &&
                    Objects.equals(getCreationTime(), other.getCreationTime());
        }else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Date hashing follows its millisecond value, so two Dates for the same instant hash
        // alike, as equals requires; an unsaved entity with a null id starts from 31.
        int hash = 31 + (id == null ? 0 : id);
        hash = 31 * hash + (clipboardMessage == null ? 0:clipboardMessage.hashCode());
        hash = 31 * hash + (creationTime == null ? 0:creationTime.hashCode());
        return hash;
    }

    @Override
    public String toString() {
        return "id = "+id+
                "; msg = "+clipboardMessage+
                "; time = "+creationTime;
    }
}
