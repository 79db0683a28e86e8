package util.sdk.fasttrack.cipher;

/**
 * Stand-in for the string decoder of the shipped build: leaves the pair as it is (the project's
 * hidden strings were left empty and are not decoded).
 */
public final class CharPairCipher {
    private CharPairCipher() {
    }

    public static void decryptPair(char[] pair, char keyA, char keyB, char keyC, char keyD) {
    }
}
