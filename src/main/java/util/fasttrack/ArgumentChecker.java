package util.fasttrack;

import com.welrotec.idp.mobile.fasttrack.FastTrackException;
import com.welrotec.idp.mobile.fasttrack.MobileTlsConfiguration;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Argument and state checks shared by the SDK's public calls. A bad argument is an
 * IllegalArgumentException; an SDK that is not configured is a FastTrackException.
 */
public final class ArgumentChecker {

    private ArgumentChecker() {
    }

    /**
     * Checks that no argument is null; an array passed alone is checked element by element.
     *
     * @return the first argument
     */
    public static Object checkNotNull(Object... arguments) {
        if (arguments == null) {
            throw new IllegalArgumentException("argument is null");
        }
        for (Object argument : arguments) {
            if (argument == null) {
                throw new IllegalArgumentException("argument is null");
            }
        }
        return arguments.length > 0 ? arguments[0] : null;
    }

    public static void checkNonEmpty(String value) {
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException("argument is null or empty");
        }
    }

    /** A string argument such as a PIN, a label or a challenge: neither null nor empty. */
    public static void checkString(String value) {
        checkNonEmpty(value);
    }

    public static void checkPermits(MobileTlsConfiguration.Permit[] permits) {
        checkNotNull((Object[]) permits);
    }

    /** Throws when FastTrack has not been built (FastTrack.Builder.build()). */
    public static void checkInitialized() throws FastTrackException {
        if (!FastTrackProvider.isInitialized()) {
            throw new FastTrackException(FastTrackException.INTERNAL_ERROR, "FastTrack is not configured");
        }
    }

    public static byte[] toBytes(String value) {
        return value.getBytes(StandardCharsets.UTF_8);
    }

    /** The form in which the secure store keeps its values. */
    public static String encode(String value) {
        return Base64.getEncoder().encodeToString(toBytes(value));
    }
}
