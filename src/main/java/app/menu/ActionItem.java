/*
 * Immutable data for one menu row: a drawable resource id, the label text and the listener run on
 * tap, read by ActionAdapter when it binds a row.
 */
package app.menu;

import android.view.View;

class ActionItem {
    final int iconRes;
    final String title;
    final View.OnClickListener onClick;

    ActionItem(int iconRes, String title, View.OnClickListener onClick) {
        this.iconRes = iconRes;
        this.title = title;
        this.onClick = onClick;
    }
}
