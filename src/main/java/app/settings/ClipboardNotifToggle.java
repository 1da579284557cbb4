/*
 * Settings row for the clipboard notification with two switches. The main switch stores the item's
 * own key and then refreshes the clipboard notification. A second switch, in the function view,
 * stores the separate clipboard_notif_show_message flag. Both default to on when nothing is
 * stored. Each switch gets its checked state before its listener is attached, so building the row
 * writes nothing and triggers no refresh.
 */
package app.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.beltarix.pro.R;

import app.analytics.AppHelper;

public class ClipboardNotifToggle extends SettingsItem<SwitchCompat, LinearLayout> {
    ClipboardNotifToggle(Context context, String key, String title, String descr) {
        super(context, key, title, descr);
    }

    private void onToggled(SharedPreferences prefs, CompoundButton button, boolean checked) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(prefKey);
        editor.putBoolean(prefKey, checked);
        editor.apply();

        // Runs after apply, which updates the in-memory preferences at once, so anything read from
        // the default preferences afterwards already sees the new value.
        AppHelper.clipboardNotifIfRunning(getContext().getApplicationContext());
    }

    /**
     * Static because it writes a fixed key instead of prefKey.
     */
    private static void onClipboardToggled(SharedPreferences prefs, CompoundButton button, boolean checked) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("clipboard_notif_show_message");
        editor.putBoolean("clipboard_notif_show_message", checked);
        editor.apply();
    }

    @Override
    SwitchCompat createActionView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        SwitchCompat view = (SwitchCompat) inflater.inflate(R.layout.settings_item_switch, null, false);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        view.setChecked(prefs.getBoolean(prefKey, true));
        view.setOnCheckedChangeListener((button, checked) -> onToggled(prefs, button, checked));
        return view;
    }

    @Override
    LinearLayout createFunctionView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.settings_clipboard_notification_function, null, false);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        TextView text = view.findViewById(R.id.description);
        // The description comes from a fixed string resource, not from the item's descr argument.
        text.setText(getContext().getString(R.string.main_settings_clipboard_pref_7));
        SwitchCompat switchCompat = view.findViewById(R.id.settings_item_right_switch);
        switchCompat.setChecked(prefs.getBoolean("clipboard_notif_show_message", true));
        switchCompat.setOnCheckedChangeListener((button, checked) -> onClipboardToggled(prefs, button, checked));

        return view;
    }
}
