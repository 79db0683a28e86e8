// Stand-in for the core SDK's SoftDcvOathSettings: the dCVV length, hash, time step and start time.
package com.welrotec.idp.mobile.otp.oath.soft;

public class SoftDcvOathSettings {
    private int dcvLength = 3;
    private SoftOathSettings.OathHashAlgorithm hashAlgorithm = SoftOathSettings.OathHashAlgorithm.SHA1;
    private int timeStepSize = 20;
    private SoftOathSettings.OathTimestepType timestepType = SoftOathSettings.OathTimestepType.MINUTES;
    private long startTime;

    public int getDcvLength() {
        return dcvLength;
    }

    public void setDcvLength(int dcvLength) {
        this.dcvLength = dcvLength;
    }

    public SoftOathSettings.OathHashAlgorithm getHashAlgorithm() {
        return hashAlgorithm;
    }

    public void setHashAlgorithm(SoftOathSettings.OathHashAlgorithm hashAlgorithm) {
        this.hashAlgorithm = hashAlgorithm;
    }

    public int getTimeStepSize() {
        return timeStepSize;
    }

    public void setTimeStepSize(int timeStepSize) {
        this.timeStepSize = timeStepSize;
    }

    public SoftOathSettings.OathTimestepType getTimestepType() {
        return timestepType;
    }

    public void setTimestepType(SoftOathSettings.OathTimestepType timestepType) {
        this.timestepType = timestepType;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
}
