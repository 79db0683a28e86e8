/*
 * Builds and publishes the OATH protector and carries out its token operations. The builder
 * collects TLS and root-policy options into one ProtectorSetup. build() binds that setup to the
 * core's OATH token manager, wraps it in a private protector and records the protector as the
 * latest instance. The protector sends every call to the same setup: listing, removing and reading
 * tokens go straight to it. Each provisioning call hands the setup a PIN service and a step that
 * saves that token type's settings once the token arrives. build() and getInstance share the class
 * lock for the instance.
 */
package util.oath;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.welrotec.idp.mobile.core.ApplicationContextHolder;
import com.welrotec.idp.mobile.fasttrack.DefaultSettings;
import com.welrotec.idp.mobile.fasttrack.FastTrackException;
import com.welrotec.idp.mobile.fasttrack.MobileFingerprintSource;
import com.welrotec.idp.mobile.fasttrack.MobileTlsConfiguration;
import com.welrotec.idp.mobile.fasttrack.protector.MobileProtector;
import com.welrotec.idp.mobile.fasttrack.protector.oath.DcvvSettings;
import com.welrotec.idp.mobile.fasttrack.protector.oath.HotpSettings;
import com.welrotec.idp.mobile.fasttrack.protector.oath.OathMobileProtector;
import com.welrotec.idp.mobile.fasttrack.protector.oath.OathTokenDevice;
import com.welrotec.idp.mobile.fasttrack.protector.oath.OathTokenDeviceCreationCallback;
import com.welrotec.idp.mobile.otp.oath.OathService;
import com.welrotec.idp.mobile.otp.oath.soft.SoftOathToken;

import java.net.URL;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import util.auth.biometric.AuthServiceHolder;
import util.fasttrack.ArgumentChecker;
import util.fasttrack.ProtectorSetup;

/**
 * Makes the OATH protector: its builder, the protector that provisions OATH tokens through the
 * core, and the auth services of its token devices.
 */
public final class OathProtectorFactory {

    /**
     * Written only by build() and read only by getInstance, both while holding the class monitor.
     * Each build replaces the value.
     */
    private static OathMobileProtector instance;

    private OathProtectorFactory() {
    }

    /** The protector that the last build() made, or null before the first build(). */
    public static synchronized OathMobileProtector getInstance() {
        return instance;
    }

    /**
     * Makes a new holder on each call, built on the application context. Provisioning takes its
     * PIN service from a fresh holder every time.
     */
    public static AuthServiceHolder create() {
        return new AuthServiceHolder(ApplicationContextHolder.getContext());
    }

    public static class OathProtectorBuilder extends OathMobileProtector.Builder {
        /**
         * Collects every builder option. build() hands this same object to the protector, so the
         * builder and the protector share one setup.
         */
        private final ProtectorSetup<SoftOathToken> setup;

        public OathProtectorBuilder(URL url, String otpLabel, MobileProtector.ProvisioningProtocol protocol,
                String userId, byte[] activationData, byte[] derivationKey) {
            // The setup starts from the server URL, label, protocol and user. TLS and root policy
            // arrive later through the with-methods.
            setup = new ProtectorSetup<>(url, otpLabel, protocol, userId);
        }

        @NonNull
        @Override
        public OathMobileProtector.Builder withTlsConfiguration(@NonNull MobileTlsConfiguration configuration) {
            setup.setTlsConfiguration(configuration);
            return this;
        }

        @NonNull
        @Override
        public OathMobileProtector.Builder withTlsConfiguration(int timeout) {
            // Each shorter overload builds a MobileTlsConfiguration and passes it to the
            // one-argument form, so the setup is written in only one place.
            return withTlsConfiguration(new MobileTlsConfiguration(timeout));
        }

        @NonNull
        @Override
        public OathMobileProtector.Builder withTlsConfiguration(int timeout, @NonNull X509Certificate[] pins) {
            // The cast keeps the array a single argument even if checkNotNull takes varargs, so
            // the array itself is the value checked.
            ArgumentChecker.checkNotNull((Object) pins);
            return withTlsConfiguration(new MobileTlsConfiguration(timeout, pins));
        }

        @NonNull
        @Override
        public OathMobileProtector.Builder withTlsConfiguration(int timeout, @NonNull X509Certificate[] pins,
                @NonNull MobileTlsConfiguration.Permit... permits) {
            ArgumentChecker.checkNotNull((Object) pins);
            // The permits get their own check before the configuration is built from them.
            ArgumentChecker.checkPermits(permits);
            return withTlsConfiguration(new MobileTlsConfiguration(timeout, pins, permits));
        }

        @NonNull
        @Override
        public OathMobileProtector.Builder withProtectorRootPolicy(@NonNull MobileProtector.RootPolicy rootPolicy) {
            setup.setRootPolicy(rootPolicy);
            return this;
        }

        @NonNull
        @Override
        public OathMobileProtector build() {
            // The core's OATH token manager is bound at build time rather than in the constructor,
            // so each build binds the manager the core gives at that moment.
            setup.configure(OathService.create(ApplicationContextHolder.getContext()).getTokenManager());
            OathProtector protector = new OathProtector(setup);
            // Publishing under the class monitor pairs with the synchronized getInstance. If two
            // builders race, the one that assigns last stays recorded.
            synchronized (OathProtectorFactory.class) {
                instance = protector;
            }
            return protector;
        }
    }

    /**
     * Holds no state beyond the shared setup. Each method delegates to it and adds only argument
     * checks, the settings step or the device wrapper.
     */
    private static final class OathProtector implements OathMobileProtector {
        private final ProtectorSetup<SoftOathToken> setup;

        OathProtector(ProtectorSetup<SoftOathToken> setup) {
            this.setup = setup;
        }

        @NonNull
        @Override
        public OathMobileProtector withDeviceFingerprintSource(@NonNull MobileFingerprintSource mobileFingerprintSource) {
            // Changes the shared setup in place and returns this, so calls chain and affect later
            // provisioning and reads.
            setup.setFingerprintSource(mobileFingerprintSource);
            return this;
        }

        @NonNull
        @Override
        public OathMobileProtector withCustomHeaders(@NonNull Map<String, String> headers) {
            setup.setHeaders(headers);
            return this;
        }

        @Override
        public void provisionTotp(@NonNull String name, @NonNull String code, @NonNull String pin,
                @NonNull OathTokenDeviceCreationCallback callback) {
            // TOTP saves the core defaults for length, hash, step size, step type and start time,
            // keyed by the token name.
            provision(name, code, pin, callback, () -> ProtectorSetup.store().saveOathSettings(name, OtpType.OATH_TOTP,
                    DefaultSettings.OATH_TOTP_SETTINGS_TOTP_LENGTH, DefaultSettings.OATH_TOTP_SETTINGS_HASH_ALGO,
                    DefaultSettings.OATH_TOTP_SETTINGS_TIME_STEP_SIZE, DefaultSettings.OATH_TOTP_SETTINGS_TIME_STEP_TYPE,
                    DefaultSettings.OATH_TOTP_SETTINGS_START_TIME));
        }

        @Override
        public void provisionHotp(@NonNull String name, @NonNull String code, @NonNull String pin,
                @NonNull HotpSettings settings, @NonNull OathTokenDeviceCreationCallback callback) {
            ArgumentChecker.checkNotNull(settings);
            // HOTP has no clock: its length and hash come from the caller's settings, with step
            // size 0, step type NONE and start 0.
            provision(name, code, pin, callback, () -> ProtectorSetup.store().saveOathSettings(name, OtpType.OATH_HOTP,
                    settings.getLength(), settings.getHashAlgorithm(), 0, TimeStepType.NONE, 0));
        }

        @Override
        public void provisionOcra(@NonNull String name, @NonNull String code, @NonNull String pin,
                @NonNull OathTokenDeviceCreationCallback callback) {
            // OCRA reuses the TOTP length, hash and step defaults and differs only in its start
            // time.
            provision(name, code, pin, callback, () -> ProtectorSetup.store().saveOathSettings(name, OtpType.OATH_OCRA,
                    DefaultSettings.OATH_TOTP_SETTINGS_TOTP_LENGTH, DefaultSettings.OATH_TOTP_SETTINGS_HASH_ALGO,
                    DefaultSettings.OATH_TOTP_SETTINGS_TIME_STEP_SIZE, DefaultSettings.OATH_TOTP_SETTINGS_TIME_STEP_TYPE,
                    DefaultSettings.OATH_OCRA_SETTINGS_START_TIME));
        }

        @Override
        public void provisionDcvv(@NonNull String name, @NonNull String code, @NonNull String pin,
                @NonNull DcvvSettings settings, @NonNull OathTokenDeviceCreationCallback callback) {
            ArgumentChecker.checkNotNull(settings);
            // DCVV settings are saved as one object under the token name.
            provision(name, code, pin, callback, () -> ProtectorSetup.store().saveDcvvSettings(name, settings));
        }

        @NonNull
        @Override
        public Set<String> getTokenDeviceNames() throws FastTrackException {
            return setup.getTokenNames();
        }

        @Override
        public boolean removeTokenDevice(@NonNull String name) throws FastTrackException {
            return setup.removeToken(name);
        }

        @Nullable
        @Override
        public OathTokenDevice getTokenDevice(@NonNull String name, @Nullable byte[] deviceFingerprint)
                throws FastTrackException {
            SoftOathToken token = setup.getToken(name, deviceFingerprint);
            // A missing token gives null rather than an exception. A found token is wrapped in a
            // new device object on every call.
            return token == null ? null : new ProtectorOathDevice(token);
        }

        /** Fetches the token off the main thread, stores its settings, and calls back on the main thread. */
        private void provision(String name, String code, String pin, OathTokenDeviceCreationCallback callback,
                Runnable storeSettings) {
            // The success step receives the fetched token and a handler for the main thread. The
            // PIN service comes from a fresh holder made by create().
            setup.provision(name, code, create().getPinService(), pin, callback, (token, mainHandler) -> {
                // The settings are saved before the device is made and the callback posted, so
                // onSuccess never runs for a token whose settings are not yet stored.
                storeSettings.run();
                OathTokenDevice device = new ProtectorOathDevice(token);
                // No extra results are passed: the map given to onSuccess is always empty.
                mainHandler.post(() -> callback.onSuccess(device, Collections.emptyMap()));
            });
        }
    }
}
