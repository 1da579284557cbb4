/*
 * Immutable description of one action row: a tag, icon resource, title, enabled flag, subtitle and
 * action string.
 */
package app.ui;

public class ActionItem {
    public final String action;
    public final boolean enabled;
    public final int iconRes;
    public final String subtitle;
    public final String tag;
    public final String title;

    public ActionItem(String tag, int iconRes, String title, boolean enabled, String subtitle, String action) {
        this.tag = tag;
        this.iconRes = iconRes;
        this.title = title;
        this.enabled = enabled;
        this.subtitle = subtitle;
        this.action = action;
    }
}
