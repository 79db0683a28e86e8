/*
 * An immutable value object: every constructor ends in the three-argument one, which copies the
 * certificate and permit arrays, and each getter returns a fresh copy, so neither the caller's
 * arrays nor a returned array can change the stored settings.
 */
package com.welrotec.idp.mobile.fasttrack;

import android.support.annotation.Nullable;

import java.security.cert.X509Certificate;

/**
 * TLS settings for the provisioning and messaging connections: a timeout, optional pinned
 * certificates and the relaxations that are permitted.
 */
public class MobileTlsConfiguration {

    public enum Permit {
        HOSTNAME_MISMATCH, INSECURE_CONNECTIONS, SELF_SIGNED_CERTIFICATES
    }

    private final int timeout;
    private final X509Certificate[] certificates;
    private final Permit[] permits;

    /**
     * Here the null matches the (int, Permit...) constructor as a null permit array, so
     * certificates end up null and permits empty.
     */
    public MobileTlsConfiguration() {
        this(0, null);
    }

    public MobileTlsConfiguration(int timeout) {
        this(timeout, null);
    }

    public MobileTlsConfiguration(int timeout, Permit... permits) {
        this(timeout, null, permits);
    }

    public MobileTlsConfiguration(int timeout, @Nullable X509Certificate[] certificates, Permit... permits) {
        this.timeout = timeout;
        this.certificates = certificates == null ? null : certificates.clone();
        // A null permit array, as from the no-argument and timeout-only constructors, becomes an
        // empty array, so getPermits never returns null.
        this.permits = permits == null ? new Permit[0] : permits.clone();
    }

    public Permit[] getPermits() {
        return permits.clone();
    }

    public int getTimeout() {
        return timeout;
    }

    @Nullable
    public X509Certificate[] getCertificates() {
        return certificates == null ? null : certificates.clone();
    }
}
