package com.beltarix.pro.uninstallAppState;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import app.analytics.AnalyticsTracker;
import app.analytics.LocaleHelper;

import com.beltarix.pro.Application;
import com.beltarix.pro.main.SplashScreen;

/**
 * Started by UninstallAppWorker after an app was removed: hosts UninstallAppDialog for the removed
 * package. Confirming opens the junk cleaner for what the app left behind.
 */
public class UninstallAppStateActivity extends AppCompatActivity implements UninstallAppDialog.UninstallAppDialogListener {

    @Override
    public void onCancel(DialogFragment dialog) {
        finish();
    }

    @Override
    public void onConfirm(DialogFragment dialog) {
        final Intent intent = new Intent(this, SplashScreen.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setAction("space.cleaner.JUNK_CLEANER_NOTIFICATION_ACTION_TYPE");
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // disable default back pressed behavior
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        LocaleHelper.getLocalizedContext(this);

        super.onCreate(savedInstanceState);
        AnalyticsTracker.INSTANCE.trackEvent(Application.getAppContext(), "Trigger Uninstall: activity opened", null, false);
        final String packageName = getIntent().getStringExtra("extra_uninstall_package_name");
        if (!TextUtils.isEmpty(packageName)) {
            if (getSupportFragmentManager().findFragmentByTag("UninstallAppDialog") == null) {
                final DialogFragment dialogFragment = UninstallAppDialog.newInstance(packageName);
                dialogFragment.setCancelable(false);
                dialogFragment.show(getSupportFragmentManager(), "UninstallAppDialog");
            }
        } else {
            finish();
        }
    }
}
