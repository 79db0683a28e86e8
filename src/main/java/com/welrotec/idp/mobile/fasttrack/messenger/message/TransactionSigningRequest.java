/*
 * A fetched request whose createResponse builds the TransactionSigningResponse to send back, with
 * ACCEPTED or REJECTED, optional user text and metadata; unlike the verify request's
 * createResponse, it can throw FastTrackException.
 */
package com.welrotec.idp.mobile.fasttrack.messenger.message;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.welrotec.idp.mobile.fasttrack.FastTrackException;

import java.util.Map;

/**
 * A transaction that the user is asked to sign or reject.
 */
public interface TransactionSigningRequest extends IncomingMessage {

    @NonNull
    TransactionSigningResponse createResponse(
            @NonNull TransactionSigningResponse.TransactionSigningResponseValue signingResponse,
            @Nullable String userText, @Nullable Map<String, String> meta) throws FastTrackException;
}
