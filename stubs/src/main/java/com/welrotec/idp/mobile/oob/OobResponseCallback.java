// Stand-in for the core SDK's callback of an asynchronous messaging call; it runs on a
// background thread.
package com.welrotec.idp.mobile.oob;

public interface OobResponseCallback {
    void onResponse(OobResponse response);
}
