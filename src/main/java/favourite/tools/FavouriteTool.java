/*
 * Holds one tool's display data and click action, and stores when the tool was last used.
 * wrappedClickListener runs the given action and then writes the current time to shared
 * preferences under the tool's title, and getLastUsedTime reads that time back for sorting.
 */
package favourite.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

class FavouriteTool {

    private final Context context;
    final String title;
    final String summary;
    final int iconRes;
    private final View.OnClickListener clickListener;
    final View.OnClickListener wrappedClickListener;

    FavouriteTool(Context context, int iconRes, String title, String summary, View.OnClickListener clickListener) {
        this.context = context;
        this.iconRes = iconRes;
        this.title = title;
        this.summary = summary;
        this.clickListener = clickListener;
        this.wrappedClickListener = view -> this.handleClick(clickListener, view);
    }

    /**
     * The time is written only after the listener returns, so an exception from the listener
     * leaves the stored time unchanged.
     */
    private void handleClick(View.OnClickListener listener, View view) {
        listener.onClick(view);
        long now = System.currentTimeMillis();
        setLastUsedTime(now);
    }

    long getLastUsedTime() {
        // Mode 0 is private mode. The key is the displayed title, and a tool that was never
        // clicked reads as 0.
        SharedPreferences preferences = this.context.getSharedPreferences("space.cleaner.favourite_tools.tools", 0);

        return preferences.getLong(this.title, 0L);
    }

    void setLastUsedTime(long time) {
        SharedPreferences preferences = this.context.getSharedPreferences("space.cleaner.favourite_tools.tools", 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(this.title);
        editor.putLong(this.title, time);
        editor.apply();
    }
}
