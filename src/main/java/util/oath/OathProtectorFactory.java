package util.oath;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.welrotec.idp.mobile.authentication.mode.pin.PinAuthInput;
import com.welrotec.idp.mobile.core.ApplicationContextHolder;
import com.welrotec.idp.mobile.core.IdpCore;
import com.welrotec.idp.mobile.core.IdpException;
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
import com.welrotec.idp.mobile.otp.OtpConfiguration;
import com.welrotec.idp.mobile.otp.TokenManager;
import com.welrotec.idp.mobile.otp.oath.OathService;
import com.welrotec.idp.mobile.otp.oath.soft.SoftOathToken;
import com.welrotec.idp.mobile.otp.provisioning.ProvisioningRequest;

import java.net.URL;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import util.auth.biometric.AuthServiceHolder;
import util.enums.ProtectorStore;
import util.fasttrack.ArgumentChecker;
import util.fasttrack.ProtectorTypeMapper;

/**
 * Makes the OATH protector: its builder, the protector that provisions OATH tokens through the
 * core, and the auth services of its token devices.
 */
public final class OathProtectorFactory {

    private static OathMobileProtector instance;

    private OathProtectorFactory() {
    }

    /** The protector that the last build() made, or null before the first build(). */
    public static synchronized OathMobileProtector getInstance() {
        return instance;
    }

    public static AuthServiceHolder create() {
        return new AuthServiceHolder(ApplicationContextHolder.getContext());
    }

    public static class OathProtectorBuilder extends OathMobileProtector.Builder {
        private final URL url;
        private final String otpLabel;
        private final MobileProtector.ProvisioningProtocol protocol;
        private final String userId;
        private MobileTlsConfiguration tlsConfiguration = DefaultSettings.TLS_CONFIGURATION;
        private MobileProtector.RootPolicy rootPolicy = DefaultSettings.TOKEN_ROOT_POLICY;

        public OathProtectorBuilder(URL url, String otpLabel, MobileProtector.ProvisioningProtocol protocol,
                String userId, byte[] activationData, byte[] derivationKey) {
            this.url = url;
            this.otpLabel = otpLabel;
            this.protocol = protocol;
            this.userId = userId;
        }

        @NonNull
        @Override
        public OathMobileProtector.Builder withTlsConfiguration(@NonNull MobileTlsConfiguration configuration) {
            ArgumentChecker.checkNotNull(configuration);
            tlsConfiguration = configuration;
            return this;
        }

        @NonNull
        @Override
        public OathMobileProtector.Builder withTlsConfiguration(int trustdomain) {
            return withTlsConfiguration(new MobileTlsConfiguration(trustdomain));
        }

        @NonNull
        @Override
        public OathMobileProtector.Builder withTlsConfiguration(int trustdomain, @NonNull X509Certificate[] pins) {
            ArgumentChecker.checkNotNull((Object) pins);
            return withTlsConfiguration(new MobileTlsConfiguration(trustdomain, pins));
        }

        @NonNull
        @Override
        public OathMobileProtector.Builder withTlsConfiguration(int trustdomain, @NonNull X509Certificate[] pins,
                @NonNull MobileTlsConfiguration.Permit... policies) {
            ArgumentChecker.checkNotNull((Object) pins);
            ArgumentChecker.checkPermits(policies);
            return withTlsConfiguration(new MobileTlsConfiguration(trustdomain, pins, policies));
        }

        @NonNull
        @Override
        public OathMobileProtector.Builder withProtectorRootPolicy(@NonNull MobileProtector.RootPolicy rootPolicy) {
            ArgumentChecker.checkNotNull(rootPolicy);
            this.rootPolicy = rootPolicy;
            return this;
        }

        @NonNull
        @Override
        public OathMobileProtector build() {
            OathProtector protector = new OathProtector(this);
            protector.configure();
            synchronized (OathProtectorFactory.class) {
                instance = protector;
            }
            return protector;
        }
    }

    private static final class OathProtector implements OathMobileProtector {
        private final OathProtectorBuilder config;
        private final TokenManager<SoftOathToken> tokenManager;
        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        private MobileFingerprintSource fingerprintSource = DefaultSettings.DEVICE_FINGERPRINT_SOURCE;
        private Map<String, String> headers = DefaultSettings.PROVISIONING_REQUEST_HEADERS;

        OathProtector(OathProtectorBuilder config) {
            this.config = config;
            this.tokenManager = OathService.create(ApplicationContextHolder.getContext()).getTokenManager();
        }

        void configure() {
            IdpCore.updateConfigurations(new OtpConfiguration(
                    ProtectorTypeMapper.toTokenRootPolicy(config.rootPolicy),
                    ProtectorTypeMapper.toDeviceFingerprintSource(fingerprintSource),
                    ProtectorTypeMapper.toTlsConfiguration(config.tlsConfiguration)));
        }

        @NonNull
        @Override
        public OathMobileProtector withDeviceFingerprintSource(@NonNull MobileFingerprintSource mobileFingerprintSource) {
            ArgumentChecker.checkNotNull(mobileFingerprintSource);
            fingerprintSource = mobileFingerprintSource;
            configure();
            return this;
        }

        @NonNull
        @Override
        public OathMobileProtector withCustomHeaders(@NonNull Map<String, String> headers) {
            ArgumentChecker.checkNotNull(headers);
            this.headers = new HashMap<>(headers);
            return this;
        }

        @Override
        public void provisionTotp(@NonNull String name, @NonNull String code, @NonNull String pin,
                @NonNull OathTokenDeviceCreationCallback callback) {
            provision(name, code, pin, callback, () -> store().saveOathSettings(name, OtpType.OATH_TOTP,
                    DefaultSettings.OATH_TOTP_SETTINGS_TOTP_LENGTH, DefaultSettings.OATH_TOTP_SETTINGS_HASH_ALGO,
                    DefaultSettings.OATH_TOTP_SETTINGS_TIME_STEP_SIZE, DefaultSettings.OATH_TOTP_SETTINGS_TIME_STEP_TYPE,
                    DefaultSettings.OATH_TOTP_SETTINGS_START_TIME));
        }

        @Override
        public void provisionHotp(@NonNull String name, @NonNull String code, @NonNull String pin,
                @NonNull HotpSettings settings, @NonNull OathTokenDeviceCreationCallback callback) {
            ArgumentChecker.checkNotNull(settings);
            provision(name, code, pin, callback, () -> store().saveOathSettings(name, OtpType.OATH_HOTP,
                    settings.getLength(), settings.getHashAlgorithm(), 0, TimeStepType.NONE, 0));
        }

        @Override
        public void provisionOcra(@NonNull String name, @NonNull String code, @NonNull String pin,
                @NonNull OathTokenDeviceCreationCallback callback) {
            provision(name, code, pin, callback, () -> store().saveOathSettings(name, OtpType.OATH_OCRA,
                    DefaultSettings.OATH_TOTP_SETTINGS_TOTP_LENGTH, DefaultSettings.OATH_TOTP_SETTINGS_HASH_ALGO,
                    DefaultSettings.OATH_TOTP_SETTINGS_TIME_STEP_SIZE, DefaultSettings.OATH_TOTP_SETTINGS_TIME_STEP_TYPE,
                    DefaultSettings.OATH_OCRA_SETTINGS_START_TIME));
        }

        @Override
        public void provisionDcvv(@NonNull String name, @NonNull String code, @NonNull String pin,
                @NonNull DcvvSettings settings, @NonNull OathTokenDeviceCreationCallback callback) {
            ArgumentChecker.checkNotNull(settings);
            provision(name, code, pin, callback, () -> store().saveDcvvSettings(name, settings));
        }

        @NonNull
        @Override
        public Set<String> getTokenDeviceNames() throws FastTrackException {
            ArgumentChecker.checkInitialized();
            try {
                return tokenManager.getTokenNames();
            } catch (IdpException e) {
                throw new FastTrackException(FastTrackException.INTERNAL_ERROR, e);
            }
        }

        @Override
        public boolean removeTokenDevice(@NonNull String name) throws FastTrackException {
            ArgumentChecker.checkString(name);
            ArgumentChecker.checkInitialized();
            try {
                boolean removed = tokenManager.removeToken(name);
                store().remove(name);
                return removed;
            } catch (IdpException e) {
                throw new FastTrackException(FastTrackException.INTERNAL_ERROR, e);
            }
        }

        @Nullable
        @Override
        public OathTokenDevice getTokenDevice(@NonNull String name, @Nullable byte[] deviceFingerprint)
                throws FastTrackException {
            ArgumentChecker.checkString(name);
            ArgumentChecker.checkInitialized();
            SoftOathToken token;
            try {
                token = tokenManager.getToken(name, deviceFingerprint);
            } catch (IdpException e) {
                throw new FastTrackException(e.getCode() == TokenManager.DEVICE_FINGERPRINT_MISMATCH
                        ? FastTrackException.DEVICE_FINGERPRINT : FastTrackException.INTERNAL_ERROR, e);
            }
            return token == null ? null : new ProtectorOathDevice(token);
        }

        /** Fetches the token off the main thread, stores its settings, and calls back on the main thread. */
        private void provision(String name, String code, String pin, OathTokenDeviceCreationCallback callback,
                Runnable storeSettings) {
            ArgumentChecker.checkString(name);
            ArgumentChecker.checkString(code);
            ArgumentChecker.checkNotNull(pin, callback);
            ProvisioningRequest request = new ProvisioningRequest(config.url,
                    ProtectorTypeMapper.toProvisioningProtocol(config.protocol), config.userId,
                    IdpCore.getInstance().getSecureContainerFactory().fromString(code), config.otpLabel, headers);
            new Thread(() -> {
                PinAuthInput pinInput = create().getPinService().createAuthInput(pin);
                try {
                    SoftOathToken token = tokenManager.createToken(name, request, pinInput);
                    storeSettings.run();
                    OathTokenDevice device = new ProtectorOathDevice(token);
                    mainHandler.post(() -> callback.onSuccess(device, Collections.<String, String>emptyMap()));
                } catch (IdpException e) {
                    mainHandler.post(() -> callback.onError(new FastTrackException(FastTrackException.OTP_PROVISION_FAILURE, e)));
                } catch (FastTrackException e) {
                    mainHandler.post(() -> callback.onError(e));
                } finally {
                    pinInput.wipe();
                    request.getRegistrationCode().wipe();
                }
            }).start();
        }

        private static ProtectorStore store() {
            return ProtectorStore.getInstance(ApplicationContextHolder.getContext());
        }
    }
}
