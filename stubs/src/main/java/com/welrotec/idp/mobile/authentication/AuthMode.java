// Stand-in for the core SDK's AuthMode: the ways a token's secret can be unlocked.
package com.welrotec.idp.mobile.authentication;

public enum AuthMode {
    PIN, BIOMETRIC, BIO_FINGERPRINT
}
