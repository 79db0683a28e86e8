// Stand-in for the core SDK's TlsConfiguration: connection timeout, pinned certificates, permits.
package com.welrotec.idp.mobile.core.net;

import java.security.cert.X509Certificate;

public class TlsConfiguration {
    public enum Permit {
        HOSTNAME_MISMATCH, INSECURE_CONNECTIONS, SELF_SIGNED_CERTIFICATES
    }

    private final int timeout;
    private final X509Certificate[] certificates;
    private final Permit[] permits;

    public TlsConfiguration(int timeout, Permit[] permits) {
        this(timeout, null, permits);
    }

    public TlsConfiguration(X509Certificate[] certificates, Permit[] permits) {
        this(0, certificates, permits);
    }

    public TlsConfiguration(int timeout, X509Certificate[] certificates, Permit[] permits) {
        this.timeout = timeout;
        this.certificates = certificates;
        this.permits = permits == null ? new Permit[0] : permits;
    }

    public int getTimeout() {
        return timeout;
    }

    public X509Certificate[] getCertificates() {
        return certificates;
    }

    public Permit[] getPermits() {
        return permits;
    }
}
