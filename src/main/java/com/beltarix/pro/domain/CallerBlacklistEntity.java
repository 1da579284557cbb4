package com.beltarix.pro.domain;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

import java.util.Objects;

@Entity(tableName = "caller_blacklist",indices = {@Index(value = "number", name = "NUMBER_INDEX")}
)
public class CallerBlacklistEntity {

    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    private Integer id;

    @ColumnInfo(name = "name")
    private String callerName;

    @ColumnInfo(name = "number")
    private String callerNumber;

    // Stored as a plain integer in check_type, with no range check here.
    @ColumnInfo(name = "check_type")
    private int numberCheckType;

    public CallerBlacklistEntity() {}

    public CallerBlacklistEntity(Integer id, String callerName, String callerNumber, int numberCheckType) {
        this.id = id;
        this.callerName = callerName;
        this.callerNumber = callerNumber;
        this.numberCheckType = numberCheckType;
    }

    public Integer getId() { return id;}

    public void setId(Integer id) { this.id = id;}

    public String getCallerName() {
        return callerName;
    }

    public void setCallerName(String callerName) {
        this.callerName = callerName;
    }

    public String getCallerNumber() {
        return callerNumber;
    }

    public void setCallerNumber(String callerNumber) {
        this.callerNumber = callerNumber;
    }

    public int getNumberCheckType() {
        return numberCheckType;
    }

    public void setNumberCheckType(int numberCheckType) {
        this.numberCheckType = numberCheckType;
    }

    @Override
    public boolean equals(Object obj) {
        if(this == obj) return true;
        if(obj instanceof CallerBlacklistEntity)  {
            CallerBlacklistEntity other = (CallerBlacklistEntity)obj;
            return Objects.equals(getId(), other.getId()) &&
                    Objects.equals(getCallerName(), other.getCallerName()) &&
                    Objects.equals(getCallerNumber(), other.getCallerNumber()) &&
                    getNumberCheckType() == other.getNumberCheckType();
        }else{
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Worked example: id 2, null name and number, and check type 1 give 33, then 1023, then
        // 31713, then 983104; nulls count as 0, matching equals, which treats two nulls as equal.
        int hash = 31 + (id == null ? 0 : id);
        hash = 31 * hash + (callerName == null ? 0:callerName.hashCode());
        hash = 31 * hash +(callerNumber == null ? 0:callerNumber.hashCode());
        hash = 31 * hash + numberCheckType;
        return hash;
    }

    @Override
    public String toString() {
        return "id = " + id +
                "; name = " + callerName +
                "; number = " + callerNumber +
                "; check type = " + numberCheckType;
    }
}
