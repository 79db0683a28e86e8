// Stand-in for the core SDK's provisioning client. It posts the user id and registration code
// (and, for V5, the OTP label) to the provisioning URL: V3 as a form, V5 as JSON. The server
// answers with the token secret in hex ("secret"), or refuses with an HTTP error status, which is
// reported as IdpException PROVISIONING_REFUSED.
package com.welrotec.idp.mobile.otp.provisioning;

import com.welrotec.idp.mobile.core.IdpException;
import com.welrotec.idp.mobile.core.net.TlsConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public final class ProvisioningClient {
    public static final int PROVISIONING_REFUSED = 6301;
    public static final int NETWORK_ERROR = 6302;
    public static final String SECRET = "secret";
    public static final String USER_ID = "userId";
    public static final String REGISTRATION_CODE = "registrationCode";
    public static final String OTP_LABEL = "otpLabel";

    private ProvisioningClient() {
    }

    /** The token secret that the server hands out for the request; the caller wipes it. */
    public static byte[] fetchSecret(ProvisioningRequest request, TlsConfiguration tls) throws IdpException {
        boolean json = request.getProtocol() == MobileProvisioningProtocol.PROVISIONING_PROTOCOL_V5;
        try {
            HttpURLConnection connection = (HttpURLConnection) request.getUrl().openConnection();
            if (tls != null && tls.getTimeout() > 0) {
                connection.setConnectTimeout(tls.getTimeout());
                connection.setReadTimeout(tls.getTimeout());
            }
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", json ? "application/json" : "application/x-www-form-urlencoded");
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            String code = request.getRegistrationCode().toString();
            String body;
            if (json) {
                JSONObject object = new JSONObject();
                object.put(USER_ID, request.getUserId());
                object.put(REGISTRATION_CODE, code);
                object.put(OTP_LABEL, request.getOtpLabel());
                body = object.toString();
            } else {
                body = USER_ID + "=" + URLEncoder.encode(request.getUserId(), "UTF-8")
                        + "&" + REGISTRATION_CODE + "=" + URLEncoder.encode(code, "UTF-8");
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                connection.disconnect();
                throw new IdpException(PROVISIONING_REFUSED, "the provisioning server refused the request: " + status);
            }
            String answer;
            try (InputStream in = connection.getInputStream()) {
                answer = read(in);
            }
            String secret = json ? new JSONObject(answer).getString(SECRET) : formValue(answer, SECRET);
            return hexToBytes(secret);
        } catch (IOException | JSONException e) {
            throw new IdpException(NETWORK_ERROR, "provisioning failed: " + e.getMessage(), e);
        }
    }

    /** The decoded value of a key in a form-encoded text, or null. */
    public static String formValue(String form, String key) throws IOException {
        for (String pair : form.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0 && pair.substring(0, equals).equals(key)) {
                return URLDecoder.decode(pair.substring(equals + 1), "UTF-8");
            }
        }
        return null;
    }

    public static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int count = in.read(buffer); count > 0; count = in.read(buffer)) {
            bytes.write(buffer, 0, count);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    private static byte[] hexToBytes(String hex) throws IOException {
        if (hex == null || hex.length() % 2 != 0) {
            throw new IOException("malformed secret");
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
