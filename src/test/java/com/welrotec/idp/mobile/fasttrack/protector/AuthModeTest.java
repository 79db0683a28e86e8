/*
 * Tests the PIN, biometric and fingerprint unlock modes of OATH and CAP token devices under
 * Robolectric. Before each test, a TOTP token is provisioned against a freshly started
 * ProvisioningServer with the OATH clock held at a fixed time, and TestSdk.idleUntil waits for the
 * asynchronous creation callback. After each test, the server is stopped and the clock is cleared.
 * The biometric and fingerprint callbacks write into one shared received list through record,
 * which also checks that every callback arrives on the main looper. Tests then read statuses and
 * ProtectorAuthInput objects back from that list. Device capabilities are switched through the
 * Robolectric shadows of BiometricManager and FingerprintManager. codeOf turns an expected
 * FastTrackException into its code for comparison.
 */
package com.welrotec.idp.mobile.fasttrack.protector;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.biometrics.BiometricManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.os.Looper;

import com.welrotec.idp.mobile.fasttrack.FastTrack;
import com.welrotec.idp.mobile.fasttrack.FastTrackException;
import com.welrotec.idp.mobile.fasttrack.protector.cap.CapMobileProtector;
import com.welrotec.idp.mobile.fasttrack.protector.cap.CapSettings;
import com.welrotec.idp.mobile.fasttrack.protector.cap.CapTokenDevice;
import com.welrotec.idp.mobile.fasttrack.protector.cap.CapTokenDeviceCreationCallback;
import com.welrotec.idp.mobile.fasttrack.protector.oath.OathMobileProtector;
import com.welrotec.idp.mobile.fasttrack.protector.oath.OathTokenDevice;
import com.welrotec.idp.mobile.fasttrack.protector.oath.OathTokenDeviceCreationCallback;
import com.welrotec.idp.mobile.otp.oath.OathService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import standin.provisioning.ProvisioningServer;
import testutil.TestSdk;

@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("deprecation")
public class AuthModeTest {
    /**
     * Static, so token names stay distinct across every test method in one run; incrementAndGet
     * yields 1, 2, …, so the first token is "auth-1".
     */
    private static final AtomicInteger COUNT = new AtomicInteger();
    private static final String PIN = "1234";

    private ProvisioningServer server;
    private OathTokenDevice device;
    private final Context context = RuntimeEnvironment.getApplication();

    /** What the app's callbacks received, with the thread each arrived on. */
    private final List<Object> received = new ArrayList<>();

    @Before
    public void provisionTotpToken() throws Exception {
        TestSdk.configure();
        server = new ProvisioningServer();
        server.start();
        // Holding the clock at 1234567890000 ms means two getOtp calls compared within one test
        // see the same time, so their OTPs can be compared directly.
        OathService.setClock(() -> 1234567890_000L);
        String name = "auth-" + COUNT.incrementAndGet();
        // The registration code "code-" + name is what provisionTotp sends on the next lines,
        // which ties this token to the enrolled secret.
        server.enrol("bob", "code-" + name, "12345678901234567890".getBytes(StandardCharsets.US_ASCII));
        OathMobileProtector protector = FastTrack.getInstance().getOathMobileProtectorBuilder(server.getUrl(), "label",
                MobileProtector.ProvisioningProtocol.PROTOCOL_V3, "bob", new byte[16], new byte[16]).build();
        AtomicReference<OathTokenDevice> created = new AtomicReference<>();
        protector.provisionTotp(name, "code-" + name, PIN, new OathTokenDeviceCreationCallback() {
            @Override
            public void onSuccess(OathTokenDevice tokenDevice, Map<String, String> params) {
                created.set(tokenDevice);
            }

            @Override
            public void onError(FastTrackException exception) {
                fail(exception.toString());
            }
        });
        // The success callback sets created; idleUntil keeps the test waiting until that happens,
        // so device is never read before provisioning finished.
        TestSdk.idleUntil(() -> created.get() != null);
        device = created.get();
        assertNotNull(device);
    }

    @After
    public void tearDown() {
        server.stop();
        // Clears the fixed clock set in provisionTotpToken.
        OathService.setClock(null);
    }

    /**
     * Callbacks must arrive on the main looper: assertSame throws inside the callback if one
     * arrives on another thread.
     */
    private void record(Object value) {
        assertSame(Looper.getMainLooper(), Looper.myLooper());
        received.add(value);
    }

    /**
     * Statuses are recorded as boxed Integers, so assertEquals(601, received.remove(0)) compares
     * Integer with Integer and passes on equal values.
     */
    private final BiometricAuthenticationCallbacks biometricCallbacks = new BiometricAuthenticationCallbacks() {
        @Override
        public void onSuccess(ProtectorAuthInput authInput) {
            record(authInput);
        }

        @Override
        public void onAuthenticationStatus(int status, String message) {
            record(status);
        }
    };

    /**
     * Besides input and statuses, records the string "started" when the SDK reports that the
     * sensor started, so the order of events can be checked.
     */
    private final BioFingerprintAuthenticationCallbacks fingerprintCallbacks = new BioFingerprintAuthenticationCallbacks() {
        @Override
        public void onSuccess(ProtectorAuthInput authInput) {
            record(authInput);
        }

        @Override
        public void onStartFPSensor() {
            record("started");
        }

        @Override
        public void onAuthenticationStatus(int status, String message) {
            record(status);
        }
    };

    private ShadowBiometricManager biometrics() {
        return Shadow.extract(context.getSystemService(BiometricManager.class));
    }

    private static ShadowFingerprintManager fingerprints(FingerprintManager manager) {
        return Shadow.extract(manager);
    }

    /**
     * Returns the code of the FastTrackException that runnable throws. If nothing is thrown, fail
     * raises an AssertionError, so the final return 0 is never reached. Unchecked exceptions pass
     * through unchanged.
     */
    private static int codeOf(ThrowingRunnable runnable) {
        try {
            runnable.run();
        } catch (FastTrackException e) {
            return e.getCode();
        }
        fail("no FastTrackException");
        return 0;
    }

    /**
     * Needed because Runnable.run cannot throw the checked FastTrackException.
     */
    private interface ThrowingRunnable {
        void run() throws FastTrackException;
    }

    @Test
    public void changePinKeepsTheOtpAndEnforcesThePinRule() throws Exception {
        // With the clock fixed, the OTP under the old PIN must equal the OTP under the new one.
        // This checks that changePin changes only what unlocks the token, not the OTP it produces.
        String otp = device.getOtp(PIN);
        device.changePin(PIN, "5678");
        assertEquals(otp, device.getOtp("5678"));
        // After the change, the old PIN gives OTP_GENERATION_FAILURE. A two-digit new PIN breaks
        // the PIN rule. A wrong current PIN ("0000") surfaces as INTERNAL_ERROR.
        assertEquals(FastTrackException.OTP_GENERATION_FAILURE, codeOf(() -> device.getOtp(PIN)));
        assertEquals(FastTrackException.OTP_PIN_RULE_VIOLATION, codeOf(() -> device.changePin("5678", "12")));
        assertEquals(FastTrackException.INTERNAL_ERROR, codeOf(() -> device.changePin("0000", "4321")));
    }

    @Test
    public void biometricModeUnlocksTheSameOtp() throws Exception {
        // The shadow reports that biometrics can authenticate, so only the missing activation
        // affects the first call.
        biometrics().setCanAuthenticate(true);
        // Called before activateBiometricMode, this records a single status, 601, and no input;
        // remove(0) empties received before the loop.
        device.authenticateWithBiometric("title", null, null, "cancel", new CancellationSignal(), biometricCallbacks);
        assertEquals(601, received.remove(0));

        device.activateBiometricMode(PIN);
        assertTrue(device.isBiometricModeActivated());
        // Three rounds show that the biometric input unlocks repeatedly. received.clear at the end
        // of each round makes findFirst see only that round's input.
        for (int round = 0; round < 3; round++) {
            device.authenticateWithBiometric("title", "subtitle", "description", "cancel", new CancellationSignal(),
                    biometricCallbacks);
            // The shadow completes the pending prompt; idling the main looper then runs the queued
            // callbacks before the checks read received.
            ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
            shadowOf(getMainLooper()).idle();
            // findFirst().get() throws NoSuchElementException if no input was recorded, which
            // fails the test.
            ProtectorAuthInput input = (ProtectorAuthInput) received.stream()
                    .filter(o -> o instanceof ProtectorAuthInput).findFirst().get();
            // A successful round also reports status 0 alongside the input.
            assertTrue(received.contains(0));
            assertEquals(device.getOtp(PIN), device.getOtp(input));
            received.clear();
        }

        // Deactivation is checked through isBiometricModeActivated turning false.
        device.deActivateBiometricMode();
        assertFalse(device.isBiometricModeActivated());
    }

    @Test
    public void capModesTakeTheBiometricAuthInput() throws Exception {
        CapMobileProtector protector = FastTrack.getInstance().getCapMobileProtectorBuilder(server.getUrl(), "label",
                MobileProtector.ProvisioningProtocol.PROTOCOL_V5, "bob", new byte[16], new byte[16]).build();
        // Both CAP tokens are enrolled with this same 16-byte key, so at equal counters and inputs
        // they give equal OTPs.
        byte[] key = "0123456789ABCDEF".getBytes(StandardCharsets.US_ASCII);
        CapTokenDevice[] devices = new CapTokenDevice[2];
        for (int i = 0; i < 2; i++) {
            String name = "cap-auth-" + COUNT.incrementAndGet();
            server.enrol("bob", "code-" + name, key);
            AtomicReference<CapTokenDevice> created = new AtomicReference<>();
            protector.provision(name, "code-" + name, new CapSettings(), new CapTokenDeviceCreationCallback() {
                @Override
                public void onSuccess(CapTokenDevice capTokenDevice, Map<String, String> responseHeaders) {
                    created.set(capTokenDevice);
                }

                @Override
                public void onError(FastTrackException exception) {
                    fail(exception.toString());
                }
            });
            TestSdk.idleUntil(() -> created.get() != null);
            devices[i] = created.get();
            // The registration code is a CAP token's first PIN; moving both tokens to PIN lets
            // devices[0] activate biometrics with it and devices[1] serve as the PIN reference.
            devices[i].changePin("code-" + name, PIN);
        }
        biometrics().setCanAuthenticate(true);
        // Only devices[0] gets biometric mode; devices[1] is used with PIN alone.
        devices[0].activateBiometricMode(PIN);
        devices[0].authenticateWithBiometric("title", null, null, "cancel", new CancellationSignal(), biometricCallbacks);
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        shadowOf(getMainLooper()).idle();
        ProtectorAuthInput input = (ProtectorAuthInput) received.stream()
                .filter(o -> o instanceof ProtectorAuthInput).findFirst().get();
        // Same key and counter: the biometric input gives the OTP that the PIN gives.
        assertEquals(devices[1].getOtpMode3(PIN, "1111"), devices[0].getOtpMode3(input, "1111"));
        // Each mode-3 call above advanced its own token once, so the counters are still equal and
        // mode 2 compares at the next step on both.
        assertEquals(devices[1].getOtpMode2(PIN), devices[0].getOtpMode2(input));
    }

    @Test
    public void biometricWithoutHardwareOrEnrolmentIsRefused() {
        // With canAuthenticate false, the authenticate call records a status at index 0, and
        // activation is refused with BIOMETRIC_NO_HARDWARE.
        biometrics().setCanAuthenticate(false);
        device.authenticateWithBiometric("title", null, null, "cancel", new CancellationSignal(), biometricCallbacks);
        assertEquals(12, received.get(0));
        assertEquals(FastTrackException.BIOMETRIC_NO_HARDWARE, codeOf(() -> device.activateBiometricMode(PIN)));
        // Robolectric's BiometricManager answers a non-zero authenticator type as its status.
        biometrics().setCanAuthenticate(true);
        biometrics().setAuthenticatorType(BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED);
        // received is not cleared, so this second status lands at index 1, after the 12 from the
        // first call.
        device.authenticateWithBiometric("title", null, null, "cancel", new CancellationSignal(), biometricCallbacks);
        assertEquals(11, received.get(1));
        assertEquals(FastTrackException.BIOMETRIC_NOT_ENROLLED, codeOf(() -> device.activateBiometricMode(PIN)));
        // Neither refused activation left the mode on.
        assertFalse(device.isBiometricModeActivated());
    }

    @Test
    public void bioFingerprintModeUnlocksTheSameOtp() throws Exception {
        // Fetching the manager once lets its shadow be switched step by step while the device uses
        // the same instance.
        FingerprintManager manager = context.getSystemService(FingerprintManager.class);
        fingerprints(manager).setIsHardwareDetected(false);
        device.authenticateWithBioFingerprint(new CancellationSignal(), fingerprintCallbacks);
        assertEquals(FastTrackException.BIO_FINGERPRINT_NOT_SUPPORTED, codeOf(() -> device.activateBioFingerprintMode(PIN)));
        fingerprints(manager).setIsHardwareDetected(true);
        fingerprints(manager).setHasEnrolledFingerprints(false);
        device.authenticateWithBioFingerprint(new CancellationSignal(), fingerprintCallbacks);
        assertEquals(FastTrackException.BIO_FINGERPRINT_NOT_CONFIGURED, codeOf(() -> device.activateBioFingerprintMode(PIN)));
        fingerprints(manager).setHasEnrolledFingerprints(true);
        device.authenticateWithBioFingerprint(new CancellationSignal(), fingerprintCallbacks);
        assertEquals(List.of(301, 302, 304), received);
        received.clear();

        device.activateBioFingerprintMode(PIN);
        assertTrue(device.isBioFingerprintModeActivated());
        device.authenticateWithBioFingerprint(new CancellationSignal(), fingerprintCallbacks);
        // The shadow reports a recognised finger; idling the main looper delivers the callbacks.
        fingerprints(manager).authenticationSucceeds();
        shadowOf(getMainLooper()).idle();
        // The sensor-start notice arrives first, before the auth input.
        assertEquals("started", received.get(0));
        ProtectorAuthInput input = (ProtectorAuthInput) received.stream()
                .filter(o -> o instanceof ProtectorAuthInput).findFirst().get();
        // The fingerprint input unlocks the same OTP as the PIN at the fixed clock.
        assertEquals(device.getOtp(PIN), device.getOtp(input));

        device.deActivateBioFingerprintMode();
        assertFalse(device.isBioFingerprintModeActivated());
    }
}
