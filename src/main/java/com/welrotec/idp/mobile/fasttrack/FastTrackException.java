/*
 * A checked exception that carries an int code from the constants below, grouped by hundreds: -1xx
 * general and device fingerprint, -2xx OTP, -3xx deprecated fingerprint, -4xx messenger, -5xx
 * transaction signing and -6xx biometric. Two constructors format a template that decrypt recovers
 * at runtime, filling in a code and the cause's message. The others take a ready message or a
 * caller's format string.
 */
package com.welrotec.idp.mobile.fasttrack;

import com.welrotec.idp.mobile.core.IdpException;

import java.util.Locale;

public class FastTrackException extends Exception {

    public static final int INVALID_ARGUMENT = -100;
    public static final int INTERNAL_ERROR = -101;

    public static final int DEVICE_FINGERPRINT = -102;
    public static final int DEVICE_FINGERPRINT_IDENTICAL= -103;

    public static final int OTP_PROVISION_FAILURE = -200;
    public static final int OTP_GENERATION_FAILURE = -201;
    public static final int OTP_PIN_RULE_VIOLATION = -202;
    public static final int OTP_SETTINGS_NOT_FOUND = -203;

    @Deprecated
    public static final int BIO_FINGERPRINT_NOT_SUPPORTED = -301;
    @Deprecated
    public static final int BIO_FINGERPRINT_NOT_CONFIGURED = -302;

    public static final int MESSENGER_INVALID_REGISTRATION_CODE = -400;
    public static final int MESSENGER_INVALID_REQUEST_PARAMETER = -401;
    public static final int MESSENGER_NETWORK_FAILURE = -402;

    public static final int TRANSACTION_SIGNING_INVALID_DATA = -500;
    public static final int TRANSACTION_SIGNING_INVALID_SIGNATURE = -501;
    public static final int TRANSACTION_SIGNING_DEOBFUSCATION_FAILURE = -502;

    public static final int BIOMETRIC_NO_HARDWARE = -600;
    public static final int BIOMETRIC_HW_UNAVAILABLE = -601;
    public static final int BIOMETRIC_NOT_ENROLLED = -602;

    /**
     * Every constructor sets this from its code argument, and getCode returns it unchanged.
     */
    private final int code;
	/**
	 * Only the low 16 bits of this key affect decrypt's output, because each XOR result is cast to
	 * char.
	 */
	private static long decryptKey = 8780946736028050306L;
	// state counters updated by the control-flow obfuscation
	private static int lastState = 0;
	private static int nextState = 1;

	/**
	 * cause.getMessage() is evaluated before super runs, so the cause must be non-null.
	 */
	public FastTrackException(final int code, final Throwable cause) {
        super(String.format(Locale.US, decrypt("\u5df1\ube3a\u5804\ufa21\u9403\u3645\ud056\u727a\u0c78\uaec1\u48c8\ueafc\u84aa\u2691\uc08c\u62b8\u3ce1").intern(), code, cause.getMessage()), cause);
        this.code = code;
    }

    public FastTrackException(final int code, final String message) {
        super(message);
        this.code = code;
    }

    /**
     * The message shows cause.getCode(), while getCode() returns the code argument, so the two can
     * differ.
     */
    public FastTrackException(final int code, final IdpException cause) {
        super(String.format(Locale.US, decrypt("\u5df1\ube3a\u5804\ufa21\u9403\u3645\ud056\u727a\u0c78\uaec1\u48c8\ueafc\u84aa\u2691\uc08c\u62b8\u3ce1").intern(), cause.getCode(), cause.getMessage()), cause);
        this.code = code;
    }

    /**
     * A null format yields an empty message instead of calling String.format. Locale.US keeps
     * number formatting the same on any device locale.
     */
    public FastTrackException(final int code, final Throwable cause, final String format, final Object... args) {
        super(format == null ? "" : String.format(Locale.US, format, args), cause);
        this.code = code;
    }

    /**
     * These counters are separate from FastTrack's. lastState becomes nextState + 83 and then
     * nextState becomes lastState + 79, each % 128. For example, 1 gives 84, then 163 % 128 = 35.
     */
    public int getCode() {
        int i = 2;
        int i2 = (1 % i) % i;
        i2 = nextState + 83;
        lastState = i2 % 128;
        i2 %= i;
        i2 = lastState + 79;
        nextState = i2 % 128;
        i2 %= i;
        return this.code;
    }

	// decodes an encoded string literal
	private static String decrypt(String str) {
        // The first char acts as the key. Each later char at index k is XORed with k * key and
        // with decryptKey, so the output is one char shorter than the input.
        int i = 2;
        char[] chars = null;
        if (str != null) {
            int i1 = lastState + 83;
            nextState = i1 % 128;
            chars = str.toCharArray();
            if (i1 % i == 0) {
                // obfuscation trap: fails with an ArithmeticException
                int i2 = 91 / 0;
            }
        }
        char key = chars[0];
        char[] decrypted = new char[chars.length - 1];
        for (int index = 1; index < chars.length; index++) {
            // index * key is int arithmetic. The XOR with the long decryptKey widens the value to
            // long, and the char cast keeps its low 16 bits.
            decrypted[index - 1] = (char) (chars[index] ^ index * key ^ decryptKey);
        }
        String result = new String(decrypted);
        int i4 = lastState + 5;
        nextState = i4 % 128;
        if (i4 % i == 0) {
            // obfuscation trap: fails with a NullPointerException
            int length = ((Object[]) null).length;
        }
        return result;
    }

}
