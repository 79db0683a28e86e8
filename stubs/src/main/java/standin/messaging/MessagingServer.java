// Stand-in for the messaging server that can't be had: an in-process HTTP server on a loopback
// port that speaks the JSON of the stand-in core (com.welrotec.idp.mobile.oob). It enrols
// registration codes, gives client ids, keeps notification profiles, unregisters, queues the
// messages a test pushes for a client, hands them out on fetch, keeps what clients send and
// records the headers it receives.
package standin.messaging;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class MessagingServer {
    private static final int INVALID_REQUEST = 5001;
    private static final int INVALID_REGISTRATION_CODE = 5002;

    private final HttpServer server;
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Client> clients = new HashMap<>();
    private final Map<String, String> headers = new HashMap<>();

    private static final class Client {
        final List<String> profileDevices = new ArrayList<>();
        final Deque<JSONObject> inbox = new ArrayDeque<>();
        final List<JSONObject> sent = new ArrayList<>();
    }

    private MessagingServer(HttpServer server) {
        this.server = server;
    }

    /** Starts a server on 127.0.0.1 at a free port. */
    public static MessagingServer start() throws IOException {
        MessagingServer messagingServer = new MessagingServer(
                HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0));
        messagingServer.server.createContext("/", messagingServer::handle);
        messagingServer.server.start();
        return messagingServer;
    }

    public URL getUrl() throws IOException {
        return new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    public void stop() {
        server.stop(0);
    }

    /** Lets the user register once with this code. */
    public synchronized void enrol(String user, String code) {
        codes.put(user, code);
    }

    public synchronized boolean isRegistered(String clientId) {
        return clients.containsKey(clientId);
    }

    /** The device names of the client's notification profiles. */
    public synchronized List<String> getProfileDevices(String clientId) {
        return new ArrayList<>(clients.get(clientId).profileDevices);
    }

    /** The messages the client has sent, as the stand-in core's JSON. */
    public synchronized List<JSONObject> getSent(String clientId) {
        return new ArrayList<>(clients.get(clientId).sent);
    }

    /** The last value received for the header, by case-insensitive name. */
    public synchronized String getHeader(String name) {
        return headers.get(name.toLowerCase());
    }

    /** Queues a generic message for the client and returns its id. */
    public String pushGeneric(String clientId, String contentType, byte[] content) throws JSONException {
        JSONObject payload = new JSONObject().put("contentType", contentType)
                .put("content", Base64.getEncoder().encodeToString(content));
        return push(clientId, newMessage("generic", payload.toString()));
    }

    /** Queues a transaction verify request signed with the key, and returns its id. */
    public String pushTransactionVerify(String clientId, String subject, String content, PrivateKey key)
            throws JSONException, GeneralSecurityException {
        return pushSigned(clientId, "transactionVerify", subject, content, key);
    }

    /** Queues a transaction signing request signed with the key, and returns its id. */
    public String pushTransactionSigning(String clientId, String subject, String content, PrivateKey key)
            throws JSONException, GeneralSecurityException {
        return pushSigned(clientId, "transactionSigning", subject, content, key);
    }

    private String pushSigned(String clientId, String type, String subject, String content, PrivateKey key)
            throws JSONException, GeneralSecurityException {
        String payload = new JSONObject().put("locale", "en").put("contentType", "text/plain")
                .put("content", Base64.getEncoder().encodeToString(content.getBytes(StandardCharsets.UTF_8)))
                .put("subject", subject).put("meta", new JSONObject()).toString();
        Signature signer = Signature.getInstance("SHA256withDSA");
        signer.initSign(key);
        signer.update(payload.getBytes(StandardCharsets.UTF_8));
        JSONObject message = newMessage(type, payload)
                .put("signature", Base64.getEncoder().encodeToString(signer.sign()));
        return push(clientId, message);
    }

    private static JSONObject newMessage(String type, String payload) throws JSONException {
        return new JSONObject().put("messageId", UUID.randomUUID().toString()).put("providerId", "stand-in")
                .put("type", type).put("acknowledgmentRequested", false)
                .put("expiration", System.currentTimeMillis() + 600_000L).put("payload", payload);
    }

    private synchronized String push(String clientId, JSONObject message) throws JSONException {
        clients.get(clientId).inbox.add(message);
        return message.getString("messageId");
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        JSONObject answer;
        try {
            JSONObject request = new JSONObject(read(exchange.getRequestBody()));
            synchronized (this) {
                for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
                    headers.put(header.getKey().toLowerCase(), header.getValue().get(0));
                }
                answer = answer(exchange.getRequestURI().getPath(), request);
            }
            if (answer.has("code")) {
                status = answer.getInt("code") == INVALID_REGISTRATION_CODE ? 403 : 400;
            }
        } catch (JSONException e) {
            status = 400;
            answer = error(INVALID_REQUEST, "unreadable request");
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject answer(String path, JSONObject request) throws JSONException {
        if (path.equals("/register")) {
            String user = request.getString("username");
            if (!request.getString("registrationCode").equals(codes.get(user))) {
                return error(INVALID_REGISTRATION_CODE, "registration code refused");
            }
            codes.remove(user);
            String clientId = UUID.randomUUID().toString();
            clients.put(clientId, new Client());
            return new JSONObject().put("clientId", clientId).put("messagePending", false);
        }
        Client client = clients.get(request.optString("clientId"));
        if (client == null) {
            return error(INVALID_REQUEST, "unknown client");
        }
        switch (path) {
            case "/notification":
                client.profileDevices.clear();
                JSONArray profiles = request.getJSONArray("profiles");
                for (int i = 0; i < profiles.length(); i++) {
                    client.profileDevices.add(profiles.getJSONObject(i).getString("deviceName"));
                }
                return new JSONObject();
            case "/unregister":
                clients.values().remove(client);
                return new JSONObject();
            case "/fetch":
                JSONObject answer = new JSONObject().putOpt("message", client.inbox.poll());
                return answer.put("messagePending", !client.inbox.isEmpty());
            case "/send":
                client.sent.add(request.getJSONObject("message"));
                return new JSONObject().put("messagePending", !client.inbox.isEmpty());
            default:
                return error(INVALID_REQUEST, "unknown path " + path);
        }
    }

    private static JSONObject error(int code, String message) {
        Map<String, Object> fields = new HashMap<>();
        fields.put("code", code);
        fields.put("message", message);
        return new JSONObject(fields);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) > 0; ) {
            buffer.write(chunk, 0, n);
        }
        return buffer.toString("UTF-8");
    }
}
