/*
 * Common contract of fetched messages; GENERIC and the two transaction request values of Type
 * match the typed getters of FetchResponse, and UNSUPPORTED is the fourth value.
 */
package com.welrotec.idp.mobile.fasttrack.messenger.message;

import android.support.annotation.NonNull;

import java.util.Date;

/**
 * A message fetched from the messaging server.
 */
public interface IncomingMessage {

    enum Type {
        UNSUPPORTED, GENERIC, TRANSACTION_VERIFY_REQUEST, TRANSACTION_SIGNING_REQUEST
    }

    boolean isAcknowledgmentRequested();

    @NonNull
    Date getExpirationDate();

    String getMessageId();

    String getProviderId();

    void wipe();
}
