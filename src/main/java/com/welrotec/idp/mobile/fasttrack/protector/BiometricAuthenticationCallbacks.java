package com.welrotec.idp.mobile.fasttrack.protector;

/**
 * The app's callbacks for a biometric authentication. They are called on the main thread.
 */
public interface BiometricAuthenticationCallbacks {
    void onSuccess(ProtectorAuthInput authInput);

    void onAuthenticationStatus(int status, String message);
}
