/*
 * Offers a switch to opt out of personalized ads, shown only when Settings adds it. Its first
 * state comes from the stored preference or, when none is stored, from the Google consent SDK
 * status. Flipping it reconfigures mediation through Utils, updates the consent status in the SDK,
 * and stores the choice.
 */
package com.beltarix.pro.main.userMenu.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.beltarix.pro.Application;
import com.beltarix.pro.R;
import com.beltarix.pro.utils.Utils;

public class GeneralSettings extends Setting<SwitchCompat, View> {
    GeneralSettings(Context context, String tag, String group, String title){
        super(context, tag, group, title);
    }

    @Override
    SwitchCompat getActionView() {
        SwitchCompat actionView = (SwitchCompat) LayoutInflater.from(getContext())
                .inflate(R.layout.switch_view, null, false);

        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        ConsentStatus userPreference = ConsentInformation.getInstance(Application.getAppContext()).getConsentStatus();
        // With no stored value, the switch starts checked unless the consent status is
        // PERSONALIZED. For example, UNKNOWN and NON_PERSONALIZED both show it checked.
        actionView.setChecked(preferences.getBoolean(tag, userPreference != ConsentStatus.PERSONALIZED));
        actionView.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Checked means opted out, so the mediation setup receives the inverse: true when
            // personalized ads are allowed.
            Utils.setupMediationNetwork(getContext().getApplicationContext(), !isChecked);
            // The SDK consent status is set before the preference is written, so both match the
            // switch after each flip.
            ConsentStatus status = isChecked ? ConsentStatus.NON_PERSONALIZED : ConsentStatus.PERSONALIZED;
            ConsentInformation.getInstance(Application.getAppContext()).setConsentStatus(status);
            final SharedPreferences.Editor editor = preferences.edit();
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
