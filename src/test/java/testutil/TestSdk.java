package testutil;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import com.welrotec.idp.mobile.core.ApplicationContextHolder;
import com.welrotec.idp.mobile.fasttrack.FastTrack;
import com.welrotec.idp.mobile.fasttrack.messenger.TransactionSignatureKey;

import org.robolectric.RuntimeEnvironment;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.Collections;
import java.util.function.BooleanSupplier;

/**
 * Builds FastTrack once per test JVM, as an app does at start, with the DSA key that signs the
 * test's transaction requests as its MSP verification key.
 */
public final class TestSdk {
    private static KeyPair signingKeys;

    private TestSdk() {
    }

    public static synchronized KeyPair signingKeys() {
        if (signingKeys == null) {
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("DSA");
                generator.initialize(2048);
                signingKeys = generator.generateKeyPair();
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }
        return signingKeys;
    }

    public static synchronized FastTrack configure() {
        // Robolectric gives every test a new Application; the core keeps the current one.
        ApplicationContextHolder.setContext(RuntimeEnvironment.getApplication());
        if (!FastTrack.isConfigured()) {
            String publicKey = Base64.getEncoder().encodeToString(signingKeys().getPublic().getEncoded());
            new FastTrack.Builder(RuntimeEnvironment.getApplication())
                    .withPassword("password")
                    .withActivationCode("activation")
                    .withMspObfuscationKeys(Collections.singletonList(new byte[16]))
                    .withMspVerificationKeys(Collections.singletonList(new TransactionSignatureKey(publicKey)))
                    .build();
        }
        return FastTrack.getInstance();
    }

    /** The core answers on a background thread; its callbacks reach the app on the main looper. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
