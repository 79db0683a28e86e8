// Stand-in for the core SDK's BiometricAuthService: availability comes from Android's
// BiometricManager (BIOMETRIC_SUCCESS 0, ERROR_HW_UNAVAILABLE 1, ERROR_NONE_ENROLLED 11,
// ERROR_NO_HARDWARE 12).
package com.welrotec.idp.mobile.authentication.mode.biometric;

import android.content.Context;
import android.hardware.biometrics.BiometricManager;

import com.welrotec.idp.mobile.authentication.AuthMode;

public class BiometricAuthService {
    private final Context context;

    public BiometricAuthService(Context context) {
        this.context = context;
    }

    public AuthMode getAuthMode() {
        return AuthMode.BIOMETRIC;
    }

    @SuppressWarnings("deprecation")
    public int canAuthenticate() {
        BiometricManager manager = context.getSystemService(BiometricManager.class);
        return manager == null ? BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE : manager.canAuthenticate();
    }

    public BiometricContainer getBiometricContainer() {
        return new BiometricContainer(context);
    }
}
