// Stand-in for the biometric prompt helper library: tells whether this device can show a fingerprint prompt
// (fingerprint hardware present, a fingerprint enrolled, and a secure lock screen set).
package com.nestia.biometriclib;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;

public class BiometricPromptManager {

    private final Activity activity;

    private BiometricPromptManager(Activity activity) {
        this.activity = activity;
    }

    public static BiometricPromptManager from(Activity activity) {
        return new BiometricPromptManager(activity);
    }

    @SuppressWarnings({"deprecation", "MissingPermission"})
    public boolean isBiometricPromptEnable() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        FingerprintManager fingerprints = (FingerprintManager) activity.getSystemService(Context.FINGERPRINT_SERVICE);
        KeyguardManager keyguard = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
        try {
            return fingerprints != null && keyguard != null
                    && fingerprints.isHardwareDetected()
                    && fingerprints.hasEnrolledFingerprints()
                    && keyguard.isKeyguardSecure();
        } catch (SecurityException e) {
            // The app lacks the fingerprint permission.
            return false;
        }
    }
}
