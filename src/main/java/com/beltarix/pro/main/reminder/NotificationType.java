package com.beltarix.pro.main.reminder;

import android.os.Parcel;
import android.os.Parcelable;

public enum NotificationType implements Parcelable {
    JUNK_CLEANER("space.cleaner.JUNK_CLEANER_NOTIFICATION_ACTION_TYPE"),
    LARGE_FILES("space.cleaner.LARGE_FILES_NOTIFICATION_ACTION_TYPE"),
    DUPLICATED_PHOTOS("space.cleaner.DUPLICATED_PHOTOS_NOTIFICATION_ACTION_TYPE"),
    CPU_COOLER("space.cleaner.CPU_COOLER_NOTIFICATION_ACTION_TYPE");

    NotificationType(final String actionType) {
        this.actionType = actionType;
    }

    public static final Creator<NotificationType> CREATOR = new Creator<NotificationType>() {
        @Override
        public NotificationType createFromParcel(Parcel in) {
            return fromParcel(in);
        }

        @Override
        public NotificationType[] newArray(int size) {
            return new NotificationType[size];
        }
    };

    private final String actionType;

    public String getActionType() {
        return actionType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(actionType);
    }

    private static NotificationType fromParcel(Parcel parcel){
        String actionType = parcel.readString();
        for(NotificationType notificationType : NotificationType.values()){
            if(notificationType.actionType.equals(actionType))
                return notificationType;
        }
        return null;
    }
}
