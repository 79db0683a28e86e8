// Stand-in for the core SDK's SecureString: bytes that can be wiped after use.
package com.welrotec.idp.mobile.core.util;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class SecureString {
    private final byte[] data;

    SecureString(byte[] data) {
        this.data = data;
    }

    public byte[] toByteArray() {
        return data.clone();
    }

    public String toString(String charsetName) {
        return new String(data, Charset.forName(charsetName));
    }

    @Override
    public String toString() {
        return new String(data, StandardCharsets.UTF_8);
    }

    public int length() {
        return data.length;
    }

    public void wipe() {
        Arrays.fill(data, (byte) 0);
    }
}
