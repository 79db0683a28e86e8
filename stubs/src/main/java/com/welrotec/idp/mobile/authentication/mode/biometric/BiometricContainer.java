// Stand-in for the core SDK's biometric container. The sensor is a device that can't be had:
// this shows Android's BiometricPrompt and, when it reports success, releases the token's
// biometric mode key into a BiometricAuthInput.
package com.welrotec.idp.mobile.authentication.mode.biometric;

import android.content.Context;
import android.hardware.biometrics.BiometricPrompt;
import android.os.CancellationSignal;

import com.welrotec.idp.mobile.authentication.AuthMode;
import com.welrotec.idp.mobile.core.IdpException;
import com.welrotec.idp.mobile.otp.Token;

import java.util.concurrent.Executor;

public class BiometricContainer {
    private final Context context;

    BiometricContainer(Context context) {
        this.context = context;
    }

    public void authenticateUser(final Token token, String title, String subtitle, String description,
                                 final String negativeButtonTitle, CancellationSignal signal,
                                 final BiometricAuthenticationCallbacks callbacks) {
        Executor executor = context.getMainExecutor();
        BiometricPrompt.Builder builder = new BiometricPrompt.Builder(context).setTitle(title)
                .setNegativeButton(negativeButtonTitle, executor, (dialog, which) -> callbacks.onAuthenticationError(
                        BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, negativeButtonTitle));
        if (subtitle != null) {
            builder.setSubtitle(subtitle);
        }
        if (description != null) {
            builder.setDescription(description);
        }
        builder.build().authenticate(signal, executor, new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                callbacks.onAuthenticationSucceeded();
                try {
                    callbacks.onSuccess(new BiometricAuthInput(token.releaseModeKey(AuthMode.BIOMETRIC)));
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
        });
    }
}
