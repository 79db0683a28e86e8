// Stand-in for the core SDK's MSP configuration: obfuscation keys and the DSA keys that verify
// transaction requests.
package com.welrotec.idp.mobile.msp;

import com.welrotec.idp.mobile.core.IdpConfiguration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MspConfiguration implements IdpConfiguration {
    private final List<byte[]> obfuscationKeys;
    private final List<MspSignatureKey> signatureKeys;

    private MspConfiguration(List<byte[]> obfuscationKeys, List<MspSignatureKey> signatureKeys) {
        this.obfuscationKeys = obfuscationKeys;
        this.signatureKeys = signatureKeys;
    }

    public List<byte[]> getObfuscationKeys() {
        return obfuscationKeys;
    }

    public List<MspSignatureKey> getSignatureKeys() {
        return signatureKeys;
    }

    public static class Builder {
        private List<byte[]> obfuscationKeys = Collections.emptyList();
        private List<MspSignatureKey> signatureKeys = Collections.emptyList();

        public Builder setObfuscationKeys(List<byte[]> keys) {
            this.obfuscationKeys = new ArrayList<>(keys);
            return this;
        }

        public Builder setSignatureKeys(List<MspSignatureKey> keys) {
            this.signatureKeys = new ArrayList<>(keys);
            return this;
        }

        public MspConfiguration build() {
            return new MspConfiguration(obfuscationKeys, signatureKeys);
        }
    }
}
