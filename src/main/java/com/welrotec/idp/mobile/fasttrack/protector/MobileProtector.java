package com.welrotec.idp.mobile.fasttrack.protector;

import com.welrotec.idp.mobile.fasttrack.FastTrackException;

/**
 * The common type of the OATH and CAP protectors, which provision token devices and keep them.
 */
public interface MobileProtector {

    /** What happens to the tokens on a rooted device. */
    enum RootPolicy {
        FAIL, IGNORE, REMOVE_ALL_TOKENS, REMOVE_TOKEN
    }

    enum ProvisioningProtocol {
        PROTOCOL_V3, PROTOCOL_V5
    }

    enum OtpType {
        OATH_TOTP, OATH_HOTP, OATH_OCRA, OATH_DCVV, CAP
    }

    /** The common part of the token device creation callbacks. */
    interface TokenDeviceCallback {
        void onError(FastTrackException exception);
    }
}
