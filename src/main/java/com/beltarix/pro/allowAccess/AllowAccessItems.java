/*
 * Builds the fixed four-row list for the access screen, covering cache, residual files, ads and
 * APK files. Each row pairs its own category icon with the same allow icon and a localized
 * description. Arrays.asList gives a fixed-size list, and a new one is built on each call.
 */
package com.beltarix.pro.allowAccess;

import android.content.Context;

import com.beltarix.pro.R;

import java.util.Arrays;
import java.util.List;

public class AllowAccessItems {
    public static List<AllowAccessItem> get(Context context) {
        return Arrays.asList(
                new AllowAccessItem(R.drawable.download_icon, R.drawable.allow_icon, context.getString(R.string.allowAccessItmCache)),
                new AllowAccessItem(R.drawable.folder_icon, R.drawable.allow_icon, context.getString(R.string.allowAccessItmResidual)),
                new AllowAccessItem(R.drawable.tv_icon, R.drawable.allow_icon, context.getString(R.string.allowAccessItmAds)),
                new AllowAccessItem(R.drawable.apk_icon, R.drawable.allow_icon, context.getString(R.string.allowAccessItmApk))
        );
    }
}
