/*
 * Shows a lock screen that must be passed before another app is launched. It hosts the pattern
 * fragment and, from Android M on devices where fingerprint is available, also listens for a
 * fingerprint through PasswordLockManager. A completed pattern and a successful fingerprint both
 * end in launchCallingApp, which reads the package from the calling_app extra, starts that
 * package's launch intent and finishes. The back button is swallowed.
 */
package com.beltarix.pro.favouriteTools.appLocker;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.beltarix.pro.R;
import com.safedk.android.utils.Logger;

import app.analytics.AppHelper;

import app.analytics.events.AppLogger;
import app.analytics.events.LogLevel;

import callbacks.PatternUnlockListener;

public class PasswordActivity extends AppCompatActivity implements PasswordLockManager.LockCallback, PatternUnlockListener {
    private PasswordLockManager authHelper = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // On recreation the fragment manager restores the existing fragment, so a new one is added
        // only on first creation. commitNow attaches it at once, which triggers onAttachFragment
        // to set the listener.
        if (savedInstanceState == null) {
            PatternLockFragment patternLockFragment = PatternLockFragment.newInstance();
            fragmentManager.beginTransaction()
                    .replace(R.id.container, patternLockFragment)
                    .commitNow();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && PasswordLockManager.isFingerprintAvailable(getApplicationContext())) {
            this.authHelper = new PasswordLockManager();
            // If fingerprint setup throws, the error is logged and authHelper is cleared. The
            // pattern then becomes the only way in, and onDestroy skips stopListening.
            try {
                this.authHelper.init(getApplicationContext());
                this.authHelper.startListening(this);
            } catch (RuntimeException e) {
                AppLogger.getInstance().log(this, LogLevel.ERROR, e.getMessage());
                this.authHelper = null;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the fingerprint listener so it no longer calls back into this destroyed activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && this.authHelper != null) {
            this.authHelper.stopListening();
            this.authHelper = null;
        }

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Don't allow the user to go back
    }

    @Override
    public void onAuthenticationSucceeded() {
        launchCallingApp();
    }

    @Override
    public void onAuthenticationFailed() {
    }

    @Override
    public void onAuthenticationError(CharSequence helpMessage) {
        if (!TextUtils.isEmpty(helpMessage))
            AppLogger.getInstance().log(this, LogLevel.ERROR, helpMessage.toString());
        else
            AppLogger.getInstance().log(this, LogLevel.ERROR, "Unknown error (fingerprint recognition)");
    }
    // ================= PATTERN

    @Override
    public void onAttachFragment(@NonNull Fragment fragment) {
        // Sets this activity as the listener on every attach, including a fragment restored after
        // recreation that onCreate does not add again.
        if (fragment instanceof PatternLockFragment) {
            PatternLockFragment patternLockFragment = (PatternLockFragment) fragment;
            patternLockFragment.setListener(this);
        }
    }

    @Override
    public void onCompleted() {
        launchCallingApp();
    }

    private void launchCallingApp() {
        if (getIntent() != null) {
            String packageName = getIntent().getStringExtra(("calling_app"));
            // With an empty or missing extra the activity stays open, because finish runs only
            // once a package is known.
            if (!TextUtils.isEmpty(packageName)) {
                AppHelper.unblockCleanNotif(getApplicationContext());
                Intent i = getPackageManager().getLaunchIntentForPackage(packageName);
                // getLaunchIntentForPackage returns null for a package with no launcher entry.
                // startActivitySafely then does nothing, but the activity still finishes.
                startActivitySafely(this, i);
                finish();
            }
        }
    }

    // Skips a missing launch intent instead of crashing
    public static void startActivitySafely(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }
}
