package com.beltarix.pro.favouriteTools.appLocker;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;

import androidx.annotation.RequiresApi;

/**
 * Fingerprint unlock for the lock screen: listens for one fingerprint read and reports the outcome
 * to a LockCallback until stopListening cancels it.
 */
@RequiresApi(api = Build.VERSION_CODES.M)
public class PasswordLockManager {

    public interface LockCallback {
        void onAuthenticationSucceeded();

        void onAuthenticationFailed();

        void onAuthenticationError(CharSequence helpMessage);
    }

    private FingerprintManager fingerprintManager;
    private CancellationSignal cancellationSignal;

    /**
     * True only with fingerprint hardware and at least one enrolled finger; false when the
     * fingerprint permission is missing.
     */
    public static boolean isFingerprintAvailable(Context context) {
        FingerprintManager manager = context.getSystemService(FingerprintManager.class);
        try {
            return manager != null && manager.isHardwareDetected() && manager.hasEnrolledFingerprints();
        } catch (SecurityException e) {
            return false;
        }
    }

    public void init(Context context) {
        fingerprintManager = context.getSystemService(FingerprintManager.class);
        if (fingerprintManager == null) {
            throw new IllegalStateException("No fingerprint service");
        }
    }

    public void startListening(LockCallback callback) {
        cancellationSignal = new CancellationSignal();
        fingerprintManager.authenticate(null, cancellationSignal, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                callback.onAuthenticationSucceeded();
            }

            @Override
            public void onAuthenticationFailed() {
                callback.onAuthenticationFailed();
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                callback.onAuthenticationError(errString);
            }
        }, null);
    }

    public void stopListening() {
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }
}
