// Stand-in for the core SDK's OobTransactionSigningResponse: the answer to a signing request,
// sent as type "transactionSigningResponse".
package com.welrotec.idp.mobile.oob.message;

import com.welrotec.idp.mobile.core.util.SecureString;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class OobTransactionSigningResponse extends OobOutgoingMessage {

    public enum OobTransactionSigningResponseValue {
        ACCEPTED, REJECTED
    }

    private final String requestId;
    private final OobTransactionSigningResponseValue value;
    private final SecureString userText;
    private final Map<String, String> meta;

    OobTransactionSigningResponse(OobTransactionSigningRequest request, OobTransactionSigningResponseValue value,
            SecureString userText, Map<String, String> meta) {
        super(request.getProviderId());
        this.requestId = request.getMessageId();
        this.value = value;
        this.userText = userText;
        this.meta = meta;
    }

    @Override
    public void wipe() {
        if (userText != null) {
            userText.wipe();
        }
    }

    @Override
    JSONObject toJson() throws JSONException {
        return super.toJson().put("type", "transactionSigningResponse").put("requestId", requestId)
                .put("value", value.name()).put("userText", userText == null ? JSONObject.NULL : userText.toString())
                .put("meta", meta == null ? new JSONObject() : new JSONObject(meta));
    }
}
