package app.ui;

/**
 * One row of the storage-access list: an icon, a badge drawable and its text.
 */
public class OptionItem {
    final int iconRes;
    final int badgeRes;
    final String title;

    public OptionItem(int iconRes, int badgeRes, String title) {
        this.iconRes = iconRes;
        this.badgeRes = badgeRes;
        this.title = title;
    }
}
