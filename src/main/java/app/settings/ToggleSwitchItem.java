/*
 * Settings switch that starts or stops the info notification and stores the choice under the
 * item's key. It shows on when no value is stored. Its state is set before the listener is
 * attached, so opening settings starts or stops nothing. It has no function view.
 */
package app.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

import com.beltarix.pro.R;

import app.analytics.AppHelper;

class ToggleSwitchItem extends SettingsItem<SwitchCompat, View> {

    ToggleSwitchItem(Context context, String key, String title, String descr) {
        super(context, key, title, descr);
    }

    private void onSwitchToggled(SharedPreferences prefs, CompoundButton button, boolean newState) {
        if (newState) {
            // The notification is started or stopped before the new state is saved.
            AppHelper.startInfoNotification(getContext().getApplicationContext());
        } else {
            AppHelper.stopInfoNotification(getContext().getApplicationContext());
        }

        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(prefKey);
        editor.putBoolean(prefKey, newState);
        editor.apply();
    }

    @Override
    View createFunctionView() {
        return null;
    }

    @Override
    SwitchCompat createActionView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        SwitchCompat view = (SwitchCompat) inflater.inflate(R.layout.settings_item_switch, null, false);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        view.setChecked(prefs.getBoolean(prefKey, true));
        view.setOnCheckedChangeListener((button, newState) -> onSwitchToggled(prefs, button, newState));
        return view;
    }
}
