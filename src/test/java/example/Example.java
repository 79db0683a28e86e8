/*
 * Runs an SDK walk-through as one Robolectric test that prints its results instead of asserting
 * them. It builds the FastTrack singleton with a password and an activation code, and prints its
 * status. It then provisions a TOTP token and a CAP token from a ProvisioningServer, and registers
 * a messenger client with a MessagingServer. Next, it pushes one message to that client and
 * fetches it. Each asynchronous call stores its success or error object in an AtomicReference, and
 * await runs the main looper until that reference is set, before the next step casts and uses it.
 */
package example;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import com.thalesgroup.welrotec.securelog.SecureLogConfig;
import com.welrotec.idp.mobile.fasttrack.FastTrack;
import com.welrotec.idp.mobile.fasttrack.FastTrackException;
import com.welrotec.idp.mobile.fasttrack.messenger.MobileMessenger;
import com.welrotec.idp.mobile.fasttrack.messenger.callback.FetchResponse;
import com.welrotec.idp.mobile.fasttrack.messenger.callback.RegistrationCallback;
import com.welrotec.idp.mobile.fasttrack.messenger.callback.RegistrationResponse;
import com.welrotec.idp.mobile.fasttrack.protector.MobileProtector;
import com.welrotec.idp.mobile.fasttrack.protector.cap.CapMobileProtector;
import com.welrotec.idp.mobile.fasttrack.protector.cap.CapSettings;
import com.welrotec.idp.mobile.fasttrack.protector.cap.CapTokenDevice;
import com.welrotec.idp.mobile.fasttrack.protector.cap.CapTokenDeviceCreationCallback;
import com.welrotec.idp.mobile.fasttrack.protector.oath.OathMobileProtector;
import com.welrotec.idp.mobile.fasttrack.protector.oath.OathTokenDevice;
import com.welrotec.idp.mobile.fasttrack.protector.oath.OathTokenDeviceCreationCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import standin.messaging.MessagingServer;
import standin.provisioning.ProvisioningServer;

/**
 * The README's example: an app's calls to the SDK, run under Robolectric as the Android host.
 * Run it with: mvn -q test -Dtest=Example -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        FastTrack fastTrack = new FastTrack.Builder(RuntimeEnvironment.getApplication())
                .withPassword("password")
                .withActivationCode("activation")
                .build();
        System.out.println("configured: " + FastTrack.isConfigured());
        System.out.println("same instance: " + (fastTrack == FastTrack.getInstance()));
        System.out.println("core version: " + FastTrack.getVersion());
        System.out.println("rooted: " + fastTrack.isRooted());
        System.out.println("secure log: " + FastTrack.configureSecureLog(new SecureLogConfig()));

        // OATH: provision a TOTP token from the provisioning server stand-in and get one OTP.
        ProvisioningServer provisioning = new ProvisioningServer();
        provisioning.start();
        // The code must be enrolled before provisionTotp sends it; "1234" becomes the token's PIN.
        provisioning.enrol("alice", "totp-code", "12345678901234567890".getBytes(StandardCharsets.US_ASCII));
        OathMobileProtector oath = fastTrack.getOathMobileProtectorBuilder(provisioning.getUrl(), "label",
                MobileProtector.ProvisioningProtocol.PROTOCOL_V5, "alice", new byte[16], new byte[16]).build();
        AtomicReference<Object> token = new AtomicReference<>();
        oath.provisionTotp("totp", "totp-code", "1234", new OathTokenDeviceCreationCallback() {
            public void onSuccess(OathTokenDevice device, Map<String, String> params) { token.set(device); }
            public void onError(FastTrackException e) { token.set(e); }
        });
        await(token);
        System.out.println("TOTP: " + ((OathTokenDevice) token.get()).getOtp("1234"));

        // CAP: provision a CAP token (its registration code is its first PIN) and get a mode 2 OTP.
        provisioning.enrol("alice", "cap-code", "0123456789ABCDEF".getBytes(StandardCharsets.US_ASCII));
        CapMobileProtector cap = fastTrack.getCapMobileProtectorBuilder(provisioning.getUrl(), "label",
                MobileProtector.ProvisioningProtocol.PROTOCOL_V3, "alice", new byte[16], new byte[16]).build();
        AtomicReference<Object> capToken = new AtomicReference<>();
        cap.provision("cap", "cap-code", new CapSettings(), new CapTokenDeviceCreationCallback() {
            public void onSuccess(CapTokenDevice device, Map<String, String> headers) { capToken.set(device); }
            public void onError(FastTrackException e) { capToken.set(e); }
        });
        await(capToken);
        System.out.println("CAP mode 2: " + ((CapTokenDevice) capToken.get()).getOtpMode2("cap-code"));
        // The provisioning server is stopped only after both tokens exist.
        provisioning.stop();

        // Messenger: register a client at the messaging server stand-in and fetch one message.
        MessagingServer messaging = MessagingServer.start();
        // Enrols the registration code that messenger.register sends below.
        messaging.enrol("alice", "registration-code");
        MobileMessenger messenger = fastTrack.getMobileMessengerBuilder(messaging.getUrl(), "alice", "phone",
                new byte[16], new byte[16]).build();
        AtomicReference<Object> registration = new AtomicReference<>();
        messenger.register("alice", "phone", "registration-code", null, new RegistrationCallback() {
            public void onRegistrationResponse(RegistrationResponse response) { registration.set(response); }
            public void onError(FastTrackException e) { registration.set(e); }
        });
        await(registration);
        // The client id from registration addresses both the pushed message and the message
        // manager.
        String clientId = ((RegistrationResponse) registration.get()).getClientId();
        System.out.println("registered client: " + clientId);
        // Queues a plain-text message for the registered client, so fetchMessage has something to
        // return.
        messaging.pushGeneric(clientId, "text/plain", "hello".getBytes(StandardCharsets.UTF_8));
        FetchResponse fetched = messenger.getMessageManager(clientId, "alice").fetchMessage(5, null);
        System.out.println("fetched: success " + fetched.isSuccess() + ", message " + fetched.hasIncomingMessage());
        messaging.stop();
    }

    /** The SDK answers on the main thread: let its looper run until the answer came. */
    private static void await(AtomicReference<Object> answer) throws InterruptedException {
        // At most 500 rounds of looper idling plus a 10 ms sleep, about 5 s of sleeping in all.
        // The loop ends early once the answer is set, and otherwise returns without error.
        for (int i = 0; i < 500 && answer.get() == null; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
