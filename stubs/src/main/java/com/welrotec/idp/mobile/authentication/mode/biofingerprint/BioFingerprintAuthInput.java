// Stand-in for the core SDK's BioFingerprintAuthInput: carries the mode key that a successful
// fingerprint authentication released.
package com.welrotec.idp.mobile.authentication.mode.biofingerprint;

import com.welrotec.idp.mobile.authentication.AuthInput;
import com.welrotec.idp.mobile.authentication.AuthMode;
import com.welrotec.idp.mobile.otp.Token;

import java.util.Arrays;

public class BioFingerprintAuthInput implements AuthInput, Token.ModeKeyHolder {
    private final byte[] modeKey;

    BioFingerprintAuthInput(byte[] modeKey) {
        this.modeKey = modeKey;
    }

    @Override
    public byte[] getModeKey() {
        return modeKey.clone();
    }

    @Override
    public AuthMode getAuthMode() {
        return AuthMode.BIO_FINGERPRINT;
    }

    @Override
    public void wipe() {
        Arrays.fill(modeKey, (byte) 0);
    }
}
