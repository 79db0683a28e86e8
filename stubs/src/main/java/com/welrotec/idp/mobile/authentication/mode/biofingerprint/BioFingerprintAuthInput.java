// Stand-in for the core SDK's BioFingerprintAuthInput: carries the mode key that a successful
// fingerprint authentication released.
package com.welrotec.idp.mobile.authentication.mode.biofingerprint;

import com.welrotec.idp.mobile.authentication.AuthMode;
import com.welrotec.idp.mobile.otp.Token;

public class BioFingerprintAuthInput extends Token.ModeKeyHolder {
    BioFingerprintAuthInput(byte[] modeKey) {
        super(AuthMode.BIO_FINGERPRINT, modeKey);
    }
}
