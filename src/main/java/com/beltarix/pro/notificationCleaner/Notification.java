/*
 * Captures a posted status-bar notification as a small immutable record of its post time, package,
 * tag, key, display text, id and clearability. The StatusBarNotification constructor picks the
 * text to show. The record travels between components as a Parcel, read back by the Parcel
 * constructor in the same field order. It is also stored as Gson JSON, which fromJson2 turns back
 * into an object.
 */
package com.beltarix.pro.notificationCleaner;

import android.os.Parcel;
import android.os.Parcelable;
import android.service.notification.StatusBarNotification;

import com.google.gson.Gson;

public class Notification implements Parcelable {
    final long postTime;
    final String packageName;
    final String tag;
    final String key;
    final String text;
    final int id;
    final boolean clearable;


    Notification(StatusBarNotification sn) {
        this.postTime = sn.getPostTime();
        this.packageName = sn.getPackageName();
        this.tag = sn.getTag();
        this.key = sn.getKey();
        // Take the first non-empty text extra, falling back to the title
        String text = sn.getNotification().extras.getString(android.app.Notification.EXTRA_TEXT);
        if (text == null || text.equals("")) {
            text = sn.getNotification().extras.getString(android.app.Notification.EXTRA_SUB_TEXT);
        }
        if (text == null || text.equals("")) {
            text = sn.getNotification().extras.getString(android.app.Notification.EXTRA_SUMMARY_TEXT);
        }
        if (text == null || text.equals("")) {
            text = sn.getNotification().extras.getString(android.app.Notification.EXTRA_BIG_TEXT);
        }
        if (text == null || text.equals("")) {
            text = sn.getNotification().extras.getString(android.app.Notification.EXTRA_TITLE);
        }

        // Inbox-style text lines override the choice above and keep only the first line. With
        // title "Mail" and lines ["Alice: hi", "Bob: ok"] the text becomes "Mail\nAlice: hi". With
        // no title, any earlier text is put before the first line.
        CharSequence[] shortTexts = sn.getNotification().extras.getCharSequenceArray(android.app.Notification.EXTRA_TEXT_LINES);
        if (shortTexts != null && shortTexts.length > 0) {
            String title = sn.getNotification().extras.getString(android.app.Notification.EXTRA_TITLE);
            if (title != null && !title.equals("")) {
                text = title + "\n" + shortTexts[0].toString();
            } else {
                if (text != null && !text.equals("")) {
                    text = text + "\n" + shortTexts[0].toString();
                } else {
                    text = shortTexts[0].toString();
                }
            }
        }

        this.text = text;
        this.id = sn.getId();
        // Counts as clearable only when the notification is not ongoing and is also reported
        // clearable.
        this.clearable = !sn.isOngoing() && sn.isClearable();
    }

    /**
     * Gson fills the final fields from the JSON keys written by toJson in
     * NotificationSummary.updateStack. Renaming a field makes entries stored under the old name
     * load with that field unset. Malformed input throws, and postSummary catches it.
     */
    public static Notification fromJson2(String json_str) {
        Gson gson = new Gson();
        return gson.fromJson(json_str, Notification.class);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the reads in the Parcel constructor field for field.
        // clearable goes out as 1 or 0 and is read back as true for any value above zero.
        dest.writeLong(this.postTime);
        dest.writeString(this.packageName);
        dest.writeString(this.tag);
        dest.writeString(this.key);
        dest.writeString(this.text);
        dest.writeInt(this.id);
        dest.writeInt(this.clearable ? 1 : 0);
    }

    public final static Creator<Notification> CREATOR = new Creator<Notification>() {
        @Override
        public Notification createFromParcel(Parcel source) {
            return new Notification(source);
        }

        @Override
        public Notification[] newArray(int size) {
            return new Notification[size];
        }
    };

    public Notification(Parcel dest) {
        this.postTime = dest.readLong();
        this.packageName = dest.readString();
        this.tag = dest.readString();
        this.key = dest.readString();
        this.text = dest.readString();
        this.id = dest.readInt();
        this.clearable = dest.readInt() > 0;
    }
}
