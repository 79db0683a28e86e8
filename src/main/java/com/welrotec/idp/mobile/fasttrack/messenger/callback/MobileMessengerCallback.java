package com.welrotec.idp.mobile.fasttrack.messenger.callback;

import com.welrotec.idp.mobile.fasttrack.FastTrackException;

/**
 * The app's callback for a messenger operation; it is called on the main thread.
 */
public interface MobileMessengerCallback {

    void onSuccess();

    void onError(FastTrackException exception);
}
