// Stand-in for the core SDK's AuthInput: what unlocks a token's secret for one operation.
package com.welrotec.idp.mobile.authentication;

public interface AuthInput {
    /** The auth mode this input belongs to. */
    AuthMode getAuthMode();

    void wipe();
}
