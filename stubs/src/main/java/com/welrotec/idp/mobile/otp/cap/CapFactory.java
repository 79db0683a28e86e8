// Stand-in for the core SDK's CapFactory.
package com.welrotec.idp.mobile.otp.cap;

import com.welrotec.idp.mobile.core.IdpException;
import com.welrotec.idp.mobile.otp.cap.soft.SoftCapSettings;
import com.welrotec.idp.mobile.otp.cap.soft.SoftCapToken;

public class CapFactory {
    public static final int INVALID_ARGUMENT = 6501;

    CapFactory() {
    }

    public SoftCapSettings createSoftCapSettings() {
        return new SoftCapSettings();
    }

    public CapDevice createSoftCapDevice(SoftCapToken token, SoftCapSettings settings) throws IdpException {
        if (token == null || settings == null || settings.getCdol() == null || settings.getIpb() == null
                || settings.getIad() == null || settings.getMacPadding() == null) {
            throw new IdpException(INVALID_ARGUMENT, "token and complete CAP settings are required");
        }
        return new CapDevice(token, settings);
    }
}
