// Stand-in for the core SDK's OobMessageResponse: the outcome of a send or fetch.
package com.welrotec.idp.mobile.oob;

public class OobMessageResponse extends OobResponse {
    private final boolean messagePending;

    public OobMessageResponse(OobException exception, boolean messagePending) {
        super(exception);
        this.messagePending = messagePending;
    }

    public boolean isMessagePending() {
        return messagePending;
    }
}
