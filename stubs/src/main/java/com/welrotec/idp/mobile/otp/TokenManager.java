// Stand-in for the core SDK's token manager. Provisioning fetches the token secret from the
// provisioning server and seals it under the given PIN (see Token); each token records its kind
// (OATH or CAP) so that each service lists only its own tokens, and the custom data of the
// configured device fingerprint source, which a later getToken with a fingerprint must match.
// On a rooted device the configured OtpConfiguration.TokenRootPolicy applies.
package com.welrotec.idp.mobile.otp;

import com.welrotec.idp.mobile.authentication.mode.pin.PinAuthInput;
import com.welrotec.idp.mobile.core.IdpCore;
import com.welrotec.idp.mobile.core.IdpException;
import com.welrotec.idp.mobile.core.devicefingerprint.DeviceFingerprintSource;
import com.welrotec.idp.mobile.core.root.RootDetector;
import com.welrotec.idp.mobile.otp.provisioning.ProvisioningClient;
import com.welrotec.idp.mobile.otp.provisioning.ProvisioningRequest;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.Base64;
import java.util.Set;
import java.util.TreeSet;

public class TokenManager<T extends Token> {
    public static final int TOKEN_EXISTS = 6201;
    public static final int DEVICE_FINGERPRINT_MISMATCH = 6202;
    public static final int DEVICE_ROOTED = 6203;

    private static final String KIND = "kind";
    private static final String FINGERPRINT = "fingerprint";

    /** Makes the token object of this manager's kind from its stored state. */
    public interface TokenMaker<T extends Token> {
        T make(String name, JSONObject state);
    }

    private final String kind;
    private final TokenMaker<T> maker;

    public TokenManager(String kind, TokenMaker<T> maker) {
        this.kind = kind;
        this.maker = maker;
    }

    /** Provisions a token from the server named in the request; blocks on the network. */
    public T createToken(String name, ProvisioningRequest request, PinAuthInput pin) throws IdpException {
        checkRoot(name);
        if (TokenStorage.load(name) != null) {
            throw new IdpException(TOKEN_EXISTS, "a token named " + name + " exists");
        }
        OtpConfiguration configuration = IdpCore.getConfiguration(OtpConfiguration.class);
        byte[] secret = ProvisioningClient.fetchSecret(request,
                configuration == null ? null : configuration.getTlsConfiguration());
        T token;
        try {
            token = maker.make(name, Token.newState(secret, pin));
            token.save();
        } finally {
            Arrays.fill(secret, (byte) 0);
        }
        token.setAttribute(KIND, kind);
        DeviceFingerprintSource source = configuration == null ? null : configuration.getDeviceFingerprintSource();
        if (source != null && source.getCustomData() != null) {
            token.setAttribute(FINGERPRINT, Base64.getEncoder().encodeToString(source.getCustomData()));
        }
        return token;
    }

    /** The stored token of this kind, or null; a given fingerprint must match the token's. */
    public T getToken(String name, byte[] fingerprint) throws IdpException {
        checkRoot(name);
        JSONObject state = TokenStorage.load(name);
        if (state == null) {
            return null;
        }
        T token = maker.make(name, state);
        if (!kind.equals(token.getAttribute(KIND))) {
            return null;
        }
        String bound = token.getAttribute(FINGERPRINT);
        if (fingerprint != null && bound != null && !bound.equals(Base64.getEncoder().encodeToString(fingerprint))) {
            throw new IdpException(DEVICE_FINGERPRINT_MISMATCH, "the device fingerprint does not match");
        }
        return token;
    }

    public Set<String> getTokenNames() throws IdpException {
        Set<String> names = new TreeSet<>();
        for (String name : TokenStorage.names()) {
            if (getToken(name, null) != null) {
                names.add(name);
            }
        }
        return names;
    }

    public boolean removeToken(String name) throws IdpException {
        return getToken(name, null) != null && TokenStorage.remove(name);
    }

    private static void checkRoot(String name) throws IdpException {
        OtpConfiguration configuration = IdpCore.getConfiguration(OtpConfiguration.class);
        if (configuration == null
                || IdpCore.getInstance().getRootDetector().getRootStatus() != RootDetector.RootStatus.ROOTED) {
            return;
        }
        switch (configuration.getRootPolicy()) {
            case IGNORE:
                return;
            case REMOVE_ALL_TOKENS:
                for (String stored : TokenStorage.names()) {
                    TokenStorage.remove(stored);
                }
                break;
            case REMOVE_TOKEN:
                TokenStorage.remove(name);
                break;
            default:
                break;
        }
        throw new IdpException(DEVICE_ROOTED, "the device is rooted");
    }
}
