// Stand-in for the core SDK's SoftOathToken: a token whose secret is an OATH HMAC key. Its HOTP
// counter is kept in the token's persisted attributes (see OathDevice).
package com.welrotec.idp.mobile.otp.oath.soft;

import com.welrotec.idp.mobile.otp.Token;

import org.json.JSONObject;

public class SoftOathToken extends Token {
    public SoftOathToken(String name, JSONObject state) {
        super(name, state);
    }
}
