package util.sdk.fasttrack.crypto;

/**
 * Stand-in for the string decoder of the shipped build. The project's hidden strings were left
 * empty and are not decoded here: the chars come back unchanged behind a four-char key block,
 * which the callers skip.
 */
public final class CipherUtil2 {
    private CipherUtil2() {
    }

    public static char[] decode(long key, char[] chars) {
        char[] result = new char[4 + chars.length];
        System.arraycopy(chars, 0, result, 4, chars.length);
        return result;
    }
}
