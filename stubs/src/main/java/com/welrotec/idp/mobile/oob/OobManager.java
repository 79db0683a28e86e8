// Stand-in for the core SDK's OobManager: gives the registration, notification, unregistration
// and message managers, which talk JSON over HTTP to the messaging server at the given URL.
package com.welrotec.idp.mobile.oob;

import com.welrotec.idp.mobile.core.IdpCore;
import com.welrotec.idp.mobile.core.root.RootDetector;
import com.welrotec.idp.mobile.core.util.SecureString;
import com.welrotec.idp.mobile.oob.message.OobMessagingManager;
import com.welrotec.idp.mobile.oob.notification.OobNotificationManager;
import com.welrotec.idp.mobile.oob.registration.OobRegistrationManager;
import com.welrotec.idp.mobile.oob.registration.OobUnregistrationManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class OobManager {
    private final URL url;

    OobManager(URL url) {
        this.url = url;
    }

    public OobRegistrationManager getOobRegistrationManager() {
        return new OobRegistrationManager(this);
    }

    public OobNotificationManager getOobNotificationManager(String clientId) {
        return new OobNotificationManager(this, clientId);
    }

    public OobUnregistrationManager getOobUnregistrationManager(String clientId) {
        return new OobUnregistrationManager(this, clientId);
    }

    public OobMessagingManager getOobMessagingManager(String clientId) {
        return new OobMessagingManager(this, clientId);
    }

    /**
     * Posts a JSON body to url + path and returns the JSON answer. An HTTP error status becomes an
     * OobException with the code the server gives (5001 if it gives none); no connection is 5004.
     * On a rooted device with the root policy FAIL nothing is sent: 5006.
     */
    public JSONObject post(String path, JSONObject body, OobRequestParameter parameter) throws OobException {
        OobConfiguration configuration = IdpCore.getConfiguration(OobConfiguration.class);
        if (configuration != null && configuration.getRootPolicy() == OobConfiguration.OobRootPolicy.FAIL
                && IdpCore.getInstance().getRootDetector().getRootStatus() == RootDetector.RootStatus.ROOTED) {
            throw new OobException(OobException.DEVICE_ROOTED, "the device is rooted");
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url, path).openConnection();
            if (configuration != null && configuration.getTlsConfiguration() != null
                    && configuration.getTlsConfiguration().getTimeout() > 0) {
                connection.setConnectTimeout(configuration.getTlsConfiguration().getTimeout());
                connection.setReadTimeout(configuration.getTlsConfiguration().getTimeout());
            }
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            if (parameter != null) {
                for (Map.Entry<String, SecureString> header : parameter.getCustomHeaders().entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue().toString());
                }
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            JSONObject answer = new JSONObject(read(in));
            if (status >= 400) {
                throw new OobException(answer.optInt("code", OobException.INVALID_REQUEST),
                        answer.optString("message", "HTTP " + status));
            }
            return answer;
        } catch (IOException e) {
            throw new OobException(OobException.CONNECTION_FAILED, "no connection to the messaging server", e);
        } catch (JSONException e) {
            throw new OobException(OobException.INVALID_REQUEST, "unreadable server answer", e);
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "{}";
        }
        try (InputStream input = in) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            for (int n; (n = input.read(chunk)) > 0; ) {
                buffer.write(chunk, 0, n);
            }
            return buffer.toString("UTF-8");
        }
    }
}
