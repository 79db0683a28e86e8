package com.welrotec.idp.mobile.fasttrack.messenger.callback;

import android.support.annotation.NonNull;

/**
 * The result of a successful registration: the client id that the server gave.
 */
public interface RegistrationResponse {

    @NonNull
    String getClientId();

    boolean isMessagePending();
}
