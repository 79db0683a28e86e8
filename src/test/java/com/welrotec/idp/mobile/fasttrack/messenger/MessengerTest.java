/*
 * Robolectric tests of the mobile messenger against a local messaging server. They cover
 * registration, listing, token refresh, generic and transaction messages, root policy,
 * unregistering, and calls that fall back to the only stored client. One server and one messenger
 * are made on the first setUp and shared by all tests, and a static counter gives each test fresh
 * user names. Asynchronous calls report into an Outcome, and await idles until it is done and
 * checks that the callback ran on the main thread. register enrols a user with the code "code-"
 * plus the name and returns the client id.
 */
package com.welrotec.idp.mobile.fasttrack.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.welrotec.idp.mobile.fasttrack.FastTrack;
import com.welrotec.idp.mobile.fasttrack.FastTrackException;
import com.welrotec.idp.mobile.fasttrack.messenger.callback.FetchResponse;
import com.welrotec.idp.mobile.fasttrack.messenger.callback.MobileMessengerCallback;
import com.welrotec.idp.mobile.fasttrack.messenger.callback.RegistrationCallback;
import com.welrotec.idp.mobile.fasttrack.messenger.callback.RegistrationResponse;
import com.welrotec.idp.mobile.fasttrack.messenger.message.OutgoingMessage;
import com.welrotec.idp.mobile.fasttrack.messenger.message.TransactionSigningResponse;
import com.welrotec.idp.mobile.fasttrack.messenger.message.TransactionVerifyResponse;
import com.welrotec.idp.mobile.oob.OobModule;
import com.welrotec.idp.mobile.oob.message.OobIncomingMessage;
import com.welrotec.idp.mobile.oob.message.OobTransactionSigningRequest;
import com.welrotec.idp.mobile.oob.message.OobTransactionVerifyRequest;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import standin.messaging.MessagingServer;
import testutil.TestSdk;
import util.message.OobSigningRequestWrapper;
import util.message.TransactionVerifyRequestAdapter;

@RunWith(RobolectricTestRunner.class)
public class MessengerTest {
    /**
     * Started on the first setUp and stopped after the class, so registrations made in one test
     * remain for the next.
     */
    private static MessagingServer server;
    private static MobileMessenger messenger;
    /**
     * Each ++users gives a new name, user1 then user2 and so on, so tests never enrol the same
     * user at the shared server.
     */
    private static int users;

    /** What a callback reported, and whether it ran on the main thread. */
    private static final class Outcome {
        /**
         * Set last in finish, after the result fields. await polls this flag.
         */
        boolean done;
        boolean onMainThread;
        String clientId;
        FastTrackException error;

        void finish(String id, FastTrackException e) {
            clientId = id;
            error = e;
            // Compares the current looper with the main looper, so await can tell whether the
            // messenger called back on the main thread.
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
            done = true;
        }
    }

    @Before
    public void setUp() throws Exception {
        // Runs before each test. The null check below makes the server and the messenger only once
        // per class.
        TestSdk.configure();
        if (server == null) {
            server = MessagingServer.start();
            messenger = builder().build();
        }
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void registersListsRefreshesAndRefusesAWrongCode() throws Exception {
        String user = "user" + ++users;
        String clientId = register(user);
        assertTrue(messenger.listClients().contains(clientId));
        // Filtering by user gives exactly this client.
        assertEquals(Collections.singleton(clientId), messenger.listClients(user));

        Outcome refreshed = new Outcome();
        messenger.refreshToken(clientId, user, "tablet", Collections.singletonMap("X-Test", "refresh"),
                callback(refreshed));
        await(refreshed);
        assertNull(refreshed.error);
        assertEquals(Collections.singletonList("tablet"), server.getProfileDevices(clientId));
        // The custom header passed to refreshToken must reach the server.
        assertEquals("refresh", server.getHeader("X-Test"));

        String other = "user" + ++users;
        // The other user is enrolled with "right" but registers with "wrong", so the error must
        // carry the invalid-registration-code value.
        server.enrol(other, "right");
        Outcome refused = new Outcome();
        messenger.register(other, "phone", "wrong", null, registration(refused));
        await(refused);
        assertEquals(FastTrackException.MESSENGER_INVALID_REGISTRATION_CODE, refused.error.getCode());
    }

    @Test
    public void fetchesAndSendsGenericMessages() throws Exception {
        String user = "user" + ++users;
        String clientId = register(user);
        MobileMessageManager manager = messenger.getMessageManager(clientId, user);
        server.pushGeneric(clientId, "text/plain", "to the device".getBytes(StandardCharsets.UTF_8));

        FetchResponse fetched = manager.fetchMessage(5, null);
        assertTrue(fetched.isSuccess());
        assertTrue(fetched.hasIncomingMessage());

        OutgoingMessage message = manager.createGenericOutgoingMessage("text/plain",
                "to the server".getBytes(StandardCharsets.UTF_8));
        assertTrue(manager.sendMessage(message, null).isSuccess());
        // The server keeps what the device sent. The content arrives Base64-encoded and is decoded
        // before comparison.
        JSONObject sent = server.getSent(clientId).get(0);
        assertEquals("text/plain", sent.getString("contentType"));
        assertEquals("to the server",
                new String(Base64.getDecoder().decode(sent.getString("content")), StandardCharsets.UTF_8));
    }

    @Test
    public void answersSignedTransactionRequestsAndRefusesABadSignature() throws Exception {
        String user = "user" + ++users;
        String clientId = register(user);
        MobileMessageManager manager = messenger.getMessageManager(clientId, user);
        Map<String, String> meta = Collections.singletonMap("reason", "test");

        // OobFetchResponse can't classify the core's message types (their names are hidden), so the
        // answers are built over the core's fetched message.
        server.pushTransactionVerify(clientId, "Pay", "100 EUR", TestSdk.signingKeys().getPrivate());
        // Wraps the request fetched from the core to build an ACCEPTED answer carrying the meta
        // map.
        TransactionVerifyResponse verifyResponse = new TransactionVerifyRequestAdapter(
                (OobTransactionVerifyRequest) fetchFromCore(clientId))
                .createResponse(TransactionVerifyResponse.TransactionVerifyResponseValue.ACCEPTED, meta);
        assertTrue(manager.sendMessage(verifyResponse, null).isSuccess());

        server.pushTransactionSigning(clientId, "Sign", "contract", TestSdk.signingKeys().getPrivate());
        TransactionSigningResponse signingResponse = new OobSigningRequestWrapper(
                (OobTransactionSigningRequest) fetchFromCore(clientId))
                .createResponse(TransactionSigningResponse.TransactionSigningResponseValue.REJECTED, "no", meta);
        assertTrue(manager.sendMessage(signingResponse, null).isSuccess());

        // Sent messages keep their order: index 0 is the verify answer and index 1 the signing
        // answer.
        List<JSONObject> sent = server.getSent(clientId);
        assertEquals("ACCEPTED", sent.get(0).getString("value"));
        assertEquals("test", sent.get(0).getJSONObject("meta").getString("reason"));
        assertEquals("REJECTED", sent.get(1).getString("value"));
        assertEquals("no", sent.get(1).getString("userText"));

        // A freshly generated 2048-bit DSA key signs the next request, so the signature does not
        // match the configured key and the fetch returns no message.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("DSA");
        generator.initialize(2048);
        server.pushTransactionVerify(clientId, "Pay", "999 EUR", generator.generateKeyPair().getPrivate());
        FetchResponse refused = manager.fetchMessage(5, null);
        assertFalse(refused.isSuccess());
        assertFalse(refused.hasIncomingMessage());
        // The stand-in core's code 5005 (bad signature) maps to INTERNAL_ERROR.
        assertEquals(FastTrackException.INTERNAL_ERROR, refused.getCode());
    }

    @Test
    public void rootPolicyFailRefusesARootedDeviceAndIgnoreRegisters() throws Exception {
        // With the build tags set to "test-keys", the test treats the device as rooted.
        ShadowBuild.setTags("test-keys");
        String user = "user" + ++users;
        server.enrol(user, "code-" + user);
        Outcome refused = new Outcome();
        // A separate messenger built with FAIL handles this registration. Only the presence of an
        // error is asserted.
        builder().withMessengerRootPolicy(MobileMessenger.RootPolicy.FAIL).build()
                .register(user, "phone", "code-" + user, null, registration(refused));
        await(refused);
        assertNotNull(refused.error);

        // After an IGNORE build, register(user) through the shared messenger is expected to
        // succeed.
        builder().withMessengerRootPolicy(MobileMessenger.RootPolicy.IGNORE).build();
        register(user);
        builder().build();
    }

    @Test
    public void unregisterRemovesTheClientHereAndAtTheServer() throws Exception {
        String clientId = register("user" + ++users);
        Outcome unregistered = new Outcome();
        messenger.unregister(clientId, Collections.singletonMap("X-Test", "unregister"), callback(unregistered));
        await(unregistered);
        assertNull(unregistered.error);
        // The client must be gone both from the local list and at the server.
        assertFalse(messenger.listClients().contains(clientId));
        assertFalse(server.isRegistered(clientId));
        assertEquals("unregister", server.getHeader("X-Test"));
    }

    @Test
    public void callsWithoutClientIdUseTheOnlyStoredClient() throws Exception {
        // Unregisters every stored client first, so the later register leaves exactly one and the
        // calls without an id have a single client to pick.
        for (String stored : messenger.listClients()) {
            Outcome removed = new Outcome();
            messenger.unregister(stored, null, callback(removed));
            await(removed);
        }
        // With no stored client, the call fails with code -403.
        assertEquals(-403, codeOf(() -> messenger.defaultMessageManager("nobody")));

        String user = "user" + ++users;
        String clientId = register(user);
        server.pushGeneric(clientId, "text/plain", "only".getBytes(StandardCharsets.UTF_8));
        assertTrue(messenger.defaultMessageManager(user).fetchMessage(5, null).hasIncomingMessage());

        Outcome refreshed = new Outcome();
        messenger.refreshToken(user, "watch", null, callback(refreshed));
        await(refreshed);
        assertNull(refreshed.error);
        assertEquals(Collections.singletonList("watch"), server.getProfileDevices(clientId));

        Outcome unregistered = new Outcome();
        // Removes the only stored client. The second id-less unregister then finds none and
        // reports -403.
        messenger.unregister(null, callback(unregistered));
        await(unregistered);
        assertNull(unregistered.error);
        assertFalse(server.isRegistered(clientId));
        Outcome none = new Outcome();
        messenger.unregister(null, callback(none));
        await(none);
        assertEquals(-403, none.error.getCode());

        // Storing an id that is already stored returns false on the second try and adds no
        // duplicate, as the list check confirms.
        assertTrue(messenger.persistClientId(user, clientId));
        assertFalse(messenger.persistClientId(user, clientId));
        assertEquals(Collections.singleton(clientId), messenger.listClients(user));
    }

    private static MobileMessenger.Builder builder() throws Exception {
        // Every build uses the same server URL, app and device names and 16-byte arrays, and
        // fetchFromCore passes the same values to the core.
        return FastTrack.getInstance().getMobileMessengerBuilder(server.getUrl(), "app", "device", new byte[16],
                new byte[16]);
    }

    private interface Call {
        void run() throws FastTrackException;
    }

    /**
     * Returns the error code. A call that throws nothing fails the test.
     */
    private static int codeOf(Call call) {
        try {
            call.run();
        } catch (FastTrackException e) {
            return e.getCode();
        }
        throw new AssertionError("no FastTrackException");
    }

    private static String register(String user) throws InterruptedException {
        server.enrol(user, "code-" + user);
        Outcome registered = new Outcome();
        messenger.register(user, "phone", "code-" + user, null, registration(registered));
        await(registered);
        assertNull(registered.error);
        assertTrue(server.isRegistered(registered.clientId));
        return registered.clientId;
    }

    private static OobIncomingMessage fetchFromCore(String clientId) throws Exception {
        // Builds an OOB manager straight from the core, with the same arguments as builder(), and
        // fetches one message for the client.
        return OobModule.create().createOobManager(server.getUrl(), "app", "device", new byte[16], new byte[16])
                .getOobMessagingManager(clientId).fetchMessage(5, null).getOobIncomingMessage();
    }

    private static RegistrationCallback registration(Outcome outcome) {
        return new RegistrationCallback() {
            @Override
            public void onRegistrationResponse(RegistrationResponse response) {
                // A success carries the new client id. An error leaves the id null and keeps the
                // exception.
                outcome.finish(response.getClientId(), null);
            }

            @Override
            public void onError(FastTrackException exception) {
                outcome.finish(null, exception);
            }
        };
    }

    private static MobileMessengerCallback callback(Outcome outcome) {
        return new MobileMessengerCallback() {
            @Override
            public void onSuccess() {
                outcome.finish(null, null);
            }

            @Override
            public void onError(FastTrackException exception) {
                outcome.finish(null, exception);
            }
        };
    }

    private static void await(Outcome outcome) throws InterruptedException {
        // Drives queued work until the outcome is done. If idling stops first, the next assert
        // fails.
        TestSdk.idleUntil(() -> outcome.done);
        assertTrue(outcome.done);
        assertTrue(outcome.onMainThread);
    }
}
