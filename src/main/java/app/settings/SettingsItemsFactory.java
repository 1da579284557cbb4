/*
 * Builds the ordered list of settings rows for SettingsAdapter. Reminder, language and
 * keep-notification rows always come first. The clipboard row is added only below Android 10 (API
 * 29), and the consent row only when privacy options are required. String resources supply each
 * row's preference key, title and description.
 */
package app.settings;

import android.content.Context;
import android.os.Build;

import com.beltarix.pro.Application;
import com.beltarix.pro.R;

import ads.ConsentManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class SettingsItemsFactory {
    static List<SettingsItem> createSettingsItems(Context context) {
        List<SettingsItem> settingsItems = new ArrayList<>(Arrays.asList(
            new ReminderItem(context, context.getString(R.string.main_settings_reminder_key), context.getString(R.string.main_settings_reminder_title), context.getString(R.string.main_settings_reminder_descr)),
            new LanguageItem(context, context.getString(R.string.main_settings_language_key), context.getString(R.string.main_settings_language_pref), context.getString(R.string.main_settings_language_summ)),
            new ToggleSwitchItem(context, context.getString(R.string.settings_keep_notif_key), context.getString(R.string.settings_keep_notif_title), context.getString(R.string.settings_keep_notif_descr))
        ));
        // Clipboard notification item only below API 29
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // Index 3 equals the list's current size, so the clipboard row lands right after the
            // keep-notification row and before any consent row.
            settingsItems.add(
                3,
                new ClipboardNotifToggle(
                    context,
                    context.getString(R.string.main_settings_clipboard_key),
                    context.getString(R.string.main_settings_clipboard_title),
                    context.getString(R.string.main_settings_clipboard_title_descr)
                )
            );
        }

        // The consent check uses the application context, while the rows get the caller's context.
        if (ConsentManager.Companion.getInstance(Application.getAppContext()).isPrivacyOptionsRequired()) {
            // This row's title is the app name string.
            settingsItems.add(new ActionButtonItem(context, context.getString(R.string.settings_gdpr_agree_again), context.getString(R.string.app_name), context.getString(R.string.settings_gdpr_agree_again_descr)));
        }
        return settingsItems;
    }
}
