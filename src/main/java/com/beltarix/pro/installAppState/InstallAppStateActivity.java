package com.beltarix.pro.installAppState;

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

public class InstallAppStateActivity extends AppCompatActivity implements InstallAppStateDialogFragment.InstallAppStateListener {

    private void showInstallDialog(String packageName) {
        final DialogFragment dialogFragment = InstallAppStateDialogFragment.newInstance(packageName);
        dialogFragment.setCancelable(false);
        dialogFragment.show(getSupportFragmentManager(), "InstallAppStateDialogFragment");
    }

    @Override
    public void onDialogCancelled(DialogFragment dialog) {
        finish();
    }

    @Override
    public void onDialogConfirmed(DialogFragment dialog) {
        final Intent intent = new Intent(this, SplashScreen.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setAction("beltarix.cleaner.THREATS_CHECK_ACTION_TYPE");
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
        AnalyticsTracker.INSTANCE.trackEvent(Application.getAppContext(), "Trigger Install: activity opened", null, false);
        if (getIntent() != null) {
            final String packageName = getIntent().getStringExtra("extra_install_package_name");
            if (!TextUtils.isEmpty(packageName)
                    && getSupportFragmentManager().findFragmentByTag("InstallAppStateDialogFragment") == null)
                showInstallDialog(packageName);
        }
    }
}
