// Stand-in for the core SDK's SecureContainerFactory.
package com.welrotec.idp.mobile.core.util;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class SecureContainerFactory {
    public SecureString fromString(String value) {
        return new SecureString(value.getBytes(StandardCharsets.UTF_8));
    }

    /** Copies the bytes; with wipeSource the caller's array is zeroed afterwards. */
    public SecureString fromByteArray(byte[] value, boolean wipeSource) {
        SecureString result = new SecureString(value.clone());
        if (wipeSource) {
            Arrays.fill(value, (byte) 0);
        }
        return result;
    }
}
