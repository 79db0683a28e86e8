/*
 * Declares the device-level side of messaging. A Builder fixes the root policy, TLS settings and
 * fingerprint source before build, and register reports the new client id through a
 * RegistrationCallback. The message managers for a client then do the fetching and sending. Calls
 * that talk to the server answer through callbacks, while listClients, the two manager getters and
 * persistClientId return their result directly.
 */
package com.welrotec.idp.mobile.fasttrack.messenger;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.welrotec.idp.mobile.fasttrack.FastTrackException;
import com.welrotec.idp.mobile.fasttrack.MobileFingerprintSource;
import com.welrotec.idp.mobile.fasttrack.MobileTlsConfiguration;
import com.welrotec.idp.mobile.fasttrack.messenger.callback.MobileMessengerCallback;
import com.welrotec.idp.mobile.fasttrack.messenger.callback.RegistrationCallback;

import java.util.Map;
import java.util.Set;

/**
 * Registers this device with the messaging server and gives the message managers of its clients.
 */
public interface MobileMessenger {

    /**
     * What the messenger does on a rooted device; unlike MobileProtector.RootPolicy, it offers
     * UNREGISTER instead of the token removal choices.
     */
    enum RootPolicy {
        FAIL, IGNORE, UNREGISTER
    }

    abstract class Builder {

        public abstract Builder withMessengerRootPolicy(@NonNull RootPolicy rootPolicy);

        public abstract Builder withTlsConfiguration(int timeout);

        public abstract Builder withTlsConfiguration(int timeout, @NonNull MobileTlsConfiguration.Permit... permits);

        /**
         * Takes a prepared MobileTlsConfiguration, which is the only overload that can also carry
         * pinned certificates.
         */
        public abstract Builder withTlsConfiguration(@NonNull MobileTlsConfiguration tlsConfiguration);

        public abstract Builder withDeviceFingerprintSource(@NonNull MobileFingerprintSource fingerprintSource);

        public abstract MobileMessenger build();
    }

    void register(@NonNull String username, @NonNull String deviceName, @NonNull String registrationCode,
            @Nullable Map<String, String> headers, @NonNull RegistrationCallback callback);

    void unregister(@Nullable Map<String, String> headers, @NonNull MobileMessengerCallback callback);

    void unregister(@NonNull String clientId, @Nullable Map<String, String> headers,
            @NonNull MobileMessengerCallback callback);

    void refreshToken(@NonNull String username, @Nullable String deviceName,
            @Nullable Map<String, String> headers, @NonNull MobileMessengerCallback callback);

    void refreshToken(@NonNull String clientId, @NonNull String username, @Nullable String deviceName,
            @Nullable Map<String, String> headers, @NonNull MobileMessengerCallback callback);

    Set<String> listClients(@NonNull String username);

    Set<String> listClients();

    /**
     * Declared to throw FastTrackException, whereas getMessageManager, which is given the client
     * id directly, is not.
     */
    MobileMessageManager defaultMessageManager(@NonNull String username) throws FastTrackException;

    MobileMessageManager getMessageManager(@NonNull String clientId, @NonNull String username);

    boolean persistClientId(@NonNull String username, @NonNull String clientId);
}
