/*
 * An OutgoingMessage built by TransactionVerifyRequest.createResponse; it exposes the ACCEPTED or
 * REJECTED choice and the metadata map that goes with it.
 */
package com.welrotec.idp.mobile.fasttrack.messenger.message;

import android.support.annotation.NonNull;

import java.util.Map;

/**
 * The user's answer to a transaction verify request.
 */
public interface TransactionVerifyResponse extends OutgoingMessage {

    enum TransactionVerifyResponseValue {
        ACCEPTED, REJECTED
    }

    @NonNull
    TransactionVerifyResponseValue getResponse();

    @NonNull
    Map<String, String> getMeta();
}
