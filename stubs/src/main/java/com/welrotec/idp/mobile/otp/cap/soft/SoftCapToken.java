// Stand-in for the core SDK's SoftCapToken: a token whose secret is a double-length 3DES key. Its
// application transaction counter (ATC) is kept in the token's persisted attributes (see CapDevice).
package com.welrotec.idp.mobile.otp.cap.soft;

import com.welrotec.idp.mobile.otp.Token;

import org.json.JSONObject;

public class SoftCapToken extends Token {
    public SoftCapToken(String name, JSONObject state) {
        super(name, state);
    }
}
