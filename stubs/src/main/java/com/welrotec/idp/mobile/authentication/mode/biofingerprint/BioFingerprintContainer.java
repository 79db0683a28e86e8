// Stand-in for the core SDK's bio-fingerprint container. The sensor is a device that can't be
// had: this asks Android's FingerprintManager and, when it reports success, releases the token's
// bio-fingerprint mode key into a BioFingerprintAuthInput.
package com.welrotec.idp.mobile.authentication.mode.biofingerprint;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;

import com.welrotec.idp.mobile.authentication.AuthMode;
import com.welrotec.idp.mobile.core.IdpException;
import com.welrotec.idp.mobile.otp.Token;

@SuppressWarnings("deprecation")
public class BioFingerprintContainer {
    private final Context context;

    BioFingerprintContainer(Context context) {
        this.context = context;
    }

    public void authenticateUser(final Token token, CancellationSignal signal,
                                 final BioFingerprintAuthenticationCallbacks callbacks) {
        FingerprintManager manager = context.getSystemService(FingerprintManager.class);
        callbacks.onStartFPSensor();
        manager.authenticate(null, signal, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                callbacks.onAuthenticationSucceeded();
                try {
                    callbacks.onSuccess(new BioFingerprintAuthInput(token.releaseModeKey(AuthMode.BIO_FINGERPRINT)));
                } catch (IdpException e) {
                    callbacks.onError(e);
                }
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                callbacks.onAuthenticationError(errorCode, errString);
            }

            @Override
            public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                callbacks.onAuthenticationHelp(helpCode, helpString);
            }

            @Override
            public void onAuthenticationFailed() {
                callbacks.onAuthenticationFailed();
            }
        }, new Handler(Looper.getMainLooper()));
    }
}
