package com.beltarix.pro.utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

/**
 * The pager behind the main screen's bottom-navigation tabs; pages are swiped or picked from the
 * navigation bar.
 */
public class TabPager extends ViewPager {

    public TabPager(@NonNull Context context) {
        super(context);
    }

    public TabPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
