// Stand-in for the core SDK's OobIncomingMessage: a message fetched from the server. The
// stand-in's type names are "generic", "transactionVerify" and "transactionSigning"; other types
// are handed out as plain OobIncomingMessage.
package com.welrotec.idp.mobile.oob.message;

import org.json.JSONObject;

import java.util.Date;

public class OobIncomingMessage {
    private final String messageType;
    private final String messageId;
    private final String providerId;
    private final boolean acknowledgmentRequested;
    private final Date expirationDate;

    OobIncomingMessage(JSONObject message) {
        this.messageType = message.optString("type");
        this.messageId = message.optString("messageId");
        this.providerId = message.optString("providerId");
        this.acknowledgmentRequested = message.optBoolean("acknowledgmentRequested");
        this.expirationDate = new Date(message.optLong("expiration"));
    }

    public String getMessageType() {
        return messageType;
    }

    public boolean isAcknowledgmentRequested() {
        return acknowledgmentRequested;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getProviderId() {
        return providerId;
    }

    public void wipe() {
    }
}
