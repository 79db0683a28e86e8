// Stand-in for the core SDK's OathFactory.
package com.welrotec.idp.mobile.otp.oath;

import com.welrotec.idp.mobile.core.IdpException;
import com.welrotec.idp.mobile.otp.oath.soft.SoftDcvOathSettings;
import com.welrotec.idp.mobile.otp.oath.soft.SoftOathSettings;
import com.welrotec.idp.mobile.otp.oath.soft.SoftOathToken;

public class OathFactory {
    public static final int INVALID_ARGUMENT = 6401;

    OathFactory() {
    }

    public SoftOathSettings createSoftOathSettings() {
        return new SoftOathSettings();
    }

    public SoftDcvOathSettings createSoftDcvOathSettings() {
        return new SoftDcvOathSettings();
    }

    public OathDevice createSoftOathDevice(SoftOathToken token, SoftOathSettings settings) throws IdpException {
        if (token == null || settings == null) {
            throw new IdpException(INVALID_ARGUMENT, "token and settings are required");
        }
        return new OathDevice(token, settings);
    }

    public DcvOathDevice createSoftDcvOathDevice(SoftOathToken token, SoftDcvOathSettings settings) throws IdpException {
        if (token == null || settings == null) {
            throw new IdpException(INVALID_ARGUMENT, "token and settings are required");
        }
        return new DcvOathDevice(token, settings);
    }
}
