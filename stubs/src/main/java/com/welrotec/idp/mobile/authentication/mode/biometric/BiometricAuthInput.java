// Stand-in for the core SDK's BiometricAuthInput: carries the mode key that a successful
// biometric authentication released.
package com.welrotec.idp.mobile.authentication.mode.biometric;

import com.welrotec.idp.mobile.authentication.AuthMode;
import com.welrotec.idp.mobile.otp.Token;

public class BiometricAuthInput extends Token.ModeKeyHolder {
    BiometricAuthInput(byte[] modeKey) {
        super(AuthMode.BIOMETRIC, modeKey);
    }
}
