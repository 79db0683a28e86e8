// Stand-in for the core SDK's PinAuthInput: a PIN held as wipeable chars.
package com.welrotec.idp.mobile.authentication.mode.pin;

import com.welrotec.idp.mobile.authentication.AuthInput;
import com.welrotec.idp.mobile.authentication.AuthMode;

import java.util.Arrays;

public class PinAuthInput implements AuthInput {
    private final char[] pin;

    PinAuthInput(String pin) {
        this.pin = pin.toCharArray();
    }

    public char[] getPin() {
        return pin.clone();
    }

    @Override
    public AuthMode getAuthMode() {
        return AuthMode.PIN;
    }

    @Override
    public void wipe() {
        Arrays.fill(pin, '\0');
    }
}
