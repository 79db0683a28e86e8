package com.welrotec.idp.mobile.fasttrack.protector.oath;

import com.welrotec.idp.mobile.fasttrack.protector.MobileProtector;

import java.util.Map;

/**
 * Callback called when the {@link OathTokenDevice} instance has been created.
 *
 */
public interface OathTokenDeviceCreationCallback extends MobileProtector.TokenDeviceCallback {

    /**
     * Call back when this operation completes
     *
     * @param tokenDevice the created {@link OathTokenDevice}.
     * @param params The token settings of the generated and/or imported OTP token device.
     * These settings are defined by keys, which depends of the type of token created, and values.
     */
    void onSuccess(OathTokenDevice tokenDevice, Map<String,String> params);

}
