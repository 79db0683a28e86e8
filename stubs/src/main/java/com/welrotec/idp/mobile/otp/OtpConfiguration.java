// Stand-in for the core SDK's OtpConfiguration: how the token module treats a rooted device, which
// device fingerprint binds new tokens and which TLS settings the provisioning client uses.
package com.welrotec.idp.mobile.otp;

import com.welrotec.idp.mobile.core.IdpConfiguration;
import com.welrotec.idp.mobile.core.devicefingerprint.DeviceFingerprintSource;
import com.welrotec.idp.mobile.core.net.TlsConfiguration;

public class OtpConfiguration implements IdpConfiguration {
    public enum TokenRootPolicy {
        FAIL, IGNORE, REMOVE_ALL_TOKENS, REMOVE_TOKEN
    }

    private final TokenRootPolicy rootPolicy;
    private final DeviceFingerprintSource deviceFingerprintSource;
    private final TlsConfiguration tlsConfiguration;

    public OtpConfiguration(TokenRootPolicy rootPolicy, DeviceFingerprintSource deviceFingerprintSource,
            TlsConfiguration tlsConfiguration) {
        this.rootPolicy = rootPolicy == null ? TokenRootPolicy.FAIL : rootPolicy;
        this.deviceFingerprintSource = deviceFingerprintSource;
        this.tlsConfiguration = tlsConfiguration;
    }

    public TokenRootPolicy getRootPolicy() {
        return rootPolicy;
    }

    public DeviceFingerprintSource getDeviceFingerprintSource() {
        return deviceFingerprintSource;
    }

    public TlsConfiguration getTlsConfiguration() {
        return tlsConfiguration;
    }
}
