/*
 * Switch card for the info notification. Its state is read from the default shared preferences
 * under the tag and defaults to on. Each flip starts or stops the info notification service
 * through Utils and then saves the new value. Nothing is shown below the title.
 */
package com.beltarix.pro.main.userMenu.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import com.beltarix.pro.R;
import com.beltarix.pro.utils.Utils;

class InfoNotificationSetting extends Setting<SwitchCompat, View> {
    InfoNotificationSetting(Context context, String tag, String group, String title) {
        super(context, tag, group, title);
    }

    @Override
    SwitchCompat getActionView() {
        SwitchCompat actionView = (SwitchCompat) LayoutInflater.from(getContext())
                .inflate(R.layout.switch_view, null, false);

        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // An unset tag counts as enabled, so the switch is checked on first display.
        actionView.setChecked(preferences.getBoolean(tag, true));
        actionView.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                Utils.startInfoNotificationService(getContext().getApplicationContext());
            } else {
                Utils.stopInfoNotificationService(getContext().getApplicationContext());
            }

            final SharedPreferences.Editor editor = preferences.edit();
            // After the remove and put in one editor, the stored value is isChecked. apply makes
            // it readable in memory at once and writes it to disk later.
            editor.remove(tag);
            editor.putBoolean(tag, isChecked);
            editor.apply();
        });

        return actionView;
    }

    @Override
    View getFunctionView() {
        return null;
    }
}
