/*
 * Builds a card with two switches backed by the default shared preferences. The header switch,
 * under the setting's tag, turns the clipboard feature on or off. A second switch below the title
 * stores whether a clipboard message is shown in the notification. Both start on when their key
 * has never been written.
 */
package com.beltarix.pro.main.userMenu.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.beltarix.pro.R;
import com.beltarix.pro.utils.Utils;

public class ClipboardManagerSettings extends Setting<SwitchCompat, LinearLayout>{

    /**
     * Key for the second switch's state, separate from the card's tag so the two values are stored
     * independently.
     */
    public static final String CLIPBOARD_NOTIF_SHOW_MESSAGE_PREF = "clipboard_notif_show_message";

    ClipboardManagerSettings(Context context, String tag, String group, String title) {
        super(context, tag, group, title);
    }

    @Override
    SwitchCompat getActionView() {
        SwitchCompat actionView = (SwitchCompat) LayoutInflater.from(getContext())
                .inflate(R.layout.switch_view, null, false);

        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        actionView.setChecked(preferences.getBoolean(tag, true));
        actionView.setOnCheckedChangeListener((buttonView, isChecked) -> {

            // Unlike the service-backed cards, the write comes first and the refresh call second.
            // By the time Utils.refreshListenClipboard runs, the in-memory preferences already
            // hold the new value.
            final SharedPreferences.Editor editor = preferences.edit();
            editor.remove(tag);
            editor.putBoolean(tag, isChecked);
            editor.apply();

            Utils.refreshListenClipboard(getContext().getApplicationContext());
        });
        return actionView;
    }

    @Override
    LinearLayout getFunctionView() {
        LinearLayout functionView = (LinearLayout) LayoutInflater.from(getContext())
                .inflate(R.layout.setting_item_with_switch, null, false);

        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        TextView settingTitle = functionView.findViewById(R.id.settingTitle);
        // The text comes from a string resource rather than the setting's title, which
        // SettingAdapter places in the card header.
        settingTitle.setText(getContext().getString(R.string.clipboard_show_message_in_notif_settings));

        SwitchCompat clipboardNotifSwitch = functionView.findViewById(R.id.switchCompat);
        clipboardNotifSwitch.setChecked(preferences.getBoolean(CLIPBOARD_NOTIF_SHOW_MESSAGE_PREF, true));

        clipboardNotifSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {

            // Only this preference changes here; no service or refresh call follows, unlike the
            // header switch.
            final SharedPreferences.Editor editor = preferences.edit();
            editor.remove(CLIPBOARD_NOTIF_SHOW_MESSAGE_PREF);
            editor.putBoolean(CLIPBOARD_NOTIF_SHOW_MESSAGE_PREF, isChecked);
            editor.apply();
        });
        return functionView;
    }
}
