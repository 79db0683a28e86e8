// Stand-in for the core SDK's OobRegistrationResponse: the client id, or the failure.
package com.welrotec.idp.mobile.oob.registration;

import com.welrotec.idp.mobile.oob.OobException;
import com.welrotec.idp.mobile.oob.OobResponse;

public class OobRegistrationResponse extends OobResponse {
    private final String clientId;
    private final boolean messagePending;

    OobRegistrationResponse(OobException exception, String clientId, boolean messagePending) {
        super(exception);
        this.clientId = clientId;
        this.messagePending = messagePending;
    }

    public String getClientId() {
        return clientId;
    }

    public boolean isMessagePending() {
        return messagePending;
    }
}
