package com.beltarix.pro.main.userMenu.settings;

import android.content.Context;
import android.view.View;

/**
 * One row of the settings list: group and title are shown as text, and subclasses that store a
 * value use tag as their SharedPreferences key. The action and function views may be null.
 */
abstract class Setting<ActionViewType extends View, FunctionViewType extends View> {

    private final Context context;
    final String tag;
    final String group;
    final String title;

    Setting(Context context, String tag, String group, String title) {
        this.tag = tag;
        this.group = group;
        this.title = title;
        this.context = context;
    }

    Context getContext() {
        return context;
    }

    /**
     * Returns the view placed on the setting card next to its title, or null if the setting has none.
     */
    abstract ActionViewType getActionView();

    /**
     * Returns the view placed below the setting title, or null if the setting has none.
     */
    abstract FunctionViewType getFunctionView();
}
