package util.otp.cap;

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
import com.welrotec.idp.mobile.fasttrack.protector.cap.CapMobileProtector;
import com.welrotec.idp.mobile.fasttrack.protector.cap.CapSettings;
import com.welrotec.idp.mobile.fasttrack.protector.cap.CapTokenDevice;
import com.welrotec.idp.mobile.fasttrack.protector.cap.CapTokenDeviceCreationCallback;
import com.welrotec.idp.mobile.otp.OtpConfiguration;
import com.welrotec.idp.mobile.otp.TokenManager;
import com.welrotec.idp.mobile.otp.cap.CapService;
import com.welrotec.idp.mobile.otp.cap.soft.SoftCapToken;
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
 * Makes the CAP protector: its builder, the protector that provisions CAP tokens through the core,
 * and the auth services of its token devices. The provisioning call takes no PIN, so a CAP token's
 * key is sealed under its registration code, which is the token's PIN until changePin.
 * A user token id names the token device whose name is that number.
 */
public final class CapProtectorFactory {

    private static CapMobileProtector instance;

    private CapProtectorFactory() {
    }

    /** The protector that the last build() made, or null before the first build(). */
    public static synchronized CapMobileProtector getInstance() {
        return instance;
    }

    public static AuthServiceHolder create() {
        return new AuthServiceHolder(ApplicationContextHolder.getContext());
    }

    public static class CapProtectorBuilder extends CapMobileProtector.Builder {
        private final URL url;
        private final String otpLabel;
        private final MobileProtector.ProvisioningProtocol protocol;
        private final String userId;
        private MobileTlsConfiguration tlsConfiguration = DefaultSettings.TLS_CONFIGURATION;
        private MobileProtector.RootPolicy rootPolicy = DefaultSettings.TOKEN_ROOT_POLICY;

        public CapProtectorBuilder(URL url, String otpLabel, MobileProtector.ProvisioningProtocol protocol,
                String userId, byte[] activationData, byte[] derivationKey) {
            this.url = url;
            this.otpLabel = otpLabel;
            this.protocol = protocol;
            this.userId = userId;
        }

        @NonNull
        @Override
        public CapMobileProtector.Builder withTlsConfiguration(@NonNull MobileTlsConfiguration configuration) {
            ArgumentChecker.checkNotNull(configuration);
            tlsConfiguration = configuration;
            return this;
        }

        @NonNull
        @Override
        public CapMobileProtector.Builder withTlsConfiguration(int trustdomain) {
            return withTlsConfiguration(new MobileTlsConfiguration(trustdomain));
        }

        @NonNull
        @Override
        public CapMobileProtector.Builder withTlsConfiguration(int trustdomain, @NonNull X509Certificate[] pins) {
            ArgumentChecker.checkNotNull((Object) pins);
            return withTlsConfiguration(new MobileTlsConfiguration(trustdomain, pins));
        }

        @NonNull
        @Override
        public CapMobileProtector.Builder withTlsConfiguration(int trustdomain, @NonNull X509Certificate[] pins,
                @NonNull MobileTlsConfiguration.Permit... policies) {
            ArgumentChecker.checkNotNull((Object) pins);
            ArgumentChecker.checkPermits(policies);
            return withTlsConfiguration(new MobileTlsConfiguration(trustdomain, pins, policies));
        }

        @NonNull
        @Override
        public CapMobileProtector.Builder withProtectorRootPolicy(@NonNull MobileProtector.RootPolicy rootPolicy) {
            ArgumentChecker.checkNotNull(rootPolicy);
            this.rootPolicy = rootPolicy;
            return this;
        }

        @NonNull
        @Override
        public CapMobileProtector build() {
            CapProtector protector = new CapProtector(this);
            protector.configure();
            synchronized (CapProtectorFactory.class) {
                instance = protector;
            }
            return protector;
        }
    }

    private static final class CapProtector implements CapMobileProtector {
        private final CapProtectorBuilder config;
        private final TokenManager<SoftCapToken> tokenManager;
        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        private MobileFingerprintSource fingerprintSource = DefaultSettings.DEVICE_FINGERPRINT_SOURCE;
        private Map<String, String> headers = DefaultSettings.PROVISIONING_REQUEST_HEADERS;

        CapProtector(CapProtectorBuilder config) {
            this.config = config;
            this.tokenManager = CapService.create(ApplicationContextHolder.getContext()).getTokenManager();
        }

        void configure() {
            IdpCore.updateConfigurations(new OtpConfiguration(
                    ProtectorTypeMapper.toTokenRootPolicy(config.rootPolicy),
                    ProtectorTypeMapper.toDeviceFingerprintSource(fingerprintSource),
                    ProtectorTypeMapper.toTlsConfiguration(config.tlsConfiguration)));
        }

        @NonNull
        @Override
        public CapMobileProtector withDeviceFingerprintSource(@NonNull MobileFingerprintSource mobileFingerprintSource) {
            ArgumentChecker.checkNotNull(mobileFingerprintSource);
            fingerprintSource = mobileFingerprintSource;
            configure();
            return this;
        }

        @NonNull
        @Override
        public CapMobileProtector withCustomHeaders(@NonNull Map<String, String> headers) {
            ArgumentChecker.checkNotNull(headers);
            this.headers = new HashMap<>(headers);
            return this;
        }

        /** Fetches the token off the main thread, stores its settings, and calls back on the main thread. */
        @Override
        public void provision(@NonNull String id, @NonNull String code, @NonNull CapSettings settings,
                @NonNull CapTokenDeviceCreationCallback callback) {
            ArgumentChecker.checkString(id);
            ArgumentChecker.checkString(code);
            ArgumentChecker.checkNotNull(settings, callback);
            ProvisioningRequest request = new ProvisioningRequest(config.url,
                    ProtectorTypeMapper.toProvisioningProtocol(config.protocol), config.userId,
                    IdpCore.getInstance().getSecureContainerFactory().fromString(code), config.otpLabel, headers);
            new Thread(() -> {
                PinAuthInput pinInput = create().getPinService().createAuthInput(code);
                try {
                    SoftCapToken token = tokenManager.createToken(id, request, pinInput);
                    store().saveCapSettings(id, settings);
                    CapTokenDevice device = new SoftCapDevice(token);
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
        public boolean removeTokenDevice(@NonNull String id) throws FastTrackException {
            ArgumentChecker.checkString(id);
            ArgumentChecker.checkInitialized();
            try {
                boolean removed = tokenManager.removeToken(id);
                store().remove(id);
                return removed;
            } catch (IdpException e) {
                throw new FastTrackException(FastTrackException.INTERNAL_ERROR, e);
            }
        }

        @Nullable
        @Override
        public CapTokenDevice getTokenDevice(@NonNull String id, @Nullable byte[] deviceFingerprint)
                throws FastTrackException {
            SoftCapToken token = token(id, deviceFingerprint);
            return token == null ? null : new SoftCapDevice(token);
        }

        @Nullable
        @Override
        public CapTokenDevice getTokenDevice(@NonNull String deviceName, @Nullable byte[] deviceFingerprint,
                @NonNull CapSettings settings) throws FastTrackException {
            ArgumentChecker.checkNotNull(settings);
            SoftCapToken token = token(deviceName, deviceFingerprint);
            return token == null ? null : new SoftCapDevice(token, settings);
        }

        @Nullable
        @Override
        public CapTokenDevice getTokenDeviceWithUserTokenId(int userTokenId, @Nullable byte[] deviceFingerprint)
                throws FastTrackException {
            return getTokenDevice(Integer.toString(userTokenId), deviceFingerprint);
        }

        @Nullable
        @Override
        public CapTokenDevice getTokenDeviceWithUserTokenId(int userTokenId, @Nullable byte[] deviceFingerprint,
                @NonNull CapSettings settings) throws FastTrackException {
            return getTokenDevice(Integer.toString(userTokenId), deviceFingerprint, settings);
        }

        @Deprecated
        @Override
        public boolean persistCapSettings(@NonNull String name, @NonNull CapSettings capSettings) {
            ArgumentChecker.checkString(name);
            ArgumentChecker.checkNotNull(capSettings);
            store().saveCapSettings(name, capSettings);
            return true;
        }

        private SoftCapToken token(String name, byte[] deviceFingerprint) throws FastTrackException {
            ArgumentChecker.checkString(name);
            ArgumentChecker.checkInitialized();
            try {
                return tokenManager.getToken(name, deviceFingerprint);
            } catch (IdpException e) {
                throw new FastTrackException(e.getCode() == TokenManager.DEVICE_FINGERPRINT_MISMATCH
                        ? FastTrackException.DEVICE_FINGERPRINT : FastTrackException.INTERNAL_ERROR, e);
            }
        }

        private static ProtectorStore store() {
            return ProtectorStore.getInstance(ApplicationContextHolder.getContext());
        }
    }
}
