// Stand-in for the core SDK's MspSignatureKey: a DSA public key (y, p, q, g) used to verify
// the signatures of transaction requests.
package com.welrotec.idp.mobile.msp;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

public class MspSignatureKey {
    private final BigInteger y;
    private final BigInteger p;
    private final BigInteger q;
    private final BigInteger g;

    /** Reads a base64 X.509 SubjectPublicKeyInfo holding a DSA public key. */
    public MspSignatureKey(String base64) {
        try {
            byte[] encoded = Base64.getMimeDecoder().decode(base64);
            DSAPublicKey key = (DSAPublicKey) KeyFactory.getInstance("DSA").generatePublic(new X509EncodedKeySpec(encoded));
            this.y = key.getY();
            this.p = key.getParams().getP();
            this.q = key.getParams().getQ();
            this.g = key.getParams().getG();
        } catch (GeneralSecurityException | ClassCastException e) {
            throw new IllegalArgumentException("not a DSA public key", e);
        }
    }

    public MspSignatureKey(byte[] y, byte[] p, byte[] q, byte[] g) {
        this.y = new BigInteger(1, y);
        this.p = new BigInteger(1, p);
        this.q = new BigInteger(1, q);
        this.g = new BigInteger(1, g);
    }

    public BigInteger getY() {
        return y;
    }

    public BigInteger getP() {
        return p;
    }

    public BigInteger getQ() {
        return q;
    }

    public BigInteger getG() {
        return g;
    }

    public PublicKey toPublicKey() throws GeneralSecurityException {
        return KeyFactory.getInstance("DSA").generatePublic(new DSAPublicKeySpec(y, p, q, g));
    }
}
