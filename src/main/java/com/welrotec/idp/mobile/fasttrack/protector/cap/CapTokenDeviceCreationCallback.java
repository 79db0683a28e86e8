/*
 * Extends the generic token-device callback with a success hook that receives the new CAP token
 * device and the response headers.
 */
package com.welrotec.idp.mobile.fasttrack.protector.cap;

import com.welrotec.idp.mobile.fasttrack.protector.MobileProtector;

import java.util.Map;

public interface CapTokenDeviceCreationCallback extends MobileProtector.TokenDeviceCallback {

    void onSuccess(CapTokenDevice capTokenDevice, Map<String, String> responseHeaders);

}
