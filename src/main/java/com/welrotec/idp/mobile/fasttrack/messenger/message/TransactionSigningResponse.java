/*
 * An OutgoingMessage built by TransactionSigningRequest.createResponse; it exposes the ACCEPTED or
 * REJECTED value and a metadata map that is declared non-null.
 */
package com.welrotec.idp.mobile.fasttrack.messenger.message;

import android.support.annotation.NonNull;

import java.util.Map;

/**
 * The user's answer to a transaction signing request.
 */
public interface TransactionSigningResponse extends OutgoingMessage {

    enum TransactionSigningResponseValue {
        ACCEPTED, REJECTED
    }

    @NonNull
    TransactionSigningResponseValue getResponse();

    @NonNull
    Map<String, String> getMeta();
}
