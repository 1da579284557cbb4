package com.beltarix.pro.fragmentWrapper;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Content of the completion screen that a tool shows after cleaning. It travels in the arguments
 * of IntermediateCompletionFragment, hence Parcelable. message and comment are not set by any
 * constructor and stay null; backAction is a BackAction ordinal (POP_MAIN unless given).
 */
public class CompletionFragmentData implements Parcelable {
    public final int icon;
    public final String title;
    public final String largeTitle;
    public String message;
    public String comment;
    public final boolean observeScreenshot;
    public final int backAction;

    public CompletionFragmentData(int icon, String title, String largeTitle) {
        this(icon, title, largeTitle, false);
    }

    public CompletionFragmentData(int icon, String title, String largeTitle, boolean observeScreenshot) {
        this(icon, title, largeTitle, observeScreenshot, BackAction.POP_MAIN.ordinal());
    }

    public CompletionFragmentData(int icon, String title, String largeTitle, boolean observeScreenshot, int backAction) {
        this.icon = icon;
        this.title = title;
        this.largeTitle = largeTitle;
        this.observeScreenshot = observeScreenshot;
        this.backAction = backAction;
    }

    protected CompletionFragmentData(Parcel in) {
        icon = in.readInt();
        title = in.readString();
        largeTitle = in.readString();
        message = in.readString();
        comment = in.readString();
        observeScreenshot = in.readInt() != 0;
        backAction = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(icon);
        dest.writeString(title);
        dest.writeString(largeTitle);
        dest.writeString(message);
        dest.writeString(comment);
        dest.writeInt(observeScreenshot ? 1 : 0);
        dest.writeInt(backAction);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CompletionFragmentData> CREATOR = new Creator<CompletionFragmentData>() {
        @Override
        public CompletionFragmentData createFromParcel(Parcel in) {
            return new CompletionFragmentData(in);
        }

        @Override
        public CompletionFragmentData[] newArray(int size) {
            return new CompletionFragmentData[size];
        }
    };
}
