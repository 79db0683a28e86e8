/*
 * Declares the operations of a protector that provisions CAP token devices and looks them up. An
 * optional fingerprint source and custom headers are set through chained with-calls. Provision
 * reports its outcome through a callback, and stored devices are listed, fetched or removed by
 * name or by user token id. The nested abstract Builder collects TLS and root-policy options
 * before build creates the protector.
 */
package com.welrotec.idp.mobile.fasttrack.protector.cap;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.welrotec.idp.mobile.fasttrack.FastTrackException;
import com.welrotec.idp.mobile.fasttrack.MobileFingerprintSource;
import com.welrotec.idp.mobile.fasttrack.MobileTlsConfiguration;
import com.welrotec.idp.mobile.fasttrack.protector.MobileProtector;

import java.security.cert.X509Certificate;
import java.util.Map;
import java.util.Set;

public interface CapMobileProtector extends MobileProtector {

    /**
     * Returning a CapMobileProtector lets this call be chained with withCustomHeaders before
     * provisioning or lookup.
     */
    @NonNull
    CapMobileProtector withDeviceFingerprintSource(@NonNull MobileFingerprintSource mobileFingerprintSource);

    @NonNull
    CapMobileProtector withCustomHeaders(@NonNull Map<String, String> headers);

    /**
     * Returns nothing; the created device arrives through the callback's onSuccess together with
     * the response headers.
     */
    void provision(@NonNull String id, @NonNull String code, @NonNull CapSettings settings,
            @NonNull CapTokenDeviceCreationCallback callback);

    @NonNull Set<String> getTokenDeviceNames() throws FastTrackException;

    boolean removeTokenDevice(@NonNull String id) throws FastTrackException;

    /**
     * The nullable result lets a lookup yield no device; the overloads that follow add a
     * CapSettings argument or select by user token id instead of by name.
     */
    @Nullable
    CapTokenDevice getTokenDevice(@NonNull String id, @Nullable byte[] deviceFingerprint) throws FastTrackException;

    @Nullable
    CapTokenDevice getTokenDevice(@NonNull String deviceName, @Nullable byte[] deviceFingerprint,
            @NonNull CapSettings settings) throws FastTrackException;
    
    @Nullable
    CapTokenDevice getTokenDeviceWithUserTokenId(int userTokenId, @Nullable byte[] deviceFingerprint)
            throws FastTrackException;

    @Nullable
    CapTokenDevice getTokenDeviceWithUserTokenId(int userTokenId, @Nullable byte[] deviceFingerprint,
            @NonNull CapSettings settings) throws FastTrackException;

    @Deprecated
    boolean persistCapSettings(@NonNull String name, @NonNull CapSettings capSettings);

    abstract class Builder {

        /**
         * The overloads of withTlsConfiguration range from a full MobileTlsConfiguration, to a
         * timeout alone, to a timeout with certificate pins, to pins plus permits given as
         * varargs.
         */
        @NonNull
        public abstract Builder withTlsConfiguration(@NonNull MobileTlsConfiguration configuration);

        @NonNull
        public abstract Builder withTlsConfiguration(final int timeout);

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
        public abstract CapMobileProtector build();
    }
}
