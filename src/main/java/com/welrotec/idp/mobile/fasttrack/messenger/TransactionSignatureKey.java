/*
 * Holds the four byte-array parameters of a signature public key, named y, p, q and g. They come
 * either from caller-supplied arrays or from parsing a Base64 string through MspSignatureKey, and
 * the getters hand back the stored arrays.
 */
package com.welrotec.idp.mobile.fasttrack.messenger;

import android.support.annotation.NonNull;

import com.welrotec.idp.mobile.msp.MspSignatureKey;

import util.fasttrack.ArgumentChecker;

public class TransactionSignatureKey {

    private byte[] publicKeyY;

    private byte[] prime;

    private byte[] subgroupOrder;

    private byte[] generator;

    public TransactionSignatureKey(@NonNull byte[] y, @NonNull byte[] p, @NonNull byte[] q, @NonNull byte[] g) {

        ArgumentChecker.checkNotNull(y);
        ArgumentChecker.checkNotNull(p);
        ArgumentChecker.checkNotNull(q);
        ArgumentChecker.checkNotNull(g);

        // Cloning each array means that later changes the caller makes to its own arrays do not
        // reach this key.
        this.publicKeyY = y.clone();
        this.prime = p.clone();
        this.subgroupOrder = q.clone();
        this.generator = g.clone();
    }

    public TransactionSignatureKey(@NonNull String base64EncodedPublicKey) {

        // Rejects an empty string before parsing; the four values are then taken from the parsed
        // key with toByteArray.
        ArgumentChecker.checkNonEmpty(base64EncodedPublicKey);

        MspSignatureKey mspSignatureKey = new MspSignatureKey(base64EncodedPublicKey);

        this.publicKeyY = mspSignatureKey.getY().toByteArray();
        this.prime = mspSignatureKey.getP().toByteArray();
        this.subgroupOrder = mspSignatureKey.getQ().toByteArray();
        this.generator = mspSignatureKey.getG().toByteArray();
    }

    @NonNull
    public byte[] getY() {
        return publicKeyY;
    }

    @NonNull
    public byte[] getP() {
        return prime;
    }

    @NonNull
    public byte[] getQ() {
        return subgroupOrder;
    }

    @NonNull
    public byte[] getG() {
        return generator;
    }
}
