/*
 * Base for a settings row. It holds the title, description, preference key and context, and asks
 * subclasses for an action view and a function view; a null return means the row omits that slot.
 */
package app.settings;

import android.content.Context;
import android.view.View;

abstract class SettingsItem<ActionViewType extends View, FunctionViewType extends View> {
    final String title;
    final String description;
    final String prefKey;
    private final Context context;

    SettingsItem(Context context, String key, String title, String descr) {
        prefKey = key;
        this.title = title;
        this.description = descr;
        this.context = context;
    }

    abstract ActionViewType createActionView();

    abstract FunctionViewType createFunctionView();

    Context getContext() {
        return context;
    }
}
