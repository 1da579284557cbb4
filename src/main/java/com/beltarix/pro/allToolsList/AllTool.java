/*
 * Holds one entry of the tools list and remembers when it was last used. Its click listener runs
 * the supplied action and then stores the current time in a private SharedPreferences file, keyed
 * by the tool's title. getLastUsingTime reads that time back so the list can be sorted.
 */
package com.beltarix.pro.allToolsList;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

class AllTool {

    private static final String TOOL_PREFERENCES_STORAGE = "space.cleaner.favourite_tools.tools";

    private final Context context;
    final int iconID;
    final String title;
    final String description;
    final AllToolsID toolsID;
    /**
     * Not final, so the adapter's updateToolUsed can change it after construction.
     */
    boolean showAnimation;
    final View.OnClickListener clickListener;
    private final View.OnClickListener buttonAction;

    AllTool(final Context desktopContext, int tooleIcon, String toolTitle, String toolDescription, AllToolsID toolsID,
            boolean showAnimation, View.OnClickListener listener) {
        this.context = desktopContext;
        this.iconID = tooleIcon;
        this.title = toolTitle;
        this.description = toolDescription;
        this.toolsID = toolsID;
        this.showAnimation = showAnimation;
        this.buttonAction = listener;
        // The action runs first, so if it throws, no time is saved for this click.
        this.clickListener = view -> {
            buttonAction.onClick(view);
            saveLastUsingTime(System.currentTimeMillis());
        };

    }

    void saveLastUsingTime(long time) {
        SharedPreferences preferences = context.getSharedPreferences(TOOL_PREFERENCES_STORAGE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(title);
        editor.putLong(title, time);
        editor.apply();
    }

    long getLastUsingTime() {
        SharedPreferences preferences = context.getSharedPreferences(TOOL_PREFERENCES_STORAGE, Context.MODE_PRIVATE);
        // A title that has never been saved reads as 0.
        return preferences.getLong(title, 0L);
    }

}
