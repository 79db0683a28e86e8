// Stand-in for the core SDK's CapService: the factory of soft CAP devices and the manager of CAP
// tokens.
package com.welrotec.idp.mobile.otp.cap;

import android.content.Context;

import com.welrotec.idp.mobile.otp.TokenManager;
import com.welrotec.idp.mobile.otp.cap.soft.SoftCapToken;

public class CapService {
    private static final TokenManager<SoftCapToken> TOKEN_MANAGER = new TokenManager<>("cap", SoftCapToken::new);

    private final CapFactory factory = new CapFactory();

    private CapService() {
    }

    public static CapService create(Context context) {
        return new CapService();
    }

    public CapFactory getFactory() {
        return factory;
    }

    public TokenManager<SoftCapToken> getTokenManager() {
        return TOKEN_MANAGER;
    }
}
