/*
 * Declares the OATH protector. The Builder fixes the TLS settings and root policy, and
 * withDeviceFingerprintSource and withCustomHeaders return the protector so calls can be chained.
 * Each provision call reports through an OathTokenDeviceCreationCallback instead of returning a
 * value. Token devices are then listed, fetched or removed by the name given when they were
 * provisioned.
 */
package com.welrotec.idp.mobile.fasttrack.protector.oath;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.welrotec.idp.mobile.fasttrack.FastTrackException;
import com.welrotec.idp.mobile.fasttrack.MobileFingerprintSource;
import com.welrotec.idp.mobile.fasttrack.MobileTlsConfiguration;
import com.welrotec.idp.mobile.fasttrack.protector.MobileProtector;

import java.security.cert.X509Certificate;
import java.util.Map;
import java.util.Set;

/**
 * Provisions OATH token devices (TOTP, HOTP, OCRA, dCVV) and keeps them. Each token's secret is
 * sealed under the PIN given at provisioning; TOTP and OCRA tokens use the DefaultSettings.OATH_*
 * values. The callback is called on the main thread.
 */
public interface OathMobileProtector extends MobileProtector {

    /**
     * The hash used for the OTP; ProtectorStore saves it by its enum name and maps it back to the
     * core's hash type when reading.
     */
    enum HashAlgorithm {
        SHA1, SHA256, SHA512
    }

    /**
     * Saved by name in ProtectorStore and mapped back to the core's step type for TOTP, OCRA and
     * dCVV entries.
     */
    enum TimeStepType {
        NONE, SECONDS, MINUTES, HOURS
    }

    @NonNull
    OathMobileProtector withDeviceFingerprintSource(@NonNull MobileFingerprintSource mobileFingerprintSource);

    @NonNull
    OathMobileProtector withCustomHeaders(@NonNull Map<String, String> headers);

    void provisionTotp(@NonNull String name, @NonNull String code, @NonNull String pin,
            @NonNull OathTokenDeviceCreationCallback callback);

    /**
     * Only HOTP and dCVV take a settings object; TOTP and OCRA provisioning takes none.
     */
    void provisionHotp(@NonNull String name, @NonNull String code, @NonNull String pin, @NonNull HotpSettings settings,
            @NonNull OathTokenDeviceCreationCallback callback);

    void provisionOcra(@NonNull String name, @NonNull String code, @NonNull String pin,
            @NonNull OathTokenDeviceCreationCallback callback);

    void provisionDcvv(@NonNull String name, @NonNull String code, @NonNull String pin, @NonNull DcvvSettings settings,
            @NonNull OathTokenDeviceCreationCallback callback);

    @NonNull Set<String> getTokenDeviceNames() throws FastTrackException;

    boolean removeTokenDevice(@NonNull String name) throws FastTrackException;

    /**
     * The result may be null; the fingerprint argument may be null as well.
     */
    @Nullable
    OathTokenDevice getTokenDevice(@NonNull String name, @Nullable byte[] deviceFingerprint) throws FastTrackException;

    abstract class Builder {

        @NonNull
        public abstract Builder withTlsConfiguration(@NonNull MobileTlsConfiguration configuration);

        @NonNull
        public abstract Builder withTlsConfiguration(final int timeout);

        /**
         * The pin overloads give the same inputs a MobileTlsConfiguration holds: a timeout, a
         * certificate array and the permits, if any.
         */
        @NonNull
        public abstract Builder withTlsConfiguration(final int timeout,
                @NonNull final X509Certificate[] pins);

        @NonNull
        public abstract Builder withTlsConfiguration(final int timeout,
                @NonNull final X509Certificate[] pins,
                @NonNull MobileTlsConfiguration.Permit... permits);

        @NonNull
        public abstract Builder withProtectorRootPolicy(@NonNull MobileProtector.RootPolicy rootPolicy);

        @NonNull
        public abstract OathMobileProtector build();
    }
}
