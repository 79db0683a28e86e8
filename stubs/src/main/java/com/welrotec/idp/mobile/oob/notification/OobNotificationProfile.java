// Stand-in for the core SDK's OobNotificationProfile: the user and device a client notifies.
package com.welrotec.idp.mobile.oob.notification;

public class OobNotificationProfile {
    private final String username;
    private final String deviceName;

    public OobNotificationProfile(String username, String deviceName) {
        this.username = username;
        this.deviceName = deviceName;
    }

    public String getUsername() {
        return username;
    }

    public String getDeviceName() {
        return deviceName;
    }
}
