// Stand-in for the core SDK's BioFingerprintAuthService: support and enrolment come from
// Android's FingerprintManager.
package com.welrotec.idp.mobile.authentication.mode.biofingerprint;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;

import com.welrotec.idp.mobile.authentication.AuthMode;

@SuppressWarnings("deprecation")
public class BioFingerprintAuthService {
    private final Context context;

    public BioFingerprintAuthService(Context context) {
        this.context = context;
    }

    public AuthMode getAuthMode() {
        return AuthMode.BIO_FINGERPRINT;
    }

    public boolean isSupported() {
        FingerprintManager manager = context.getSystemService(FingerprintManager.class);
        return manager != null && manager.isHardwareDetected();
    }

    public boolean isConfigured() {
        FingerprintManager manager = context.getSystemService(FingerprintManager.class);
        return manager != null && manager.hasEnrolledFingerprints();
    }

    public BioFingerprintContainer getBioFingerprintContainer() {
        return new BioFingerprintContainer(context);
    }
}
