// Stand-in for the core SDK's OobException: a failed messaging call with the core's error code.
package com.welrotec.idp.mobile.oob;

import com.welrotec.idp.mobile.core.IdpException;

/**
 * Codes used by the stand-in: 5001 a request the server refuses (unknown client, bad data),
 * 5002 a registration code the server refuses, 5004 no connection to the server, 5005 a
 * transaction request whose signature does not verify under the configured MSP signature keys,
 * 5006 a call refused on a rooted device under the root policy FAIL.
 */
public class OobException extends IdpException {
    public static final int INVALID_REQUEST = 5001;
    public static final int INVALID_REGISTRATION_CODE = 5002;
    public static final int CONNECTION_FAILED = 5004;
    public static final int INVALID_SIGNATURE = 5005;
    public static final int DEVICE_ROOTED = 5006;

    public OobException(int code, String message) {
        super(code, message);
    }

    public OobException(int code, String message, Throwable cause) {
        super(code, message, cause);
    }
}
