/*
 * Tests CAP token devices: provisioning against a ProvisioningServer, OTPs in modes 1, 2 (plain
 * and with a data list) and 3, reading tokens back by name or by user token id, device-fingerprint
 * binding, removal, and failures. Each test gets a new server and a protector built with
 * PROTOCOL_V3. The provision helper returns either the created device or the FastTrackException
 * passed to onError. Tokens that share KEY and an equal counter give equal OTPs, which lets tests
 * compare two tokens call by call.
 */
package com.welrotec.idp.mobile.fasttrack.protector.cap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.welrotec.idp.mobile.fasttrack.FastTrack;
import com.welrotec.idp.mobile.fasttrack.FastTrackException;
import com.welrotec.idp.mobile.fasttrack.MobileFingerprintSource;
import com.welrotec.idp.mobile.fasttrack.protector.MobileProtector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Currency;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import standin.provisioning.ProvisioningServer;
import testutil.TestSdk;

@RunWith(RobolectricTestRunner.class)
public class CapTokenTest {
    /**
     * Every token provisioned through enrolled shares this key, so two such tokens give the same
     * OTP whenever their counters and inputs match.
     */
    private static final byte[] KEY = {0x01, 0x23, 0x45, 0x67, (byte) 0x89, (byte) 0xab, (byte) 0xcd, (byte) 0xef,
            (byte) 0xfe, (byte) 0xdc, (byte) 0xba, (byte) 0x98, 0x76, 0x54, 0x32, 0x10};
    private static final String USER = "bob";
    /**
     * Static, so names across all test methods in one run stay unique; each name takes the next
     * number.
     */
    private static final AtomicInteger COUNT = new AtomicInteger();

    private ProvisioningServer server;
    private CapMobileProtector protector;

    @Before
    public void setUp() throws Exception {
        TestSdk.configure();
        server = new ProvisioningServer();
        server.start();
        protector = FastTrack.getInstance().getCapMobileProtectorBuilder(server.getUrl(), "label",
                MobileProtector.ProvisioningProtocol.PROTOCOL_V3, USER, new byte[16], new byte[16]).build();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Provisions a token under a registration code, which is also the token's first PIN. */
    private Object provision(String name, String code, CapSettings settings) throws InterruptedException {
        AtomicReference<Object> result = new AtomicReference<>();
        protector.provision(name, code, settings, new CapTokenDeviceCreationCallback() {
            @Override
            public void onSuccess(CapTokenDevice capTokenDevice, Map<String, String> responseHeaders) {
                result.set(capTokenDevice);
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
     * Enrols the code with KEY and then provisions it. The cast throws ClassCastException if
     * provisioning returned an exception instead of a device.
     */
    private CapTokenDevice enrolled(String name, String code) throws InterruptedException {
        server.enrol(USER, code, KEY);
        return (CapTokenDevice) provision(name, code, new CapSettings());
    }

    @Test
    public void modesAreDeterministicAndChangeWithCounterAndChallenge() throws Exception {
        String nameA = "capA-" + COUNT.incrementAndGet();
        String nameB = "capB-" + COUNT.incrementAndGet();
        CapTokenDevice a = enrolled(nameA, "code-a-1234");
        CapTokenDevice b = enrolled(nameB, "code-b-1234");
        assertTrue(protector.getTokenDeviceNames().containsAll(Arrays.asList(nameA, nameB)));
        // getCapMobileProtectorInstance hands back the same object that setUp built.
        assertSame(protector, FastTrack.getInstance().getCapMobileProtectorInstance());
        assertEquals(MobileProtector.OtpType.CAP, a.getType());
        // A device built with default CapSettings reports that mode 1 needs both amount and
        // currency.
        assertTrue(a.isMode1AmountRequired());
        assertTrue(a.isMode1CurrencyRequired());

        Currency euro = Currency.getInstance("EUR");
        String a1 = a.getOtpMode1("code-a-1234", "12345678", "10000", euro);
        // Mode 1 output is digits only.
        assertTrue(a1.matches("\\d+"));
        assertEquals(a1, b.getOtpMode1("code-b-1234", "12345678", "10000", euro));
        // Same counter, other challenge; no currency.
        assertNotEquals(a.getOtpMode1("code-a-1234", "12345678", "10000", null),
                b.getOtpMode1("code-b-1234", "87654321", "10000", null));

        String a3 = a.getOtpMode2("code-a-1234");
        assertEquals(a3, b.getOtpMode2("code-b-1234"));
        // Same token, same PIN, but the counter has moved on, so the mode-2 OTP changes.
        assertNotEquals(a3, a.getOtpMode2("code-a-1234"));
        // Advances b once more so that both tokens are at the same counter for the data-list
        // comparison.
        b.getOtpMode2("code-b-1234");

        // The null entry is dropped.
        assertEquals(a.getOtpMode2Tds("code-a-1234", Arrays.asList("1234", null, "5678")),
                b.getOtpMode2Tds("code-b-1234", Arrays.asList("1234", "5678")));

        String a6 = a.getOtpMode3("code-a-1234", "1111");
        // Equal at counter 5; a's next call, at 6, must differ.
        assertEquals(a6, b.getOtpMode3("code-b-1234", "1111"));
        assertNotEquals(a6, a.getOtpMode3("code-a-1234", "1111"));
    }

    @Test
    public void secondTokenWithOwnSettingsIsReadBackAndRemoved() throws Exception {
        String name = "capC-" + COUNT.incrementAndGet();
        CapSettings settings = new CapSettings();
        byte[] ipb = new byte[21];
        // Arrays.fill sets indices 3 through 10 (toIndex 11 is exclusive): eight 0xff bytes in a
        // 21-byte array, with the rest zero.
        Arrays.fill(ipb, 3, 11, (byte) 0xff);
        settings.setIpb(ipb);
        server.enrol(USER, "code-c-1234", KEY);
        assertTrue(provision(name, "code-c-1234", settings) instanceof CapTokenDevice);

        // Reads the token back by name, with no fingerprint, under the same settings it was
        // provisioned with.
        CapTokenDevice device = protector.getTokenDevice(name, null, settings);
        String otp = device.getOtpMode2("code-c-1234");
        assertTrue(otp.matches("\\d+"));
        // A second mode-2 call advances the counter, so its OTP differs.
        assertNotEquals(otp, device.getOtpMode2("code-c-1234"));

        // removeTokenDevice returns true on removal, and the name then leaves the stored list.
        assertTrue(protector.removeTokenDevice(name));
        assertFalse(protector.getTokenDeviceNames().contains(name));
    }

    @Test
    public void tokenBoundToTheFingerprintIsFoundByUserTokenId() throws Exception {
        String name = Integer.toString(1000 + COUNT.incrementAndGet());
        byte[] fingerprint = "device-a".getBytes(StandardCharsets.UTF_8);
        protector.withDeviceFingerprintSource(new MobileFingerprintSource(fingerprint, MobileFingerprintSource.Type.SOFT));
        CapTokenDevice device = enrolled(name, "code-f-1234");
        CapSettings settings = new CapSettings();
        assertTrue(protector.persistCapSettings(name, settings));

        int id = Integer.parseInt(name);
        // Two lookups by user token id and the original device each produce a mode-2 OTP that
        // differs from the first. This shows that all three objects advance one shared counter.
        String first = protector.getTokenDeviceWithUserTokenId(id, fingerprint).getOtpMode2("code-f-1234");
        assertNotEquals(first, protector.getTokenDeviceWithUserTokenId(id, fingerprint, settings).getOtpMode2("code-f-1234"));
        assertNotEquals(first, device.getOtpMode2("code-f-1234"));
        try {
            // Looking the token up with another fingerprint is refused with DEVICE_FINGERPRINT.
            protector.getTokenDevice(name, "device-b".getBytes(StandardCharsets.UTF_8));
            fail("another device's fingerprint accepted");
        } catch (FastTrackException e) {
            assertEquals(FastTrackException.DEVICE_FINGERPRINT, e.getCode());
        }
        protector.withDeviceFingerprintSource(MobileFingerprintSource.DEFAULT);
    }

    @Test
    public void badInputAndRefusedCodeFail() throws Exception {
        String name = "capD-" + COUNT.incrementAndGet();
        CapTokenDevice device = enrolled(name, "code-d-1234");
        try {
            // An empty PIN is rejected with IllegalArgumentException before any OTP work, unlike a
            // wrong PIN, which yields a FastTrackException.
            device.getOtpMode2("");
            fail("empty PIN accepted");
        } catch (IllegalArgumentException expected) {
            // ArgumentChecker
        }
        try {
            device.getOtpMode3("code-d-1234", "");
            fail("empty challenge accepted");
        } catch (IllegalArgumentException expected) {
            // ArgumentChecker
        }
        try {
            // A non-empty but wrong PIN fails with OTP_GENERATION_FAILURE.
            device.getOtpMode2("wrong-pin");
            fail("wrong PIN accepted");
        } catch (FastTrackException e) {
            assertEquals(FastTrackException.OTP_GENERATION_FAILURE, e.getCode());
        }
        // No code was enrolled under "not-enrolled", so the server refuses it. onError delivers
        // OTP_PROVISION_FAILURE, which the helper returns.
        Object refused = provision("capE-" + COUNT.incrementAndGet(), "not-enrolled", new CapSettings());
        assertEquals(FastTrackException.OTP_PROVISION_FAILURE, ((FastTrackException) refused).getCode());
    }
}
