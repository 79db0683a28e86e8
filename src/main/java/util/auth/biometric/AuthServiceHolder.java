/*
 * Creates the three core auth services once, with the biometric and bio-fingerprint ones bound to
 * the given context, and keeps them together with that context. Every caller holding this instance
 * therefore shares the same service objects.
 */
package util.auth.biometric;

import android.content.Context;

import com.welrotec.idp.mobile.authentication.mode.biofingerprint.BioFingerprintAuthService;
import com.welrotec.idp.mobile.authentication.mode.biometric.BiometricAuthService;
import com.welrotec.idp.mobile.authentication.mode.pin.PinAuthService;

/**
 * The core's auth services that a token device uses, with the context they were made for.
 */
public class AuthServiceHolder {
    private final Context context;
    private final PinAuthService pinService;
    private final BiometricAuthService biometricService;
    private final BioFingerprintAuthService bioFingerprintService;

    /**
     * The PIN service needs no context; the other two get the same context that getContext
     * returns.
     */
    public AuthServiceHolder(Context context) {
        this.context = context;
        this.pinService = new PinAuthService();
        this.biometricService = new BiometricAuthService(context);
        this.bioFingerprintService = new BioFingerprintAuthService(context);
    }

    public Context getContext() {
        return context;
    }

    public PinAuthService getPinService() {
        return pinService;
    }

    public BiometricAuthService getBiometricService() {
        return biometricService;
    }

    public BioFingerprintAuthService getBioFingerprintService() {
        return bioFingerprintService;
    }
}
