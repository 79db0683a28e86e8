/*
 * Declares how a provisioned token is unlocked. The PIN can be changed with either strings or a
 * pair of ProtectorAuthInputs. An optional biometric mode is activated with the current PIN or an
 * auth input and is then used through authenticateWithBiometric, whose callbacks hand back a
 * ProtectorAuthInput. The bio-fingerprint calls mirror the biometric ones and are deprecated.
 */
package com.welrotec.idp.mobile.fasttrack.protector;

import android.os.CancellationSignal;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.welrotec.idp.mobile.fasttrack.FastTrackException;

/**
 * A provisioned token: its PIN and the auth modes that unlock it.
 */
public interface TokenDevice {

    MobileProtector.OtpType getType();

    void changePin(@NonNull String oldPin, @NonNull String newPin) throws FastTrackException;

    void changePin(@NonNull ProtectorAuthInput oldPin, @NonNull ProtectorAuthInput newPin) throws FastTrackException;

    @Deprecated
    boolean isBioFingerprintModeActivated();

    @Deprecated
    void activateBioFingerprintMode(@NonNull String pin) throws FastTrackException;

    @Deprecated
    void activateBioFingerprintMode(@NonNull ProtectorAuthInput input) throws FastTrackException;

    @Deprecated
    void deActivateBioFingerprintMode() throws FastTrackException;

    /**
     * The CancellationSignal lets the app stop a pending authentication; results arrive through
     * the callbacks, not as a return value.
     */
    @Deprecated
    void authenticateWithBioFingerprint(@NonNull CancellationSignal signal, @NonNull BioFingerprintAuthenticationCallbacks callbacks);

    boolean isBiometricModeActivated();

    void activateBiometricMode(@NonNull String pin) throws FastTrackException;

    void activateBiometricMode(@NonNull ProtectorAuthInput input) throws FastTrackException;

    void deActivateBiometricMode() throws FastTrackException;

    /**
     * Same flow as the bio-fingerprint call, plus the texts shown in the prompt and its negative
     * button; success hands a ProtectorAuthInput to the callbacks.
     */
    void authenticateWithBiometric(@NonNull String title, @Nullable String subtitle, @Nullable String description,
            @NonNull String negativeButtonTitle, @NonNull CancellationSignal signal,
            @NonNull BiometricAuthenticationCallbacks callbacks);
}
