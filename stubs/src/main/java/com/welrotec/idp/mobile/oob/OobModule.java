// Stand-in for the core SDK's OobModule: creates the OobManager that talks to a messaging server.
package com.welrotec.idp.mobile.oob;

import java.net.URL;

public class OobModule {

    private OobModule() {
    }

    public static OobModule create() {
        return new OobModule();
    }

    /** The stand-in keeps the URL only; the application id, key and keys are not checked. */
    public OobManager createOobManager(URL url, String applicationId, String applicationKey,
            byte[] certificate, byte[] signingKey) {
        return new OobManager(url);
    }
}
