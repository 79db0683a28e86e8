/*
 * Robolectric tests of FastTrack's setup. They check that building configures the core with the
 * test's MSP signing key, that a second build and a read before any build both fail, that the
 * builder rejects empty values, and that a transaction signature key can be read from its Base64
 * form. TestSdk.configure provides the built FastTrack instance. One test clears the provider's
 * instance field by reflection and then restores it, to reach the unbuilt state.
 */
package com.welrotec.idp.mobile.fasttrack;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.thalesgroup.welrotec.securelog.SecureLogConfig;
import com.welrotec.idp.mobile.core.IdpCore;
import com.welrotec.idp.mobile.core.root.RootDetector;
import com.welrotec.idp.mobile.fasttrack.messenger.TransactionSignatureKey;
import com.welrotec.idp.mobile.msp.MspConfiguration;
import com.welrotec.idp.mobile.msp.MspSignatureKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.security.interfaces.DSAPublicKey;
import java.util.Base64;

import testutil.TestSdk;
import util.fasttrack.FastTrackProvider;

@RunWith(RobolectricTestRunner.class)
public class FastTrackTest {

    @Test
    public void buildConfiguresTheCoreAndItsMspKeys() {
        FastTrack fastTrack = TestSdk.configure();
        assertTrue(FastTrack.isConfigured());
        assertTrue(IdpCore.isConfigured());
        assertSame(fastTrack, FastTrack.getInstance());
        // The MSP key must carry the same public value Y and subgroup order Q as the test signing
        // pair.
        DSAPublicKey key = (DSAPublicKey) TestSdk.signingKeys().getPublic();
        MspSignatureKey mspKey = IdpCore.getConfiguration(MspConfiguration.class).getSignatureKeys().get(0);
        assertEquals(key.getY(), mspKey.getY());
        assertEquals(key.getParams().getQ(), mspKey.getQ());
        assertEquals(1, IdpCore.getConfiguration(MspConfiguration.class).getObfuscationKeys().size());
        // The calls that reach the core run several times, since their branches follow shared counters.
        for (int i = 0; i < 4; i++) {
            assertEquals(IdpCore.getVersion(), FastTrack.getVersion());
            assertEquals(IdpCore.getInstance().getRootDetector().getRootStatus() == RootDetector.RootStatus.ROOTED,
                    fastTrack.isRooted());
            SecureLogConfig config = new SecureLogConfig();
            // The returned object must hold the very config that was passed in, not a copy.
            assertSame(config, FastTrack.configureSecureLog(config).getConfig());
            assertTrue(FastTrack.isConfigured());
        }
    }

    @Test
    public void buildingTwiceOrReadingBeforeBuildingFails() throws Exception {
        TestSdk.configure();
        // A second builder with a different password still fails, because TestSdk.configure has
        // already built FastTrack.
        FastTrack.Builder again = new FastTrack.Builder(RuntimeEnvironment.getApplication()).withPassword("other");
        assertThrows(RuntimeException.class, again::build);

        // Clearing the provider's static field makes FastTrack look unbuilt within the same
        // process. The finally block restores the field so later tests still find the built
        // instance.
        Field instance = FastTrackProvider.class.getDeclaredField("instance");
        instance.setAccessible(true);
        Object built = instance.get(null);
        instance.set(null, null);
        try {
            assertThrows(IllegalStateException.class, FastTrack::getInstance);
        } finally {
            instance.set(null, built);
        }
    }

    @Test
    public void builderRejectsEmptyValues() {
        FastTrack.Builder builder = new FastTrack.Builder(RuntimeEnvironment.getApplication());
        // An empty password, an empty activation code and null MSP keys are each rejected, and
        // none of these calls needs a build.
        assertThrows(IllegalArgumentException.class, () -> builder.withPassword(""));
        assertThrows(IllegalArgumentException.class, () -> builder.withActivationCode(""));
        assertThrows(IllegalArgumentException.class, () -> builder.withMspVerificationKeys(null));
    }

    @Test
    public void signatureKeyIsReadFromItsBase64Form() {
        DSAPublicKey key = (DSAPublicKey) TestSdk.signingKeys().getPublic();
        // The constructor is given the public key's X.509 encoding as Base64.
        TransactionSignatureKey read = new TransactionSignatureKey(Base64.getEncoder().encodeToString(key.getEncoded()));
        // BigInteger.toByteArray is two's complement and adds a zero sign byte when the top bit is
        // set, so the getters must return that same form.
        assertArrayEquals(key.getY().toByteArray(), read.getY());
        assertArrayEquals(key.getParams().getP().toByteArray(), read.getP());
        assertArrayEquals(key.getParams().getQ().toByteArray(), read.getQ());
        assertArrayEquals(key.getParams().getG().toByteArray(), read.getG());
        // An empty string cannot be parsed as a key and is rejected.
        assertThrows(IllegalArgumentException.class, () -> new TransactionSignatureKey(""));
    }
}
