// Stand-in for the core SDK's MobileProvisioningProtocol. The stand-in client speaks V3 as a
// form-encoded exchange and V5 as a JSON exchange (see ProvisioningClient).
package com.welrotec.idp.mobile.otp.provisioning;

public enum MobileProvisioningProtocol {
    PROVISIONING_PROTOCOL_V3, PROVISIONING_PROTOCOL_V5
}
