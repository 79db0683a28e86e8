/*
 * Reports one fetch: isSuccess, getCode and getMessage describe the server's answer, and when a
 * message came back, getMessageType tells which of the three typed getters fits it.
 */
package com.welrotec.idp.mobile.fasttrack.messenger.callback;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.welrotec.idp.mobile.fasttrack.messenger.message.GenericIncomingMessage;
import com.welrotec.idp.mobile.fasttrack.messenger.message.IncomingMessage;
import com.welrotec.idp.mobile.fasttrack.messenger.message.TransactionSigningRequest;
import com.welrotec.idp.mobile.fasttrack.messenger.message.TransactionVerifyRequest;

/**
 * The server's answer to a fetch: the incoming message, if any, by its type.
 */
public interface FetchResponse {

    /**
     * Check this before getMessageType and the typed getters, which all describe the fetched
     * message.
     */
    boolean hasIncomingMessage();

    @NonNull
    IncomingMessage.Type getMessageType();

    GenericIncomingMessage getGenericIncomingMessage();

    TransactionVerifyRequest getTransactionVerifyRequest();

    TransactionSigningRequest getTransactionSigningRequest();

    boolean isSuccess();

    @Nullable
    String getMessage();

    int getCode();
}
