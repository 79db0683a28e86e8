/*
 * A fetched request carrying content with a content type, locale and subject. The two
 * getContentString overloads give that content as text, one of them with a named charset.
 * createResponse builds the TransactionVerifyResponse that the app then sends with
 * MobileMessageManager.sendMessage.
 */
package com.welrotec.idp.mobile.fasttrack.messenger.message;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Map;

/**
 * A transaction that the user is asked to accept or reject.
 */
public interface TransactionVerifyRequest extends IncomingMessage {

    @NonNull
    String getLocale();

    @NonNull
    String getContentType();

    @NonNull
    byte[] getContent();

    @NonNull
    String getContentString();

    @NonNull
    String getContentString(@NonNull String charsetName);

    @NonNull
    String getSubject();

    @NonNull
    TransactionVerifyResponse createResponse(
            @NonNull TransactionVerifyResponse.TransactionVerifyResponseValue verifyResponse,
            @Nullable Map<String, String> meta);

    @NonNull
    IncomingMessage.Type getMessageType();

    Map<String, String> getMeta();

    String getMessageMIMEType();
}
