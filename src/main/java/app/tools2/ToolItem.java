/*
 * Holds one tool's display data and wraps its click action so that each click also records the
 * current time in private shared preferences, keyed by the tool's title. getLastUsed reads that
 * timestamp back, with 0 for a tool never clicked; ToolItems sorts on this value.
 */
package app.tools2;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

public class ToolItem {

  final int iconRes;
  final String title;
  final String subtitle;
  final ToolType type;
  boolean active;
  private final Context context;
  private final View.OnClickListener action;
  final View.OnClickListener clickHandler;

  public ToolItem(Context context, int iconRes, String title, String subtitle, ToolType type, boolean active,
      View.OnClickListener action) {
    this.context = context;
    this.iconRes = iconRes;
    this.title = title;
    this.subtitle = subtitle;
    this.type = type;
    this.active = active;
    this.action = action;
    // Runs the supplied action first and then stores the timestamp, so an action that throws skips
    // the save.
    clickHandler = v -> onToolClicked(action, v);
  }

  private void onToolClicked(View.OnClickListener action, View v) {
    action.onClick(v);
    saveLastUsed(System.currentTimeMillis());
  }

  long getLastUsed() {
    final String name = "space.cleaner.favourite_tools.tools";
    SharedPreferences favouritePreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    // Titles are the keys, so two tools with the same title share one timestamp.
    return favouritePreferences.getLong(title, 0L);
  }

  void saveLastUsed(long timestamp) {
    final String name = "space.cleaner.favourite_tools.tools";
    SharedPreferences favouritePreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = favouritePreferences.edit();
    editor.remove(title);
    editor.putLong(title, timestamp);
    editor.apply();
  }
}
