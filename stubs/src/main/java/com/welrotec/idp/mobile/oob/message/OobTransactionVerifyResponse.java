// Stand-in for the core SDK's OobTransactionVerifyResponse: the answer to a verify request,
// sent as type "transactionVerifyResponse".
package com.welrotec.idp.mobile.oob.message;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class OobTransactionVerifyResponse extends OobOutgoingMessage {

    public enum OobTransactionVerifyResponseValue {
        ACCEPTED, REJECTED
    }

    private final String requestId;
    private final OobTransactionVerifyResponseValue value;
    private final Map<String, String> meta;

    OobTransactionVerifyResponse(OobTransactionVerifyRequest request, OobTransactionVerifyResponseValue value,
            Map<String, String> meta) {
        super(request.getProviderId());
        this.requestId = request.getMessageId();
        this.value = value;
        this.meta = meta;
    }

    @Override
    public void wipe() {
    }

    @Override
    JSONObject toJson() throws JSONException {
        return super.toJson().put("type", "transactionVerifyResponse").put("requestId", requestId)
                .put("value", String.valueOf(value)).put("meta", meta == null ? new JSONObject() : new JSONObject(meta));
    }
}
