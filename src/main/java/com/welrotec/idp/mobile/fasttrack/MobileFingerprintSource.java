package com.welrotec.idp.mobile.fasttrack;

import android.support.annotation.Nullable;

import java.util.EnumSet;
import java.util.Set;

/**
 * Which device fingerprint kinds bind a token or a messenger client to this device, plus optional
 * custom data mixed into the fingerprint.
 */
public class MobileFingerprintSource {

    public enum Type {
        SOFT, HARDWARE_KEY
    }

    public static final MobileFingerprintSource DEFAULT = new MobileFingerprintSource(null, Type.SOFT);

    private final byte[] customData;
    private final Set<Type> types = EnumSet.noneOf(Type.class);

    public MobileFingerprintSource(@Nullable byte[] customData, Type... types) {
        this.customData = customData == null ? null : customData.clone();
        for (Type type : types) {
            this.types.add(type);
        }
    }

    public boolean isActive(Type type) {
        return types.contains(type);
    }

    @Nullable
    public byte[] getCustomData() {
        return customData == null ? null : customData.clone();
    }
}
