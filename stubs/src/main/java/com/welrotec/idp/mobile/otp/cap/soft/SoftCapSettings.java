// Stand-in for the core SDK's SoftCapSettings: the CDOL (tag, length and default value of each data
// object), CID, IAD, IAF, IPB and MAC padding of a soft CAP device.
package com.welrotec.idp.mobile.otp.cap.soft;

public class SoftCapSettings {
    private byte[] cdol;
    private byte cid;
    private byte[] iad;
    private byte iaf;
    private byte[] ipb;
    private byte[] macPadding;

    public byte[] getCdol() {
        return cdol;
    }

    public void setCdol(byte[] cdol) {
        this.cdol = cdol;
    }

    public byte getCid() {
        return cid;
    }

    public void setCid(byte cid) {
        this.cid = cid;
    }

    public byte[] getIad() {
        return iad;
    }

    public void setIad(byte[] iad) {
        this.iad = iad;
    }

    public byte getIaf() {
        return iaf;
    }

    public void setIaf(byte iaf) {
        this.iaf = iaf;
    }

    public byte[] getIpb() {
        return ipb;
    }

    public void setIpb(byte[] ipb) {
        this.ipb = ipb;
    }

    public byte[] getMacPadding() {
        return macPadding;
    }

    public void setMacPadding(byte[] macPadding) {
        this.macPadding = macPadding;
    }
}
