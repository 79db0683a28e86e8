// Stand-in for the core SDK's bio-fingerprint authentication callbacks.
package com.welrotec.idp.mobile.authentication.mode.biofingerprint;

import com.welrotec.idp.mobile.core.IdpException;

public interface BioFingerprintAuthenticationCallbacks {
    void onSuccess(BioFingerprintAuthInput authInput);

    void onStartFPSensor();

    void onError(IdpException exception);

    void onAuthenticationError(int errorCode, CharSequence errString);

    void onAuthenticationHelp(int helpCode, CharSequence helpString);

    void onAuthenticationSucceeded();

    void onAuthenticationFailed();
}
