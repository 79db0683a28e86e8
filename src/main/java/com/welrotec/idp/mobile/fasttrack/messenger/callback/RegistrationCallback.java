package com.welrotec.idp.mobile.fasttrack.messenger.callback;

import com.welrotec.idp.mobile.fasttrack.FastTrackException;

/**
 * The app's callback for a registration; it is called on the main thread.
 */
public interface RegistrationCallback {

    void onRegistrationResponse(RegistrationResponse response);

    void onError(FastTrackException exception);
}
