// Stand-in for the core SDK's checked IdpException, carrying the core's numeric error code.
package com.welrotec.idp.mobile.core;

public class IdpException extends Exception {
    private final int code;

    public IdpException(int code, String message) {
        super(message);
        this.code = code;
    }

    public IdpException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
