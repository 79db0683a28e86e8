// Stand-in for the core SDK's provisioning request: where and how to fetch one token, and for whom.
package com.welrotec.idp.mobile.otp.provisioning;

import com.welrotec.idp.mobile.core.util.SecureString;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class ProvisioningRequest {
    private final URL url;
    private final MobileProvisioningProtocol protocol;
    private final String userId;
    private final SecureString registrationCode;
    private final String otpLabel;
    private final Map<String, String> headers;

    public ProvisioningRequest(URL url, MobileProvisioningProtocol protocol, String userId,
            SecureString registrationCode, String otpLabel, Map<String, String> headers) {
        this.url = url;
        this.protocol = protocol;
        this.userId = userId;
        this.registrationCode = registrationCode;
        this.otpLabel = otpLabel;
        this.headers = headers == null ? new HashMap<String, String>() : new HashMap<>(headers);
    }

    public URL getUrl() {
        return url;
    }

    public MobileProvisioningProtocol getProtocol() {
        return protocol;
    }

    public String getUserId() {
        return userId;
    }

    public SecureString getRegistrationCode() {
        return registrationCode;
    }

    public String getOtpLabel() {
        return otpLabel;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }
}
