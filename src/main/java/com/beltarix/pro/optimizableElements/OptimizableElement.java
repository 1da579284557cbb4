/*
 * Models one item that can be chosen for optimization: an icon, text, a key, an optional tag and
 * payload, byte counts, a selection flag, a timestamp and file paths, and lets it cross process or
 * component boundaries as a Parcelable. The four short constructors fill defaults and delegate to
 * the full constructor, which is the only place fields are assigned besides the Parcel
 * constructor. writeToParcel and the Parcel constructor must handle fields in exactly the same
 * order. The icon only survives parcelling when it is a BitmapDrawable, and after reading it is
 * always rebuilt as a BitmapDrawable on system resources.
 */
package com.beltarix.pro.optimizableElements;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import com.beltarix.pro.utils.PackageSize;

import java.util.List;

import app.analytics.events.AppLogger;
import app.analytics.events.LogLevel;

public final class OptimizableElement implements Parcelable {

    public final Drawable icon;
    public final String title;
    /**
     * Left non-final, like selected and filePaths, so these can be changed after construction; the
     * other fields are fixed.
     */
    public String subtitle;
    public final String key;
    public final Object tag;
    public final PackageSize size;
    public final long totalBytes;
    public final Parcelable payload;
    public boolean selected;
    public final long timestamp;
    public List<String> filePaths;

    public OptimizableElement(final Drawable icon,
                              final String title,
                              final String subtitle,
                              final String key,
                              final long totalBytes,
                                final boolean selected,
                                final List<String> filePaths) {
        // Used when only a byte total is known: size is an all-zero PackageSize, so
        // size.getTotalSize() is 0 and need not match totalBytes; tag is the boxed Integer 0 and
        // timestamp is 0.
        this(icon, title, subtitle, key, 0, new PackageSize(0L, 0L, 0L), totalBytes, null, selected, 0, filePaths);
    }

    public OptimizableElement(final Drawable icon,
                                final String title,
                                final String subtitle,
                                final String key,
                                final PackageSize size,
                                final boolean selected,
                                final long timestamp) {
        // totalBytes is derived from size, so size must not be null. For example, app 10, data 20
        // and cache 5 bytes give totalBytes 35. filePaths stays null.
        this(icon, title, subtitle, key, 0, size, size.getTotalSize(), null, selected, timestamp, null);
    }

    public OptimizableElement(final Drawable icon,
                                final String title,
                                final String subtitle,
                                final String key,
                                final Object tag,
                                final long totalBytes,
                                final Parcelable payload,
                                final boolean selected) {
        // Same defaults as the two-argument-shorter overload below, but it keeps the given
        // payload.
        this(icon, title, subtitle, key, tag, new PackageSize(0L, 0L, 0L), totalBytes, payload, selected, 0, null);
    }

    public OptimizableElement(final Drawable icon,
                                final String title,
                                final String subtitle,
                                final String key,
                                final Object tag,
                                final long totalBytes,
                                final boolean selected) {
        this(icon, title, subtitle, key, tag, new PackageSize(0L, 0L, 0L), totalBytes, null, selected, 0, null);
    }
    public OptimizableElement(final Drawable icon,
                                final String title,
                                final String subtitle,
                                final String key,
                                final Object tag,
                                final PackageSize size,
                                final long totalBytes,
                                final Parcelable payload,
                                final boolean selected,
                                final long timestamp,
                                List<String> filePaths) {
        this.icon = icon;
        this.title = title;
        this.subtitle = subtitle;
        this.key = key;
        this.tag = tag;
        this.size = size;
        this.totalBytes = totalBytes;
        this.payload = payload;
        this.selected = selected;
        this.timestamp = timestamp;
        this.filePaths = filePaths;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Stays null when icon is null or is not a BitmapDrawable. writeParcelable then writes a
        // null entry, so the read side still finds a value in the icon slot.
        Bitmap iconBitmap = null;

        try {
            // Any other Drawable type makes this cast throw; the exception is logged and
            // parcelling goes on without an icon.
            BitmapDrawable tempDrawable = (BitmapDrawable) icon;
            iconBitmap = tempDrawable != null ? tempDrawable.getBitmap() : null;
        } catch (ClassCastException ex) {
            AppLogger.getInstance().logException(this, LogLevel.ERROR, ex);
        }

        parcel.writeParcelable(iconBitmap, i);
        parcel.writeString(title);
        parcel.writeString(subtitle);
        parcel.writeString(key);

        // writeValue records the runtime type, so tag must be a type Parcel can write, such as a
        // boxed number or String.
        parcel.writeValue(tag);
        parcel.writeParcelable(size, i);
        parcel.writeLong(totalBytes);
        parcel.writeParcelable(payload, i);
        // Booleans go as 1 or 0; the read side treats any positive int as true.
        parcel.writeInt(selected ? 1 : 0);

        parcel.writeLong(timestamp);
        // A null list is written in a form that createStringArrayList reads back as null.
        parcel.writeStringList(filePaths);
    }

    public static final Creator<OptimizableElement> CREATOR = new Creator<OptimizableElement>() {
        @Override
        public OptimizableElement createFromParcel(Parcel parcel) {
            return new OptimizableElement(parcel);
        }

        @Override
        public OptimizableElement[] newArray(int i) {
            return new OptimizableElement[i];
        }
    };

    public OptimizableElement(Parcel parcel) {
        // Reads run in the same order writeToParcel wrote them; changing one side alone shifts
        // every later field. Even a null bitmap still yields a BitmapDrawable here, so icon is
        // never null after unparcelling.
        icon = new BitmapDrawable(Resources.getSystem(), (Bitmap) parcel.readParcelable(getClass().getClassLoader()));
        title = parcel.readString();
        subtitle = parcel.readString();
        key = parcel.readString();
        tag = parcel.readValue(getClass().getClassLoader());
        size = parcel.readParcelable(getClass().getClassLoader());
        totalBytes = parcel.readLong();
        payload = parcel.readParcelable(getClass().getClassLoader());
        // Matches the 1/0 encoding written for selected.
        selected = parcel.readInt() > 0;
        timestamp = parcel.readLong();
        filePaths = parcel.createStringArrayList();
    }
}
