// Stand-in for the core SDK's PinAuthService.
package com.welrotec.idp.mobile.authentication.mode.pin;

public class PinAuthService {
    public PinAuthInput createAuthInput(String pin) {
        return new PinAuthInput(pin);
    }
}
