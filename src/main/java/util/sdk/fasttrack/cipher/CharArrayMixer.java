package util.sdk.fasttrack.cipher;

/**
 * Stand-in for the string decoder of the shipped build: leaves the arrays as they are (the
 * project's hidden strings were left empty and are not decoded).
 */
public final class CharArrayMixer {
    private CharArrayMixer() {
    }

    public static void mix(char[] first, char[] second, int position) {
    }
}
