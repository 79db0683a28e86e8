/*
 * A mutable holder of CAP settings. Every array is copied on the way in and on the way out, so a
 * caller holding a passed or returned array can't change the stored value. Only the CDOL setter
 * checks its input.
 */
package com.welrotec.idp.mobile.fasttrack.protector.cap;

import android.support.annotation.NonNull;

import com.welrotec.idp.mobile.fasttrack.DefaultSettings;

/**
 * The EMV CAP settings of a CAP token device; a new instance holds the DefaultSettings.CAP_SETTINGS_*
 * values.
 */
public class CapSettings {

    /**
     * Each default is cloned, so no instance shares the DefaultSettings arrays or another
     * instance's arrays.
     */
    private byte[] cdol = DefaultSettings.CAP_SETTINGS_CDOL.clone();
    private byte cid = DefaultSettings.CAP_SETTINGS_CID;
    private byte[] iad = DefaultSettings.CAP_SETTINGS_IAD.clone();
    private byte iaf = DefaultSettings.CAP_SETTINGS_IAF;
    private byte[] ipb = DefaultSettings.CAP_SETTINGS_IPB.clone();
    private byte[] macPadding = DefaultSettings.CAP_SETTINGS_MAC_PAD.clone();

    @NonNull
    public byte[] getCdol() {
        return cdol.clone();
    }

    /**
     * @throws IllegalArgumentException if the CDOL is longer than DefaultSettings.CAP_SETTINGS_MAXIMUM_CDOL_LENGTH
     */
    public void setCdol(@NonNull byte[] cdol) {
        // A CDOL exactly at the maximum length is accepted; one byte more throws before the field
        // is touched, so the old CDOL stays.
        if (cdol.length > DefaultSettings.CAP_SETTINGS_MAXIMUM_CDOL_LENGTH) {
            throw new IllegalArgumentException("CDOL too long");
        }
        // A null array fails here at clone with a NullPointerException, as it does in the other
        // array setters.
        this.cdol = cdol.clone();
    }

    public byte getCid() {
        return cid;
    }

    public void setCid(byte cid) {
        this.cid = cid;
    }

    @NonNull
    public byte[] getIad() {
        return iad.clone();
    }

    public void setIad(@NonNull byte[] iad) {
        this.iad = iad.clone();
    }

    public byte getIaf() {
        return iaf;
    }

    public void setIaf(byte iaf) {
        this.iaf = iaf;
    }

    @NonNull
    public byte[] getIpb() {
        return ipb.clone();
    }

    public void setIpb(@NonNull byte[] ipb) {
        this.ipb = ipb.clone();
    }

    @NonNull
    public byte[] getMacPadding() {
        return macPadding.clone();
    }

    public void setMacPadding(@NonNull byte[] macPadding) {
        this.macPadding = macPadding.clone();
    }
}
