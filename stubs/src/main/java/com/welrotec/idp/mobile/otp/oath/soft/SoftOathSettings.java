// Stand-in for the core SDK's SoftOathSettings: the OTP length, hash, time step and start time of
// a soft OATH device, and the hash that OCRA password hashes use.
package com.welrotec.idp.mobile.otp.oath.soft;

public class SoftOathSettings {
    public enum OathHashAlgorithm {
        SHA1, SHA256, SHA512
    }

    public enum OathTimestepType {
        NONE, SECONDS, MINUTES, HOURS
    }

    public enum OcraPasswordHashAlgorithm {
        SHA1, SHA256, SHA512
    }

    public enum OcraChallengeQuestionFormat {
        ALPHANUMERIC, NUMERIC, HEXADECIMAL
    }

    private int otpLength = 8;
    private OathHashAlgorithm hashAlgorithm = OathHashAlgorithm.SHA1;
    private int timeStepSize = 30;
    private OathTimestepType timestepType = OathTimestepType.SECONDS;
    private long startTime;
    private OcraPasswordHashAlgorithm ocraPasswordHashAlgorithm = OcraPasswordHashAlgorithm.SHA1;

    public int getOtpLength() {
        return otpLength;
    }

    public void setOtpLength(int otpLength) {
        this.otpLength = otpLength;
    }

    public OathHashAlgorithm getHashAlgorithm() {
        return hashAlgorithm;
    }

    public void setHashAlgorithm(OathHashAlgorithm hashAlgorithm) {
        this.hashAlgorithm = hashAlgorithm;
    }

    public int getTimeStepSize() {
        return timeStepSize;
    }

    public void setTimeStepSize(int timeStepSize) {
        this.timeStepSize = timeStepSize;
    }

    public OathTimestepType getTimestepType() {
        return timestepType;
    }

    public void setTimestepType(OathTimestepType timestepType) {
        this.timestepType = timestepType;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public OcraPasswordHashAlgorithm getOcraPasswordHashAlgorithm() {
        return ocraPasswordHashAlgorithm;
    }
}
