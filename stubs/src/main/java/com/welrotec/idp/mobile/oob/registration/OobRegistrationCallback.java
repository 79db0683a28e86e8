// Stand-in for the core SDK's registration callback; it runs on a background thread.
package com.welrotec.idp.mobile.oob.registration;

public interface OobRegistrationCallback {
    void onResponse(OobRegistrationResponse response);
}
