package util.sdk.oob.crypto;

/**
 * Stand-in for the string decoder of the shipped build: leaves the block as it is (the project's
 * hidden strings are not decoded).
 */
public final class CipherUtil {
    private CipherUtil() {
    }

    public static void transform(char[] block, int[] keys, Boolean decrypt) {
    }
}
