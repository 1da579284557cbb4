/*
 * Switch card for the cleaner notification toggle. Its state sits in the default shared
 * preferences under the tag and defaults to on. Each flip calls CleanerNotification to enable or
 * disable the toggle before saving the new value. No view appears below the title.
 */
package com.beltarix.pro.main.userMenu.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import com.beltarix.pro.R;
import com.beltarix.pro.notificationCleaner.CleanerNotification;

class SwitchSetting extends Setting<SwitchCompat, View> {

    SwitchSetting(Context context, String tag, String group, String title) {
        super(context, tag, group, title);
    }

    @Override
    SwitchCompat getActionView() {
        SwitchCompat settingToggleView = (SwitchCompat) LayoutInflater.from(getContext())
                .inflate(R.layout.switch_view, null, false);

        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // An unset key reads as true, so the switch starts checked.
        settingToggleView.setChecked(preferences.getBoolean(tag, true));
        settingToggleView.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                // The card's own context is passed here, whereas the Utils-backed switch settings
                // pass the application context.
                CleanerNotification.enableNotificationToggle(getContext());
            } else {
                CleanerNotification.disableNotificationToggle(getContext());
            }

            final SharedPreferences.Editor editor = preferences.edit();
            // Because the put comes after the remove in the same editor, isChecked ends up stored.
            // apply publishes it in memory immediately and writes it to disk in the background.
            editor.remove(tag);
            editor.putBoolean(tag, isChecked);
            editor.apply();
        });
        return settingToggleView;
    }

    @Override
    View getFunctionView() {
        return null;
    }
}
