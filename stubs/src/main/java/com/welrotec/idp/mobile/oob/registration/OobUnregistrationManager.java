// Stand-in for the core SDK's unregistration manager: removes a client at the server
// (POST unregister).
package com.welrotec.idp.mobile.oob.registration;

import com.welrotec.idp.mobile.oob.OobException;
import com.welrotec.idp.mobile.oob.OobManager;
import com.welrotec.idp.mobile.oob.OobRequestParameter;
import com.welrotec.idp.mobile.oob.OobResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class OobUnregistrationManager {
    private final OobManager manager;
    private final String clientId;

    public OobUnregistrationManager(OobManager manager, String clientId) {
        this.manager = manager;
        this.clientId = clientId;
    }

    public OobResponse unregister(OobRequestParameter parameter) {
        try {
            manager.post("unregister", new JSONObject().put("clientId", clientId), parameter);
            return new OobResponse(null);
        } catch (OobException e) {
            return new OobResponse(e);
        } catch (JSONException e) {
            return new OobResponse(new OobException(OobException.INVALID_REQUEST, e.getMessage(), e));
        }
    }
}
