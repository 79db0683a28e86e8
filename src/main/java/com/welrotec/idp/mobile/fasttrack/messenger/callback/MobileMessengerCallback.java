package com.welrotec.idp.mobile.fasttrack.messenger.callback;

import com.welrotec.idp.mobile.fasttrack.FastTrackException;

/**
 * The app's callback for a messenger operation; it is called on the main thread, except when
 * refreshToken has nothing to change and answers at once on the caller's thread.
 */
public interface MobileMessengerCallback {

    void onSuccess();

    void onError(FastTrackException exception);
}
