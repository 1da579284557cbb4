/*
 * Settings row with a single button that reopens the consent privacy-options form and records that
 * the button was used. createActionView wires the button to onActionClicked, and the row has no
 * function view.
 */
package app.settings;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.google.android.ump.FormError;

import com.beltarix.pro.Application;
import com.beltarix.pro.R;

import ads.ConsentManager;

public class ActionButtonItem extends SettingsItem<View, View> {
    ActionButtonItem(Context context, String key, String title, String descr) {
        super(context, key, title, descr);
    }

    private void showResultMessage(FormError error) {
        if (error != null) {
            Toast.makeText(getContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void onActionClicked(SharedPreferences prefs, View view) {
        // Show privacy options form
        Activity activity = null;
        // The form needs an Activity. With any other Context it is not shown, but the preference
        // below is still written.
        if (getContext() instanceof Activity) {
            activity = (Activity) getContext();
        }
        if (activity != null) {
            ConsentManager.Companion.getInstance(Application.getAppContext()).showPrivacyOptionsForm(activity, this::showResultMessage);
        }

        // Update shared preferences
        SharedPreferences.Editor editor = prefs.edit();
        // The key ends up true whether or not the form was shown.
        editor.remove(prefKey);
        editor.putBoolean(prefKey, true);
        editor.apply();
    }

    @Override
    View createActionView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated without a parent; SettingsAdapter gives it layout params when it adds the view
        // to the row.
        FrameLayout view = (FrameLayout) inflater.inflate(R.layout.settings_action_btn_layout, null, false);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        view.findViewById(R.id.btn_action_action).setOnClickListener(v -> onActionClicked(prefs, v));
        return view;
    }

    @Override
    View createFunctionView() {
        // Returning null makes SettingsAdapter remove the function slot from this row.
        return null;
    }
}
