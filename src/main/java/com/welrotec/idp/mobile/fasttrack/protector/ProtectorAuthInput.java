package com.welrotec.idp.mobile.fasttrack.protector;

/**
 * An authentication input (PIN, biometric) that unlocks a token device for one operation.
 */
public interface ProtectorAuthInput {
    void wipe();
}
