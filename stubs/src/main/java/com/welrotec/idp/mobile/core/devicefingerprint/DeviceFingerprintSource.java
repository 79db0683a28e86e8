// Stand-in for the core SDK's DeviceFingerprintSource: custom data plus the fingerprint kinds.
package com.welrotec.idp.mobile.core.devicefingerprint;

public class DeviceFingerprintSource {
    public enum Type {
        SOFT, HARDWARE_KEY
    }

    private final byte[] customData;
    private final Type[] types;

    public DeviceFingerprintSource(byte[] customData, Type... types) {
        this.customData = customData == null ? null : customData.clone();
        this.types = types == null ? new Type[0] : types.clone();
    }

    public byte[] getCustomData() {
        return customData == null ? null : customData.clone();
    }

    public Type[] getTypes() {
        return types.clone();
    }
}
