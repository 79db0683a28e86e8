package com.welrotec.idp.mobile.fasttrack.protector;

/**
 * The app's callbacks for a bio-fingerprint authentication. They are called on the main thread.
 */
@Deprecated
public interface BioFingerprintAuthenticationCallbacks {
    void onSuccess(ProtectorAuthInput authInput);

    void onStartFPSensor();

    void onAuthenticationStatus(int status, String message);
}
