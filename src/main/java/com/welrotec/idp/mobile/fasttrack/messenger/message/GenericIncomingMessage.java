package com.welrotec.idp.mobile.fasttrack.messenger.message;

import android.support.annotation.NonNull;

/**
 * An incoming message with free content of a given content type.
 */
public interface GenericIncomingMessage extends IncomingMessage {

    @NonNull
    String getContentType();

    @NonNull
    byte[] getContent();

    @NonNull
    String getContentString();
}
