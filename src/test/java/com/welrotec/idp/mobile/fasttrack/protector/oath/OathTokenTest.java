/*
 * Tests OATH token devices (TOTP, dCVV, HOTP and OCRA) against fixed expected values. Tokens are
 * provisioned from a ProvisioningServer started per test, with OathService.setClock pinning the
 * time where values depend on it. await wraps any provisioning call in one callback and waits
 * until either a device or an exception arrives. The tests also cover read-back and removal,
 * including through a newly built protector, PIN checking, refused codes, and length limits on
 * settings.
 */
package com.welrotec.idp.mobile.fasttrack.protector.oath;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.welrotec.idp.mobile.fasttrack.FastTrack;
import com.welrotec.idp.mobile.fasttrack.FastTrackException;
import com.welrotec.idp.mobile.fasttrack.protector.MobileProtector;
import com.welrotec.idp.mobile.otp.oath.OathService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import standin.provisioning.ProvisioningServer;
import testutil.TestSdk;

@RunWith(RobolectricTestRunner.class)
public class OathTokenTest {
    /**
     * Every token in these tests is enrolled with this same 20-byte ASCII secret, unless a test
     * enrols its own key.
     */
    private static final byte[] RFC_SECRET = "12345678901234567890".getBytes(StandardCharsets.US_ASCII);
    private static final String USER = "alice";
    private static final String PIN = "1234";
    private static final AtomicInteger COUNT = new AtomicInteger();

    private ProvisioningServer server;

    @Before
    public void setUp() throws Exception {
        TestSdk.configure();
        server = new ProvisioningServer();
        server.start();
    }

    /**
     * Clears any clock a test pinned, so later tests do not run at a fixed time.
     */
    @After
    public void tearDown() {
        server.stop();
        OathService.setClock(null);
    }

    private OathMobileProtector build(MobileProtector.ProvisioningProtocol protocol) throws Exception {
        return FastTrack.getInstance().getOathMobileProtectorBuilder(server.getUrl(), "label", protocol, USER,
                new byte[16], new byte[16]).build();
    }

    /**
     * The Consumer receives the callback and starts whichever provision call the test names, so
     * one helper serves TOTP, dCVV, HOTP and OCRA.
     */
    private static Object await(Consumer<OathTokenDeviceCreationCallback> provisioning) throws InterruptedException {
        AtomicReference<Object> result = new AtomicReference<>();
        provisioning.accept(new OathTokenDeviceCreationCallback() {
            @Override
            public void onSuccess(OathTokenDevice tokenDevice, Map<String, String> params) {
                result.set(tokenDevice);
            }

            @Override
            public void onError(FastTrackException exception) {
                result.set(exception);
            }
        });
        TestSdk.idleUntil(() -> result.get() != null);
        return result.get();
    }

    /**
     * Builds unique token names from a run-wide counter, for example name("totp") gives "totp-1"
     * on the first call.
     */
    private static String name(String kind) {
        return kind + "-" + COUNT.incrementAndGet();
    }

    @Test
    public void totpAndDcvvMatchRfcValuesAtFixedTimes() throws Exception {
        OathMobileProtector protector = build(MobileProtector.ProvisioningProtocol.PROTOCOL_V5);
        String totp = name("totp");
        String dcvv = name("dcvv");
        server.enrol(USER, "code-" + totp, RFC_SECRET);
        server.enrol(USER, "code-" + dcvv, RFC_SECRET);
        OathTokenDevice totpDevice = (OathTokenDevice) await(cb -> protector.provisionTotp(totp, "code-" + totp, PIN, cb));
        OathTokenDevice dcvvDevice = (OathTokenDevice) await(cb -> protector.provisionDcvv(dcvv, "code-" + dcvv, PIN, new DcvvSettings(), cb));
        assertEquals(MobileProtector.OtpType.OATH_TOTP, totpDevice.getType());

        // RFC 6238 appendix B, SHA-1, 8 digits, 30-second steps.
        long[] times = {59L, 1111111109L, 1234567890L, 2000000000L};
        String[] expected = {"94287082", "07081804", "89005924", "69279037"};
        for (int i = 0; i < times.length; i++) {
            // The clock takes milliseconds: 59 s becomes 59000 ms. With 30-second steps, that
            // falls in counter 1 (59 / 30 = 1).
            long millis = times[i] * 1000;
            OathService.setClock(() -> millis);
            assertEquals(expected[i], totpDevice.getOtp(PIN));
        }
        // At 2000000000 s, 2000000000 mod 30 is 20, so 30 − 20 = 10 seconds of the step remain.
        assertEquals(10, totpDevice.getLastOtpLifeSpan());

        // dCVV: 20-minute steps, 3 digits of the RFC 4226 truncated values for counters 0 and 1.
        OathService.setClock(() -> 1199_000L);
        // With 1200-second steps, 1199 s still falls in counter 0, and 1200 s starts counter 1.
        assertEquals("224", dcvvDevice.getOtp(PIN));
        OathService.setClock(() -> 1200_000L);
        assertEquals("082", dcvvDevice.getOtp(PIN));
        try {
            // A wrong PIN gives OTP_GENERATION_FAILURE, not an OTP.
            totpDevice.getOtp("9999");
            fail("a wrong PIN gives an OTP");
        } catch (FastTrackException e) {
            assertEquals(FastTrackException.OTP_GENERATION_FAILURE, e.getCode());
        }
    }

    @Test
    public void hotpCounterAdvancesAndTokenIsReadBackAndRemoved() throws Exception {
        HotpSettings settings = new HotpSettings();
        // A six-digit HOTP length is set before provisioning, so the expected values have six
        // digits.
        settings.setLength(6);
        String hotp = name("hotp");
        server.enrol(USER, "code-" + hotp, RFC_SECRET);
        OathMobileProtector protector = build(MobileProtector.ProvisioningProtocol.PROTOCOL_V3);
        OathTokenDevice device = (OathTokenDevice) await(cb -> protector.provisionHotp(hotp, "code-" + hotp, PIN, settings, cb));

        // RFC 4226 appendix D, counters 0, 1, 2.
        assertEquals("755224", device.getOtp(PIN));
        // Each getOtp advances the HOTP counter, so the second call uses counter 1.
        assertEquals("287082", device.getOtp(PIN));
        OathMobileProtector rebuilt = build(MobileProtector.ProvisioningProtocol.PROTOCOL_V3);
        // A newly built protector reads the token from storage, and its counter continues at 2
        // instead of restarting at 0.
        assertEquals("359152", rebuilt.getTokenDevice(hotp, null).getOtp(PIN));
        assertTrue(rebuilt.getTokenDeviceNames().contains(hotp));
        // getOathMobileProtectorInstance returns the most recently built protector, rebuilt, not
        // protector.
        assertSame(rebuilt, FastTrack.getInstance().getOathMobileProtectorInstance());

        assertTrue(rebuilt.removeTokenDevice(hotp));
        assertFalse(rebuilt.getTokenDeviceNames().contains(hotp));
        // After removal, getTokenDevice returns null instead of throwing.
        assertNull(rebuilt.getTokenDevice(hotp, null));
    }

    @Test
    public void ocraMatchesRfc6287Values() throws Exception {
        OathMobileProtector protector = build(MobileProtector.ProvisioningProtocol.PROTOCOL_V5);
        String ocra = name("ocra");
        server.enrol(USER, "code-" + ocra, RFC_SECRET);
        OathTokenDevice device = (OathTokenDevice) await(cb -> protector.provisionOcra(ocra, "code-" + ocra, PIN, cb));

        // RFC 6287 appendix C, one-way challenge-response, OCRA-1:HOTP-SHA1-6:QN08.
        String suite = "OCRA-1:HOTP-SHA1-6:QN08";
        // The suite QN08 takes only a question, so the counter and timestamp arguments are null.
        assertEquals("237653", device.getOcraOtp(suite, "00000000", PIN, null, null));
        assertEquals("243178", device.getOcraOtp(suite, "11111111", PIN, null, null));
        assertEquals("653583", device.getOcraOtp(suite, "22222222", PIN, null, null));
        // getOcraPasswordHash is the SHA-1 of the PIN's UTF-8 bytes, the hash a PSHA1 suite feeds
        // in.
        assertArrayEquals(MessageDigest.getInstance("SHA-1").digest(PIN.getBytes(StandardCharsets.UTF_8)),
                device.getOcraPasswordHash(PIN));

        // Counter with PIN hash (32-byte key), and timestamp (64-byte key).
        String seed = "1234567890123456789012345678901234567890123456789012345678901234";
        String counted = name("ocra");
        String timed = name("ocra");
        // The first 32 characters give a 32-byte key for the SHA256 suite; the full 64 characters
        // give a 64-byte key for the SHA512 suite.
        server.enrol(USER, "code-" + counted, seed.substring(0, 32).getBytes(StandardCharsets.US_ASCII));
        server.enrol(USER, "code-" + timed, seed.getBytes(StandardCharsets.US_ASCII));
        OathTokenDevice countedDevice = (OathTokenDevice) await(cb -> protector.provisionOcra(counted, "code-" + counted, PIN, cb));
        OathTokenDevice timedDevice = (OathTokenDevice) await(cb -> protector.provisionOcra(timed, "code-" + timed, PIN, cb));
        // The C in the suite takes the counter bytes {0} and then {1}; PSHA1 hashes the PIN into
        // the input.
        assertEquals("65347737", countedDevice.getOcraOtp("OCRA-1:HOTP-SHA256-8:C-QN08-PSHA1", "12345678", PIN, new byte[]{0}, null));
        assertEquals("86775851", countedDevice.getOcraOtp("OCRA-1:HOTP-SHA256-8:C-QN08-PSHA1", "12345678", PIN, new byte[]{1}, null));
        // The T1M suite takes its timestamp as a hex string, with no counter.
        assertEquals("95209754", timedDevice.getOcraOtp("OCRA-1:HOTP-SHA512-8:QN08-T1M", "00000000", PIN, null, "132d0b6"));
    }

    @Test
    public void refusedCodeAndBadLengthsFail() throws Exception {
        OathMobileProtector protector = build(MobileProtector.ProvisioningProtocol.PROTOCOL_V3);
        String totp = name("totp");
        Object result = await(cb -> protector.provisionTotp(totp, "not-enrolled", PIN, cb));
        assertEquals(FastTrackException.OTP_PROVISION_FAILURE, ((FastTrackException) result).getCode());
        // A refused provisioning leaves no stored token under the requested name.
        assertFalse(protector.getTokenDeviceNames().contains(totp));
        try {
            // The setter itself rejects length 5 with IllegalArgumentException, before any token
            // exists.
            new HotpSettings().setLength(5);
            fail("HOTP length 5 accepted");
        } catch (IllegalArgumentException expected) {
            // the range check
        }
        try {
            new DcvvSettings().setLength(5);
            fail("dCVV length 5 accepted");
        } catch (IllegalArgumentException expected) {
            // the range check
        }
    }
}
