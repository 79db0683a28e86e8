// Stand-in for the core SDK's OobOutgoingMessage: a message to send, with its JSON form.
package com.welrotec.idp.mobile.oob.message;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public abstract class OobOutgoingMessage {
    private final String messageId = UUID.randomUUID().toString();
    private final String providerId;

    OobOutgoingMessage(String providerId) {
        this.providerId = providerId;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getProviderId() {
        return providerId;
    }

    public abstract void wipe();

    /** The message as sent: messageId, providerId, type and the fields of each type. */
    JSONObject toJson() throws JSONException {
        return new JSONObject().put("messageId", messageId).put("providerId", providerId);
    }
}
