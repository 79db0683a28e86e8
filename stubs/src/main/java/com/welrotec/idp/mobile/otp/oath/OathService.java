// Stand-in for the core SDK's OathService: the factory of soft OATH devices and settings and the
// manager of OATH tokens. setClock is a stand-in hook: tests fix the time that TOTP, OCRA and dCVV
// read (milliseconds since the epoch); null goes back to the system clock.
package com.welrotec.idp.mobile.otp.oath;

import android.content.Context;

import com.welrotec.idp.mobile.otp.TokenManager;
import com.welrotec.idp.mobile.otp.oath.soft.SoftOathToken;

import java.util.function.LongSupplier;

public class OathService {
    private static final TokenManager<SoftOathToken> TOKEN_MANAGER = new TokenManager<>("oath", SoftOathToken::new);
    private static volatile LongSupplier clock;

    private final OathFactory factory = new OathFactory();

    private OathService() {
    }

    public static OathService create(Context context) {
        return new OathService();
    }

    public static void setClock(LongSupplier millis) {
        clock = millis;
    }

    static long now() {
        LongSupplier current = clock;
        return current == null ? System.currentTimeMillis() : current.getAsLong();
    }

    public OathFactory getFactory() {
        return factory;
    }

    public TokenManager<SoftOathToken> getTokenManager() {
        return TOKEN_MANAGER;
    }
}
