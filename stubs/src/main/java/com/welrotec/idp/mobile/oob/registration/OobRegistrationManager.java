// Stand-in for the core SDK's registration manager: registers a user's device with a
// registration code (POST register); a code the server refuses comes back as 5002.
package com.welrotec.idp.mobile.oob.registration;

import com.welrotec.idp.mobile.oob.OobException;
import com.welrotec.idp.mobile.oob.OobManager;
import com.welrotec.idp.mobile.oob.OobRequestParameter;

import org.json.JSONException;
import org.json.JSONObject;

public class OobRegistrationManager {
    private final OobManager manager;

    public OobRegistrationManager(OobManager manager) {
        this.manager = manager;
    }

    public void register(OobRegistrationRequest request, OobRegistrationCallback callback,
            OobRequestParameter parameter) {
        new Thread(() -> {
            OobRegistrationResponse response;
            try {
                JSONObject body = new JSONObject()
                        .put("username", request.getUsername())
                        .put("deviceName", request.getDeviceName())
                        .put("registrationCode", request.getRegistrationCode().toString());
                JSONObject answer = manager.post("register", body, parameter);
                response = new OobRegistrationResponse(null, answer.getString("clientId"),
                        answer.optBoolean("messagePending"));
            } catch (OobException e) {
                response = new OobRegistrationResponse(e, null, false);
            } catch (JSONException e) {
                response = new OobRegistrationResponse(
                        new OobException(OobException.INVALID_REQUEST, e.getMessage(), e), null, false);
            }
            callback.onResponse(response);
        }).start();
    }
}
