// Stand-in for the core SDK's BiometricAuthInput: carries the mode key that a successful
// biometric authentication released.
package com.welrotec.idp.mobile.authentication.mode.biometric;

import com.welrotec.idp.mobile.authentication.AuthInput;
import com.welrotec.idp.mobile.authentication.AuthMode;
import com.welrotec.idp.mobile.otp.Token;

import java.util.Arrays;

public class BiometricAuthInput implements AuthInput, Token.ModeKeyHolder {
    private final byte[] modeKey;

    BiometricAuthInput(byte[] modeKey) {
        this.modeKey = modeKey;
    }

    @Override
    public byte[] getModeKey() {
        return modeKey.clone();
    }

    @Override
    public AuthMode getAuthMode() {
        return AuthMode.BIOMETRIC;
    }

    @Override
    public void wipe() {
        Arrays.fill(modeKey, (byte) 0);
    }
}
