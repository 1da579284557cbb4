package app.analytics;

import java.util.Locale;

/**
 * A byte count scaled to its unit, as AppHelper.formatFileSize gives it: value 1.5 with unit "KB"
 * for 1536 bytes.
 */
public class FormattedSize {
    public final double value;
    public final String unit;

    public FormattedSize(double value, String unit) {
        this.value = value;
        this.unit = unit;
    }

    /**
     * Two decimals and the unit, e.g. "1.50 KB", as the screens print the size.
     */
    @Override
    public String toString() {
        return String.format(Locale.US, "%.2f %s", value, unit);
    }
}
