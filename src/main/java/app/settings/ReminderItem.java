package app.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;
import androidx.work.WorkManager;

import com.beltarix.pro.R;
import com.beltarix.pro.main.reminder.ReminderScheduler;

/**
 * Switch that schedules or cancels the periodic reminder work and keeps the state under prefKey.
 */
class ReminderItem extends SettingsItem<SwitchCompat, View> {

    ReminderItem(Context context, String key, String title, String descr) {
        super(context, key, title, descr);
    }

    private void onSwitchToggled(SharedPreferences prefs, boolean newState) {
        Context appContext = getContext().getApplicationContext();
        if (newState) {
            new ReminderScheduler().schedule(appContext);
        } else {
            // The unique name ReminderScheduler enqueues the work under.
            WorkManager.getInstance(appContext).cancelUniqueWork("com.beltarix.super.cleaner");
        }
        prefs.edit().putBoolean(prefKey, newState).apply();
    }

    @Override
    SwitchCompat createActionView() {
        SwitchCompat view = (SwitchCompat) LayoutInflater.from(getContext()).inflate(R.layout.settings_item_switch, null, false);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        // On while the preference is unset, as the reminder is scheduled from the start.
        view.setChecked(prefs.getBoolean(prefKey, true));
        view.setOnCheckedChangeListener((button, newState) -> onSwitchToggled(prefs, newState));
        return view;
    }

    @Override
    View createFunctionView() {
        return null;
    }
}
