// Stand-in for the core SDK's OobRegistrationRequest: user, device and registration code.
package com.welrotec.idp.mobile.oob.registration;

import com.welrotec.idp.mobile.core.util.SecureString;

public class OobRegistrationRequest {

    public enum RegistrationMethod {
        REGISTRATION_CODE
    }

    private final String username;
    private final String deviceName;
    private final SecureString registrationCode;

    /** The stand-in knows only REGISTRATION_CODE, so the method is not kept. */
    public OobRegistrationRequest(String username, String deviceName, RegistrationMethod method,
            SecureString registrationCode) {
        this.username = username;
        this.deviceName = deviceName;
        this.registrationCode = registrationCode;
    }

    public String getUsername() {
        return username;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public SecureString getRegistrationCode() {
        return registrationCode;
    }
}
