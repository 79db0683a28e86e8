// Stand-in for the core SDK's OobConfiguration. The stand-in uses the TLS timeout (milliseconds)
// for its connections and OobManager refuses calls on a rooted device under the root policy FAIL;
// the fingerprint source is kept but not acted on.
package com.welrotec.idp.mobile.oob;

import com.welrotec.idp.mobile.core.IdpConfiguration;
import com.welrotec.idp.mobile.core.devicefingerprint.DeviceFingerprintSource;
import com.welrotec.idp.mobile.core.net.TlsConfiguration;

public class OobConfiguration implements IdpConfiguration {

    public enum OobRootPolicy {
        UNREGISTER, IGNORE, FAIL
    }

    private final OobRootPolicy rootPolicy;
    private final DeviceFingerprintSource deviceFingerprintSource;
    private final TlsConfiguration tlsConfiguration;

    private OobConfiguration(Builder builder) {
        this.rootPolicy = builder.rootPolicy;
        this.deviceFingerprintSource = builder.deviceFingerprintSource;
        this.tlsConfiguration = builder.tlsConfiguration;
    }

    public OobRootPolicy getRootPolicy() {
        return rootPolicy;
    }

    public TlsConfiguration getTlsConfiguration() {
        return tlsConfiguration;
    }

    public static class Builder {
        private OobRootPolicy rootPolicy = OobRootPolicy.FAIL;
        private DeviceFingerprintSource deviceFingerprintSource;
        private TlsConfiguration tlsConfiguration;

        public Builder setRootPolicy(OobRootPolicy rootPolicy) {
            this.rootPolicy = rootPolicy;
            return this;
        }

        public Builder setDeviceFingerprintSource(DeviceFingerprintSource deviceFingerprintSource) {
            this.deviceFingerprintSource = deviceFingerprintSource;
            return this;
        }

        public Builder setTlsConfiguration(TlsConfiguration tlsConfiguration) {
            this.tlsConfiguration = tlsConfiguration;
            return this;
        }

        public OobConfiguration build() {
            return new OobConfiguration(this);
        }
    }
}
