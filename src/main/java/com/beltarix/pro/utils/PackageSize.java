/*
 * Holds the bytes a package uses for its app code, its data and its cache, all three public and
 * mutable. Values come from the constructor, from StorageStats on API 26 and above, or from legacy
 * PackageStats, where internal and external sizes are added together. Parcelling writes and reads
 * the three longs in the same order: app, data, cache.
 */
package com.beltarix.pro.utils;

import android.app.usage.StorageStats;
import android.content.pm.PackageStats;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.RequiresApi;

public class PackageSize implements Parcelable {
    public long appBytes;
    public long dataBytes;
    public long cacheBytes;

    public PackageSize(long appBytes, long dataBytes, long cacheBytes) {
        this.appBytes = appBytes;
        this.dataBytes = dataBytes;
        this.cacheBytes = cacheBytes;
    }

    /**
     * Sum of the three parts, for example app 100, data 50 and cache 25 gives 175.
     */
    public long getTotalSize() {
        return appBytes + dataBytes + cacheBytes;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public void readStorageStats(final StorageStats stats) {
        appBytes = stats.getAppBytes();
        dataBytes = stats.getDataBytes();
        cacheBytes = stats.getCacheBytes();
    }

    public void readPackageStats(final PackageStats stats) {
        // External code, data and cache are folded into the same three buckets, so totals from
        // both sources cover internal and external storage.
        appBytes = stats.codeSize + stats.externalCodeSize;
        dataBytes = stats.dataSize + stats.externalDataSize;
        cacheBytes = stats.cacheSize + stats.externalCacheSize;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(appBytes);
        parcel.writeLong(dataBytes);
        parcel.writeLong(cacheBytes);
    }

    public static final Creator<PackageSize> CREATOR = new Creator<PackageSize>() {
        @Override
        public PackageSize createFromParcel(Parcel parcel) {
            return new PackageSize(parcel);
        }

        @Override
        public PackageSize[] newArray(int i) {
            return new PackageSize[i];
        }
    };

    /**
     * Must read in the order writeToParcel wrote: app, then data, then cache.
     */
    public PackageSize(Parcel parcel) {
        appBytes = parcel.readLong();
        dataBytes = parcel.readLong();
        cacheBytes = parcel.readLong();
    }
}
