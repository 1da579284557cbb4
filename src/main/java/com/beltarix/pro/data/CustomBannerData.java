/*
 * Mutable banner record that moves between Android components as a Parcelable. Four strings, a
 * timestamp, an edit flag and two string maps are written to a Parcel in a fixed order. The
 * protected constructor, reached through CREATOR, reads them back in that same order. Equality and
 * hashing look only at the four strings and the timestamp.
 */
package com.beltarix.pro.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class CustomBannerData implements Parcelable {
    private String imageUrl;
    private String title;
    private String description;
    private String actionUrl;
    private long timeStamp;
    /**
     * Carried through the parcel, but equals and hashCode ignore it.
     */
    private int isEdit;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getActionUrl() {
        return actionUrl;
    }

    public void setActionUrl(String actionUrl) {
        this.actionUrl = actionUrl;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public int getIsEdit() {
        return isEdit;
    }

    public void setIsEdit(int isEdit) {
        this.isEdit = isEdit;
    }

    public HashMap<String, String> getListOfDesc() {
        return listOfDesc;
    }

    public void setListOfDesc(HashMap<String, String> listOfDesc) {
        this.listOfDesc = listOfDesc;
    }

    public HashMap<String, String> getListOfTitle() {
        return listOfTitle;
    }

    public void setListOfTitle(HashMap<String, String> listOfTitle) {
        this.listOfTitle = listOfTitle;
    }

    /**
     * Declared after their accessors; both maps travel as serialized objects and take no part in
     * equals or hashCode.
     */
    private HashMap<String, String> listOfDesc;
    private HashMap<String, String> listOfTitle;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CustomBannerData)) return false;

        CustomBannerData data = (CustomBannerData) o;
        // Two banners with the same strings and timestamp are equal even when isEdit or either map
        // differs; a null string matches only null.
        return timeStamp == data.timeStamp &&
                (imageUrl != null ? imageUrl.equals(data.imageUrl) : data.imageUrl == null) &&
                (title != null ? title.equals(data.title) : data.title == null) &&
                (description != null ? description.equals(data.description) : data.description == null) &&
                (actionUrl != null ? actionUrl.equals(data.actionUrl)
                : data.actionUrl == null);
    }

    @Override
    public int hashCode() {
        // Starts from 31 plus the timestamp folded from 64 to 32 bits, then mixes in the same four
        // strings equals compares, so equal objects hash alike; for timeStamp 5 and all strings
        // null the result is 36 times 31 four times, 923521 times 36, which is 33246756.
        int result = 31 + (int) (timeStamp ^ (timeStamp >>> 32));
        result = 31 * result + (imageUrl == null ? 0 : imageUrl.hashCode());
        result = 31 * result + (title == null ? 0 : title.hashCode());
        result = 31 * result + (description == null ? 0 : description.hashCode());
        result = 31 * result + (actionUrl == null ? 0 : actionUrl.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "CustomBannerData{" +
                "imageUrl='" + imageUrl + '\'' +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", actionUrl='" + actionUrl + '\'' +
                ", timeStamp=" + timeStamp +
                ", isEdit=" + isEdit +
                ", listOfDesc=" + listOfDesc +
                ", listOfTitle=" + listOfTitle +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here is the contract with the Parcel constructor; adding or moving a field means
     * changing both in step.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.imageUrl);
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeString(this.actionUrl);
        dest.writeLong(this.timeStamp);
        dest.writeInt(this.isEdit);
        dest.writeSerializable(this.listOfDesc);
        dest.writeSerializable(this.listOfTitle);
    }

    /**
     * Lets Android rebuild banners from a Parcel; the Parcelable contract requires this static
     * final field to be named CREATOR.
     */
    public static final Creator<CustomBannerData> CREATOR = new Creator<CustomBannerData>() {
        @Override
        public CustomBannerData createFromParcel(Parcel source) {
            return new CustomBannerData(source);
        }

        @Override
        public CustomBannerData[] newArray(int size) {
            return new CustomBannerData[size];
        }
    };

    public CustomBannerData() {
    }

    /**
     * Reads back in the exact order writeToParcel wrote; any mismatch shifts every later value.
     */
    protected CustomBannerData(Parcel in) {
        this.imageUrl = in.readString();
        this.title = in.readString();
        this.description = in.readString();
        this.actionUrl = in.readString();
        this.timeStamp = in.readLong();
        isEdit = in.readInt();
        // Unchecked casts, because readSerializable returns Serializable; a map written as null
        // comes back as null.
        this.listOfDesc = (HashMap<String, String>) in.readSerializable();
        this.listOfTitle = (HashMap<String, String>) in.readSerializable();
    }


}
