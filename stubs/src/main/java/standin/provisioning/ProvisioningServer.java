// Stand-in for the provisioning server, which can't be had. An in-process HTTP server on a
// loopback port: a test or an example enrols a user id and registration code with the token
// secret it hands out once; it answers the core stand-in's provisioning client in both protocols
// (V3 form-encoded, V5 JSON) with the secret in hex, or refuses an unknown code with 403.
package standin.provisioning;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.welrotec.idp.mobile.otp.provisioning.ProvisioningClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Looks up each request's user id and registration code in a concurrent map keyed by the two
 * joined with a newline, and removes the copied secret, so a repeat request gets 403, as does
 * unparsable JSON; start must run before getUrl or stop, and it binds a port the system picks.
 */
public class ProvisioningServer {
    private final Map<String, byte[]> enrolled = new ConcurrentHashMap<>();
    private HttpServer server;

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/provision", this::handle);
        server.start();
    }

    public URL getUrl() throws IOException {
        return new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/provision");
    }

    public void stop() {
        server.stop(0);
    }

    public void enrol(String userId, String registrationCode, byte[] secret) {
        enrolled.put(userId + "\n" + registrationCode, secret.clone());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = ProvisioningClient.read(in);
        }
        boolean json = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")).contains("json");
        String userId;
        String code;
        try {
            if (json) {
                JSONObject request = new JSONObject(body);
                userId = request.optString(ProvisioningClient.USER_ID);
                code = request.optString(ProvisioningClient.REGISTRATION_CODE);
            } else {
                userId = ProvisioningClient.formValue(body, ProvisioningClient.USER_ID);
                code = ProvisioningClient.formValue(body, ProvisioningClient.REGISTRATION_CODE);
            }
        } catch (JSONException e) {
            userId = null;
            code = null;
        }
        byte[] secret = enrolled.remove(userId + "\n" + code);
        if (secret == null) {
            exchange.sendResponseHeaders(403, -1);
            exchange.close();
            return;
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : secret) {
            hex.append(String.format("%02x", b));
        }
        String answer;
        try {
            answer = json ? new JSONObject().put(ProvisioningClient.SECRET, hex.toString()).toString()
                    : ProvisioningClient.SECRET + "=" + hex;
        } catch (JSONException e) {
            throw new IOException(e);
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", json ? "application/json" : "application/x-www-form-urlencoded");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
