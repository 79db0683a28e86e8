/*
 * Builds and publishes the CAP protector and carries out its token operations. The builder
 * collects TLS and root-policy options into one ProtectorSetup. build() binds that setup to the
 * core's CAP token manager, wraps it in a private protector and records the protector as the
 * latest instance under the class lock. The protector sends each call to that setup. Provisioning
 * saves the caller's CapSettings under the token id once the token is fetched, and reads wrap any
 * found token as a SoftCapDevice, with or without caller-given settings.
 */
package util.otp.cap;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.welrotec.idp.mobile.core.ApplicationContextHolder;
import com.welrotec.idp.mobile.fasttrack.FastTrackException;
import com.welrotec.idp.mobile.fasttrack.MobileFingerprintSource;
import com.welrotec.idp.mobile.fasttrack.MobileTlsConfiguration;
import com.welrotec.idp.mobile.fasttrack.protector.MobileProtector;
import com.welrotec.idp.mobile.fasttrack.protector.cap.CapMobileProtector;
import com.welrotec.idp.mobile.fasttrack.protector.cap.CapSettings;
import com.welrotec.idp.mobile.fasttrack.protector.cap.CapTokenDevice;
import com.welrotec.idp.mobile.fasttrack.protector.cap.CapTokenDeviceCreationCallback;
import com.welrotec.idp.mobile.otp.cap.CapService;
import com.welrotec.idp.mobile.otp.cap.soft.SoftCapToken;

import java.net.URL;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import util.auth.biometric.AuthServiceHolder;
import util.fasttrack.ArgumentChecker;
import util.fasttrack.ProtectorSetup;

/**
 * Makes the CAP protector: its builder, the protector that provisions CAP tokens through the core,
 * and the auth services of its token devices. The provisioning call takes no PIN, so a CAP token's
 * key is sealed under its registration code, which is the token's PIN until changePin.
 * A user token id names the token device whose name is that number.
 */
public final class CapProtectorFactory {

    /**
     * Written only by build() and read only by the synchronized getInstance, both under the class
     * monitor. Each build replaces the value.
     */
    private static CapMobileProtector instance;

    private CapProtectorFactory() {
    }

    /** The protector that the last build() made, or null before the first build(). */
    public static synchronized CapMobileProtector getInstance() {
        return instance;
    }

    /**
     * Makes a new holder, built on the application context, on every call. Provisioning takes its
     * PIN service from that fresh holder.
     */
    public static AuthServiceHolder create() {
        return new AuthServiceHolder(ApplicationContextHolder.getContext());
    }

    public static class CapProtectorBuilder extends CapMobileProtector.Builder {
        private final ProtectorSetup<SoftCapToken> setup;

        public CapProtectorBuilder(URL url, String otpLabel, MobileProtector.ProvisioningProtocol protocol,
                String userId, byte[] activationData, byte[] derivationKey) {
            // The setup starts from the server URL, label, protocol and user. TLS and root policy
            // arrive later through the with-methods.
            setup = new ProtectorSetup<>(url, otpLabel, protocol, userId);
        }

        @NonNull
        @Override
        public CapMobileProtector.Builder withTlsConfiguration(@NonNull MobileTlsConfiguration configuration) {
            setup.setTlsConfiguration(configuration);
            return this;
        }

        @NonNull
        @Override
        public CapMobileProtector.Builder withTlsConfiguration(int timeout) {
            // The shorter overloads each build a MobileTlsConfiguration and pass it to the
            // one-argument form, which alone writes the setup.
            return withTlsConfiguration(new MobileTlsConfiguration(timeout));
        }

        @NonNull
        @Override
        public CapMobileProtector.Builder withTlsConfiguration(int timeout, @NonNull X509Certificate[] pins) {
            // The cast keeps the array a single argument even if checkNotNull takes varargs, so
            // the array itself is checked.
            ArgumentChecker.checkNotNull((Object) pins);
            return withTlsConfiguration(new MobileTlsConfiguration(timeout, pins));
        }

        @NonNull
        @Override
        public CapMobileProtector.Builder withTlsConfiguration(int timeout, @NonNull X509Certificate[] pins,
                @NonNull MobileTlsConfiguration.Permit... permits) {
            ArgumentChecker.checkNotNull((Object) pins);
            ArgumentChecker.checkPermits(permits);
            return withTlsConfiguration(new MobileTlsConfiguration(timeout, pins, permits));
        }

        @NonNull
        @Override
        public CapMobileProtector.Builder withProtectorRootPolicy(@NonNull MobileProtector.RootPolicy rootPolicy) {
            setup.setRootPolicy(rootPolicy);
            return this;
        }

        @NonNull
        @Override
        public CapMobileProtector build() {
            // Binds the core's CAP token manager at build time, just before the protector is made.
            setup.configure(CapService.create(ApplicationContextHolder.getContext()).getTokenManager());
            CapProtector protector = new CapProtector(setup);
            // Pairs with the synchronized getInstance. If builders race, the last assignment wins.
            synchronized (CapProtectorFactory.class) {
                instance = protector;
            }
            return protector;
        }
    }

    /**
     * Keeps only the setup it was given, the same object the builder filled, and delegates every
     * call to it.
     */
    private static final class CapProtector implements CapMobileProtector {
        private final ProtectorSetup<SoftCapToken> setup;

        CapProtector(ProtectorSetup<SoftCapToken> setup) {
            this.setup = setup;
        }

        @NonNull
        @Override
        public CapMobileProtector withDeviceFingerprintSource(@NonNull MobileFingerprintSource mobileFingerprintSource) {
            // Changes the shared setup in place and returns this, so calls chain and affect later
            // provisioning and reads.
            setup.setFingerprintSource(mobileFingerprintSource);
            return this;
        }

        @NonNull
        @Override
        public CapMobileProtector withCustomHeaders(@NonNull Map<String, String> headers) {
            setup.setHeaders(headers);
            return this;
        }

        /** Fetches the token off the main thread, stores its settings, and calls back on the main thread. */
        @Override
        public void provision(@NonNull String id, @NonNull String code, @NonNull CapSettings settings,
                @NonNull CapTokenDeviceCreationCallback callback) {
            ArgumentChecker.checkNotNull(settings);
            // The id names the token in the store and keys its saved settings. The success step
            // receives the fetched token and a handler for the main thread.
            setup.provision(id, code, create().getPinService(), code, callback, (token, mainHandler) -> {
                // The settings are stored before the device is made and the callback posted, so
                // onSuccess never runs for a token whose settings are missing.
                ProtectorSetup.store().saveCapSettings(id, settings);
                CapTokenDevice device = new SoftCapDevice(token);
                // The result map handed to onSuccess is always empty.
                mainHandler.post(() -> callback.onSuccess(device, Collections.emptyMap()));
            });
        }

        @NonNull
        @Override
        public Set<String> getTokenDeviceNames() throws FastTrackException {
            return setup.getTokenNames();
        }

        @Override
        public boolean removeTokenDevice(@NonNull String id) throws FastTrackException {
            return setup.removeToken(id);
        }

        @Nullable
        @Override
        public CapTokenDevice getTokenDevice(@NonNull String id, @Nullable byte[] deviceFingerprint)
                throws FastTrackException {
            SoftCapToken token = setup.getToken(id, deviceFingerprint);
            // This form wraps the token without settings. It returns null when no token has that
            // id.
            return token == null ? null : new SoftCapDevice(token);
        }

        @Nullable
        @Override
        public CapTokenDevice getTokenDevice(@NonNull String deviceName, @Nullable byte[] deviceFingerprint,
                @NonNull CapSettings settings) throws FastTrackException {
            ArgumentChecker.checkNotNull(settings);
            SoftCapToken token = setup.getToken(deviceName, deviceFingerprint);
            // The caller's settings go straight into the device. This call does not save them,
            // unlike provision and persistCapSettings.
            return token == null ? null : new SoftCapDevice(token, settings);
        }

        @Nullable
        @Override
        public CapTokenDevice getTokenDeviceWithUserTokenId(int userTokenId, @Nullable byte[] deviceFingerprint)
                throws FastTrackException {
            // The int becomes the decimal name: for example 42 looks up "42" and -7 looks up "-7".
            // A name such as "042" or "+42" can't be reached this way.
            return getTokenDevice(Integer.toString(userTokenId), deviceFingerprint);
        }

        @Nullable
        @Override
        public CapTokenDevice getTokenDeviceWithUserTokenId(int userTokenId, @Nullable byte[] deviceFingerprint,
                @NonNull CapSettings settings) throws FastTrackException {
            // Same conversion as above, with the caller's settings passed through to the device.
            return getTokenDevice(Integer.toString(userTokenId), deviceFingerprint, settings);
        }

        @Deprecated
        @Override
        public boolean persistCapSettings(@NonNull String name, @NonNull CapSettings capSettings) {
            // The name must pass checkString and the settings must be non-null. Once both checks
            // pass and the save returns, the result is always true.
            ArgumentChecker.checkString(name);
            ArgumentChecker.checkNotNull(capSettings);
            ProtectorSetup.store().saveCapSettings(name, capSettings);
            return true;
        }
    }
}
