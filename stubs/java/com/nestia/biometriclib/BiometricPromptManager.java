// Stand-in for the nestia biometriclib (com.nestia.biometriclib, not served by any registry): only what this app calls.
package com.nestia.biometriclib;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * A fingerprint device that always has hardware and an enrolled fingerprint. authenticate()
 * reports the outcome set in {@link #result}, or else in the system property
 * "biometric.result": "succeeded", "failed", "cancelled" or "error". Nothing set (or any other
 * value) means "cancelled".
 */
public class BiometricPromptManager {

    /** The outcome of the next authenticate() calls; null falls back to the system property. */
    public static volatile String result;

    public interface OnBiometricIdentifyCallback {
        void onUsePassword();

        void onSucceeded();

        void onFailed();

        void onError(int code, String reason);

        void onCancel();
    }

    private BiometricPromptManager() {
    }

    public static BiometricPromptManager from(Activity activity) {
        return new BiometricPromptManager();
    }

    public boolean isHardwareDetected() {
        return true;
    }

    public boolean hasEnrolledFingerprints() {
        return true;
    }

    public boolean isBiometricPromptEnable() {
        return true;
    }

    /** Posts the set outcome to the callback on the main thread. */
    public void authenticate(final OnBiometricIdentifyCallback callback) {
        final String outcome = outcome();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if ("succeeded".equals(outcome)) {
                    callback.onSucceeded();
                } else if ("failed".equals(outcome)) {
                    callback.onFailed();
                } else if ("error".equals(outcome)) {
                    callback.onError(7, "Fingerprint error");
                } else {
                    callback.onCancel();
                }
            }
        });
    }

    private static String outcome() {
        String value = result != null ? result : System.getProperty("biometric.result");
        return value == null ? "cancelled" : value.trim().toLowerCase();
    }
}
