/*
 * Common contract of messages passed to MobileMessageManager.sendMessage; each Type value matches
 * one outgoing subtype: the generic message or one of the two transaction responses.
 */
package com.welrotec.idp.mobile.fasttrack.messenger.message;

import android.support.annotation.NonNull;

/**
 * A message to send to the messaging server.
 */
public interface OutgoingMessage {

    enum Type {
        GENERIC, TRANSACTION_SIGNING_RESPONSE, TRANSACTION_VERIFY_RESPONSE
    }

    void wipe();

    String getMessageId();

    String getProviderId();

    @NonNull
    Type getMessageType();

    String getMessageMIMEType();
}
