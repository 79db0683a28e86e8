package com.welrotec.idp.mobile.fasttrack.messenger.message;

import android.support.annotation.NonNull;

/**
 * An outgoing message with free content of a given content type.
 */
public interface GenericOutgoingMessage extends OutgoingMessage {

    @NonNull
    String getContentType();

    @NonNull
    byte[] getContent();

    @NonNull
    String getContentString();

    @NonNull
    String getContentString(@NonNull String charsetName);
}
