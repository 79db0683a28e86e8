// Stand-in for the core SDK's notification manager: sets or clears a client's notification
// profiles at the server (POST notification). The asynchronous calls answer on a background thread.
package com.welrotec.idp.mobile.oob.notification;

import com.welrotec.idp.mobile.oob.OobException;
import com.welrotec.idp.mobile.oob.OobManager;
import com.welrotec.idp.mobile.oob.OobRequestParameter;
import com.welrotec.idp.mobile.oob.OobResponse;
import com.welrotec.idp.mobile.oob.OobResponseCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

public class OobNotificationManager {
    private final OobManager manager;
    private final String clientId;

    public OobNotificationManager(OobManager manager, String clientId) {
        this.manager = manager;
        this.clientId = clientId;
    }

    public void setNotificationProfiles(List<OobNotificationProfile> profiles, OobResponseCallback callback,
            OobRequestParameter parameter) {
        new Thread(() -> callback.onResponse(send(profiles, parameter))).start();
    }

    public void clearNotificationProfiles(OobResponseCallback callback, OobRequestParameter parameter) {
        new Thread(() -> callback.onResponse(clearNotificationProfiles(parameter))).start();
    }

    public OobResponse clearNotificationProfiles(OobRequestParameter parameter) {
        return send(Collections.emptyList(), parameter);
    }

    private OobResponse send(List<OobNotificationProfile> profiles, OobRequestParameter parameter) {
        try {
            JSONArray array = new JSONArray();
            for (OobNotificationProfile profile : profiles) {
                array.put(new JSONObject().put("username", profile.getUsername())
                        .put("deviceName", profile.getDeviceName()));
            }
            manager.post("notification", new JSONObject().put("clientId", clientId).put("profiles", array),
                    parameter);
            return new OobResponse(null);
        } catch (OobException e) {
            return new OobResponse(e);
        } catch (JSONException e) {
            return new OobResponse(new OobException(OobException.INVALID_REQUEST, e.getMessage(), e));
        }
    }
}
