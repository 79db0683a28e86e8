// Stand-in for the core SDK's biometric authentication callbacks.
package com.welrotec.idp.mobile.authentication.mode.biometric;

import com.welrotec.idp.mobile.core.IdpException;

public interface BiometricAuthenticationCallbacks {
    void onSuccess(BiometricAuthInput authInput);

    void onError(IdpException exception);

    void onAuthenticationError(int errorCode, CharSequence errString);

    void onAuthenticationHelp(int helpCode, CharSequence helpString);

    void onAuthenticationSucceeded();

    void onAuthenticationFailed();
}
