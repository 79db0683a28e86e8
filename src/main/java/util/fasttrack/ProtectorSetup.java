/*
 * Holds the settings an OATH or CAP protector builder collects, and runs token work against a
 * single core token manager. The TLS, root-policy and fingerprint settings reach the core only
 * through configure. configure also stores the token manager that provisioning, listing, fetching
 * and removal all read, so it must run before any of them. Provisioning builds its request on the
 * caller's thread, creates the token on a new thread, hands the token and the main-thread Handler
 * to a Provisioned callback, and posts failures to the main thread. Core IdpExceptions surface as
 * FastTrackException codes.
 */
package util.fasttrack;

import android.os.Handler;
import android.os.Looper;

import com.welrotec.idp.mobile.authentication.mode.pin.PinAuthInput;
import com.welrotec.idp.mobile.authentication.mode.pin.PinAuthService;
import com.welrotec.idp.mobile.core.ApplicationContextHolder;
import com.welrotec.idp.mobile.core.IdpCore;
import com.welrotec.idp.mobile.core.IdpException;
import com.welrotec.idp.mobile.fasttrack.DefaultSettings;
import com.welrotec.idp.mobile.fasttrack.FastTrackException;
import com.welrotec.idp.mobile.fasttrack.MobileFingerprintSource;
import com.welrotec.idp.mobile.fasttrack.MobileTlsConfiguration;
import com.welrotec.idp.mobile.fasttrack.protector.MobileProtector;
import com.welrotec.idp.mobile.otp.OtpConfiguration;
import com.welrotec.idp.mobile.otp.Token;
import com.welrotec.idp.mobile.otp.TokenManager;
import com.welrotec.idp.mobile.otp.provisioning.ProvisioningRequest;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import util.enums.ProtectorStore;

/**
 * What an OATH or CAP protector builder collects, and the token work that both protectors do
 * through the core's token manager: provisioning off the main thread, listing, getting, removing.
 */
public final class ProtectorSetup<T extends Token> {

    /** Turns a provisioned token into the app's token device and reports it on the main thread. */
    public interface Provisioned<T> {
        /**
         * This runs on the provisioning worker thread, not on the main thread, so it must post to
         * mainHandler itself. Any FastTrackException it throws is posted to the
         * TokenDeviceCallback's onError.
         */
        void onToken(T token, Handler mainHandler) throws FastTrackException;
    }

    private final URL url;
    private final String otpLabel;
    private final MobileProtector.ProvisioningProtocol protocol;
    private final String userId;
    /**
     * The handler is bound to the main looper explicitly, so posts from the provisioning thread
     * run on the main thread, whichever thread built this object.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private MobileTlsConfiguration tlsConfiguration = DefaultSettings.TLS_CONFIGURATION;
    private MobileProtector.RootPolicy rootPolicy = DefaultSettings.TOKEN_ROOT_POLICY;
    private MobileFingerprintSource fingerprintSource = DefaultSettings.DEVICE_FINGERPRINT_SOURCE;
    private Map<String, String> headers = DefaultSettings.PROVISIONING_REQUEST_HEADERS;
    /**
     * Null until configure runs. The provisioning thread and every token operation read it.
     */
    private TokenManager<T> tokenManager;

    public ProtectorSetup(URL url, String otpLabel, MobileProtector.ProvisioningProtocol protocol, String userId) {
        this.url = url;
        this.otpLabel = otpLabel;
        this.protocol = protocol;
        this.userId = userId;
    }

    /**
     * Takes effect only at the next configure call. Unlike setFingerprintSource, this setter does
     * not reapply the configuration.
     */
    public void setTlsConfiguration(MobileTlsConfiguration configuration) {
        ArgumentChecker.checkNotNull(configuration);
        tlsConfiguration = configuration;
    }

    /**
     * Like the TLS setter, this reaches the core only when configure next runs.
     */
    public void setRootPolicy(MobileProtector.RootPolicy rootPolicy) {
        ArgumentChecker.checkNotNull(rootPolicy);
        this.rootPolicy = rootPolicy;
    }

    public void setFingerprintSource(MobileFingerprintSource source) {
        ArgumentChecker.checkNotNull(source);
        fingerprintSource = source;
        // Re-sends all three settings at once, reusing whichever token manager configure last
        // stored. Before any configure call, that manager is null.
        configure(tokenManager);
    }

    public void setHeaders(Map<String, String> headers) {
        ArgumentChecker.checkNotNull(headers);
        // Copied, so later changes to the caller's map do not reach provisioning requests built
        // afterwards.
        this.headers = new HashMap<>(headers);
    }

    /** Hands the core the protector's root policy, fingerprint source and TLS settings. */
    public void configure(TokenManager<T> manager) {
        // A later setFingerprintSource passes this same manager back in when it reapplies the
        // settings.
        tokenManager = manager;
        IdpCore.updateConfigurations(new OtpConfiguration(
                ProtectorTypeMapper.toTokenRootPolicy(rootPolicy),
                ProtectorTypeMapper.toDeviceFingerprintSource(fingerprintSource),
                ProtectorTypeMapper.toTlsConfiguration(tlsConfiguration)));
    }

    /** Fetches the token off the main thread; a failure reaches the callback on the main thread. */
    public void provision(String name, String registrationCode, PinAuthService pinService, String pin,
            MobileProtector.TokenDeviceCallback callback, Provisioned<T> provisioned) {
        ArgumentChecker.checkString(name);
        ArgumentChecker.checkString(registrationCode);
        ArgumentChecker.checkNotNull(pin, callback);
        // The registration code is moved into a secure container here, on the calling thread. The
        // finally block below wipes that container once the attempt ends.
        ProvisioningRequest request = new ProvisioningRequest(url, ProtectorTypeMapper.toProvisioningProtocol(protocol),
                userId, IdpCore.getInstance().getSecureContainerFactory().fromString(registrationCode), otpLabel, headers);
        new Thread(() -> {
            // The PIN input is created on the worker thread, and the finally block wipes it.
            PinAuthInput pinInput = pinService.createAuthInput(pin);
            try {
                // Success is reported only through provisioned, which receives both the new token
                // and the handler; callback is used here only for failures.
                provisioned.onToken(tokenManager.createToken(name, request, pinInput), mainHandler);
            } catch (IdpException e) {
                // Core failures become OTP_PROVISION_FAILURE. The post moves onError onto the main
                // looper instead of the worker thread.
                mainHandler.post(() -> callback.onError(new FastTrackException(FastTrackException.OTP_PROVISION_FAILURE, e)));
            } catch (FastTrackException e) {
                mainHandler.post(() -> callback.onError(e));
            } finally {
                // Runs after success and after either caught failure, so both containers are wiped
                // on every path that entered the try.
                pinInput.wipe();
                request.getRegistrationCode().wipe();
            }
        }).start();
    }

    public Set<String> getTokenNames() throws FastTrackException {
        ArgumentChecker.checkInitialized();
        try {
            return tokenManager.getTokenNames();
        } catch (IdpException e) {
            throw new FastTrackException(FastTrackException.INTERNAL_ERROR, e);
        }
    }

    public boolean removeToken(String name) throws FastTrackException {
        ArgumentChecker.checkString(name);
        ArgumentChecker.checkInitialized();
        try {
            boolean removed = tokenManager.removeToken(name);
            // Runs only when the manager call returned, whether or not it removed anything, so a
            // name unknown to the manager is still dropped from the store. If the manager throws,
            // the store is left untouched.
            store().remove(name);
            return removed;
        } catch (IdpException e) {
            throw new FastTrackException(FastTrackException.INTERNAL_ERROR, e);
        }
    }

    /** The stored token, or null; a given fingerprint must match the one it was bound to. */
    public T getToken(String name, byte[] deviceFingerprint) throws FastTrackException {
        ArgumentChecker.checkString(name);
        ArgumentChecker.checkInitialized();
        try {
            return tokenManager.getToken(name, deviceFingerprint);
        } catch (IdpException e) {
            // Only DEVICE_FINGERPRINT_MISMATCH gets its own code; every other core error code
            // becomes INTERNAL_ERROR.
            throw new FastTrackException(e.getCode() == TokenManager.DEVICE_FINGERPRINT_MISMATCH
                    ? FastTrackException.DEVICE_FINGERPRINT : FastTrackException.INTERNAL_ERROR, e);
        }
    }

    public static ProtectorStore store() {
        // Looks the store up from the application context on each call rather than caching it.
        return ProtectorStore.getInstance(ApplicationContextHolder.getContext());
    }
}
