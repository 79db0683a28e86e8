// Stand-in for the core SDK's OobFetchMessageResponse: the fetched message, if any, or the failure.
package com.welrotec.idp.mobile.oob.message;

import com.welrotec.idp.mobile.oob.OobException;
import com.welrotec.idp.mobile.oob.OobMessageResponse;

public class OobFetchMessageResponse extends OobMessageResponse {
    private final OobIncomingMessage message;

    OobFetchMessageResponse(OobException exception, boolean messagePending, OobIncomingMessage message) {
        super(exception, messagePending);
        this.message = message;
    }

    public OobIncomingMessage getOobIncomingMessage() {
        return message;
    }
}
