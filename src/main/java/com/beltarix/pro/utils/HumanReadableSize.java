package com.beltarix.pro.utils;

import java.util.Locale;

/**
 * A byte count scaled to its unit, as Utils.convertHumanReadableBytes and AppHelper.formatFileSize
 * give it: size 1.5 with measure "KB" for 1536 bytes.
 */
public class HumanReadableSize {
    public final double size;
    public final String measure;

    public HumanReadableSize(double size, String measure) {
        this.size = size;
        this.measure = measure;
    }

    /**
     * Two decimals and the unit, e.g. "1.50 KB", as the screens print the size.
     */
    @Override
    public String toString() {
        return String.format(Locale.US, "%.2f %s", size, measure);
    }
}
