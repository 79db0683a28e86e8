package com.welrotec.idp.mobile.fasttrack.messenger.callback;

import android.support.annotation.Nullable;

/**
 * The server's answer to a sent message.
 */
public interface SendResponse {

    int getCode();

    @Nullable
    String getMessage();

    boolean isSuccess();

    boolean isMessagePending();
}
