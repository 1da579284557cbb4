/*
 * Builds the ordered list of cards for the settings screen. Each card gets a preference key, a
 * group title and a setting title from string resources. The order of the list is the order on
 * screen.
 */
package com.beltarix.pro.main.userMenu.settings;

import android.content.Context;

import com.google.ads.consent.ConsentInformation;
import com.beltarix.pro.Application;
import com.beltarix.pro.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class Settings {

    static List<Setting> get(final Context context) {
        // Six cards are always present: notifications, language, info notification, clipboard, app
        // locker and power state. The Arrays.asList result is copied into an ArrayList because the
        // fixed-size list would reject the add below.
        List<Setting> settings = new ArrayList<>(Arrays.asList(
                new SwitchSetting(context, context.getString(R.string.toggleNotificationsPref), context.getString(R.string.notificationsSettingsCategoryTitle), context.getString(R.string.notificationsToggleSettingTitle)),
                new LanguageSetting(context, context.getString(R.string.pref_language_key), context.getString(R.string.languageSettingsCategoryTitle), context.getString(R.string.languageSettingTitle)),
                new InfoNotificationSetting(context, context.getString(R.string.toggleInfoNotificationPref), context.getString(R.string.infoNotifSettingsCategoryTitle), context.getString(R.string.infoNotifToggleSettingTitle)),
                new ClipboardManagerSettings(context, context.getString(R.string.clipboard_manager_pref), context.getString(R.string.clipboardSettingsCategoryTitle), context.getString(R.string.clipboardTogleSettingsTitle)),
                new AppLockerSettings(context, context.getString(R.string.toggleAppLockerPref), context.getString(R.string.appLockerTitle), context.getString(R.string.app_lock)),
                new ChargingSettings(context, context.getString(R.string.togglePowerStatePref), context.getString(R.string.powerStateSettingsTitle), context.getString(R.string.powerStateTogleSettingsTitle)))
        );

        final ConsentInformation consentInformation = ConsentInformation.getInstance(Application.getAppContext());
        // The personalized ads card is appended last, only when the consent SDK reports the
        // request location as inside the EEA or unknown. Elsewhere the list holds six items.
        if (consentInformation.isRequestLocationInEeaOrUnknown())
            settings.add(new GeneralSettings(context, context.getString(R.string.togglePersonalizedAdsPref), context.getString(R.string.ads_settings), context.getString(R.string.opt_out_personalized_ads)));

        return settings;
    }
}
