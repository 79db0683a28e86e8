// Stand-in for the core SDK's OobResponse: the outcome of a messaging call, code 0 on success.
package com.welrotec.idp.mobile.oob;

public class OobResponse {
    private final OobException exception;

    public OobResponse(OobException exception) {
        this.exception = exception;
    }

    public OobException getException() {
        return exception;
    }

    public boolean isSucceeded() {
        return exception == null;
    }

    public int getCode() {
        return exception == null ? 0 : exception.getCode();
    }

    public String getMessage() {
        return exception == null ? null : exception.getMessage();
    }
}
