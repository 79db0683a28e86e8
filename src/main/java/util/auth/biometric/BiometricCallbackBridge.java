/*
 * Adapts biometric authentication events from one callback interface onto another. Each incoming
 * event becomes a Runnable that is handed, with the owning AbstractTokenDevice, to
 * AbstractTokenDevice.dispatch, and that Runnable calls the wrapped callback. Success input is
 * passed on inside an AuthInputWrapper, while errors, failures and completions become
 * onAuthenticationStatus calls with a numeric status and a message. Some messages come from the
 * event itself; others are rebuilt by decodeString from the table and keys set in the static
 * initializer. Every event method also advances the shared counters stateA and stateB, whose
 * parity decides which branches run.
 */
package util.auth.biometric;

import android.graphics.ImageFormat;
import android.hardware.biometrics.BiometricPrompt;
import android.graphics.PointF;
import android.media.AudioTrack;
import android.os.Process;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.welrotec.idp.mobile.authentication.mode.biometric.BiometricAuthInput;
import com.welrotec.idp.mobile.authentication.mode.biometric.BiometricAuthenticationCallbacks;
import com.welrotec.idp.mobile.core.IdpException;

/**
 * Owner and callback are fixed at construction and never reassigned, while the counters and
 * decoding data are static and shared by all instances.
 */
class BiometricCallbackBridge implements BiometricAuthenticationCallbacks {
    /**
     * Receives every forwarded event; its type is a different interface from the one this class
     * implements, despite the shared simple name.
     */
    final com.welrotec.idp.mobile.fasttrack.protector.BiometricAuthenticationCallbacks callback;
    /**
     * Only passed to AbstractTokenDevice.dispatch alongside each Runnable; this class reads
     * nothing else from it.
     */
    final AbstractTokenDevice owner;
    /**
     * Added to the position argument in decodeString to give the table index.
     */
    private static int keyOffset;
    /**
     * Added to count in decodeString to give the number of characters to build.
     */
    private static int shiftAmount;
    /**
     * Added, not XORed, to firstChar in decodeString to give the first character.
     */
    private static int xorKey;
    /**
     * Read backwards by decodeString, one byte per character after the first. It is private and
     * assigned only in the static initializer, so it is non-null and decodeString always takes its
     * byte branch.
     */
    private static byte[] encodedBytes;
    private static short[] encodedShorts;
    /**
     * stateA and stateB are static, so all instances share them. Each update takes a non-negative
     * sum modulo 128, so both stay in 0..127. Each update sets one to the other plus an odd
     * constant, so from 0 and 1 stateA stays even and stateB stays odd.
     */
    private static int stateA = 0;
    private static int stateB = 1;

    static {
        // These keys and the table must be set before any decodeString call, and static
        // initialization completes before any instance exists or any method runs.
        xorKey = 120007305;
        keyOffset = -1183836507;
        encodedBytes = new byte[]{-44, -89, -91, 11, 22, -93, 80, 92, -89, 16, -95, -5, -88, -92, -95, 16, 21, -87, -94, -89, 2,
                77, 122, 16, 17, -97, 12, -88, 25, -88, -91, 17, -21, -65, 16, -17, 86, -99, -93, -97, -99, 3, -97, 110,
                79, 18, -101, 8, -82, 19, 23, 8, -101, -92, 16, 9, 18, -87, 92, 65, -101, -104, 10, -97, 19, -96, 19,
                20, -104, -66, -22, -101, -70, -62, 83, -112, -124, 43, -55, -125, -118, 42, -67, 109, 32, -62, -123,
                -121, 94, 93, 96, -117, 83, -124, 33, -48, -123, 92, -117, 113, 117, 83, -117, 95, 21, -61, -120, -115,
                -124, 85, -122, -124, 92, 61, -102, -35, 54, 109, -96, -35, -38, 44, -24, 49, 112, -94, -35, 54, -25,
                65, -34, -38, -25, 54, 43, -33, -24, -35, 72, 115, -112, 54, 55, -27, 50, -34, 47, -34, -37, 55, 17, 5,
                54, 21, -73, -94, -100, 126, -96, -90, -96, 118, -106, 117, 104, 52, -54, 121, -89, 54, -26, 108, -104,
                111, 48, -32, -89, -102, -93, 114, -91, -93, 107, 74, 0, 0, 0, 0, 0};
        shiftAmount = 7;
    }

    BiometricCallbackBridge(final AbstractTokenDevice owner, final com.welrotec.idp.mobile.fasttrack.protector.BiometricAuthenticationCallbacks callback) {
        this.owner = owner;
        this.callback = callback;
    }

    public void onSuccess(final BiometricAuthInput biometricAuthInput) {
        if (2 % 2 != 0);
        // The wrapper is built before dispatch, so the Runnable only forwards an object that
        // already exists.
        final AuthInputWrapper authInputWrapper = new AuthInputWrapper(biometricAuthInput);
        // The Runnable captures authInputWrapper and callback; callback.onSuccess runs only when
        // dispatch runs the Runnable.
        AbstractTokenDevice.dispatch(this.owner, new Runnable() {
            public void run() {
                int stateIndex;
                if (2 % 2 != 0) {}
                stateIndex = stateA + 123;
                stateB = stateIndex % 128;
                if (stateIndex % 2 == 0) {}
                callback.onSuccess(authInputWrapper);
                stateIndex = stateB + 111;
                stateA = stateIndex % 128;
                // stateB is odd here, so stateIndex is even, the selector is 0 and run returns
                // right after forwarding.
                switch (stateIndex % 2 != 0 ? 1 : 0) {
                    case 0:
                        return;
                    default:
                        try {
                            Object[] objects = null;
                            int length = objects.length;
                        }
                        finally {
                            ;
                        }
                }
            }
        });
        // This update follows the dispatch call, and because stateA is even it leaves stateB odd.
        int stateIndex = stateA + 123;
        stateB = stateIndex % 128;
        if (stateIndex % 2 == 0) {}
    }

    public void onError(final IdpException error) {
        if (2 % 2 != 0) {}
        int stateIndex = stateA + 75;
        stateB = stateIndex % 128;
        int value;
        // The selector yields 28 or 62 when the error code does not match, and 65 or 83 when it
        // does. Only a match takes the default branch and reports status 600 with a decoded
        // message. As stateA is even, stateIndex is odd, so the code is compared with 6216.
        switch ((stateIndex & 1) != 0 ? ((error.getCode() == 6216) ? 83 : 62) : ((error.getCode() == 24645) ? 65 : 28)) {
            case 28:
            case 62:
                // The Runnable captures error, so getMessage is read when the Runnable runs, not
                // when onError is called.
                AbstractTokenDevice.dispatch(this.owner, new Runnable() {
                    public void run() {
                        if (2 % 2 != 0) {}
                        int stateIndex = stateA + 47;
                        stateB = stateIndex % 128;
                        if (stateIndex % 2 != 0) {
                            // On a non-match the exception's own message is passed through. As
                            // stateA is even, stateIndex is odd and the status code is 300.
                            callback.onAuthenticationStatus(300, error.getMessage());
                        } else {
                            callback.onAuthenticationStatus(10983, error.getMessage());
                        }
                    }
                });
                break;
            default:
                AbstractTokenDevice.dispatch(this.owner, new Runnable() {
                    public void run() {
                        int stateIndex;
                        if (2 % 2 != 0) {}
                        stateIndex = stateB + 31;
                        stateA = stateIndex % 128;
                        if (stateIndex % 2 != 0) {}
                        // Each decodeString argument is a constant offset by a platform call on
                        // fixed inputs; decodeString uses them only as numbers, and the result is
                        // interned before being sent.
                        byte mask = (byte) (-27 + TextUtils.getCapsMode("", 0, 0));
                        int position = 1183836661 - ExpandableListView.getPackedPositionGroup(0L);
                        int count = 24 - TextUtils.indexOf("", "", 0);
                        float pointLength = PointF.length(0.0F, 0.0F);
                        int firstChar = -120007239 + (pointLength > 0.0F ? 1 : pointLength == 0.0F ? 0 : -1);
                        short delta = (short) (120 + ExpandableListView.getPackedPositionType(0L));
                        String decodedString = decodeString(mask, position, count, firstChar, delta);
                        // A matching error code is reported as status 600 with the decoded text
                        // instead of the exception's own message.
                        callback.onAuthenticationStatus(600, decodedString.intern());
                        stateIndex = stateB + 71;
                        stateA = stateIndex % 128;
                        if (stateIndex % 2 != 0) {}
                    }
                });
                return;
        }
        // Reached only from the non-match branch, which breaks; the match branch returns before
        // this point. stateB is odd, so stateA becomes even again.
        value = stateB + 85;
        stateA = value % 128;
        if (value % 2 != 0) {}
    }

    /**
     * Maps BiometricPrompt error codes: the two cancel codes report status 307 and the two lockout
     * codes report 306, each with a decoded message, while any other code is forwarded unchanged
     * as the status with errString as its text.
     */
    public void onAuthenticationError(final int errorCode, final CharSequence errString) {
        if (2 % 2 != 0) {}
        int stateIndex = stateB + 51;
        stateA = stateIndex % 128;
        // stateB is odd, so stateIndex is even and this block is skipped.
        if (stateIndex % 2 != 0) {
            int trap = 44 / 0;
        }
        switch (errorCode) {
            case BiometricPrompt.BIOMETRIC_ERROR_CANCELED:
            case BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED:
                AbstractTokenDevice.dispatch(this.owner, new Runnable() {
                    public void run() {
                        int stateIndex;
                        if (2 % 2 != 0) {}
                        stateIndex = stateB + 9;
                        stateA = stateIndex % 128;
                        if (stateIndex % 2 != 0) {}
                        byte mask = (byte) (-20 + (ViewConfiguration.getTapTimeout() >> 16));
                        int position = 1183836580 + ExpandableListView.getPackedPositionGroup(0L);
                        int count = 34 - TextUtils.indexOf("", '0');
                        int firstChar = -120007239 - View.resolveSize(0, 0);
                        short delta = (short) (-114 - ExpandableListView.getPackedPositionType(0L));
                        String decodedString = decodeString(mask, position, count, firstChar, delta);
                        callback.onAuthenticationStatus(307, decodedString.intern());
                        stateIndex = stateB + 33;
                        stateA = stateIndex % 128;
                        // stateB is odd, so stateIndex is even and this block is skipped.
                        if (stateIndex % 2 != 0) {
                            int trap = 23 / 0;
                        }
                    }
                });
                return;
            case BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT:
            case BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT_PERMANENT:
                AbstractTokenDevice.dispatch(this.owner, new Runnable() {
                    public void run() {
                        int stateIndex;
                        if (2 % 2 != 0) {}
                        stateIndex = stateB + 57;
                        stateA = stateIndex % 128;
                        if (stateIndex % 2 != 0) {}
                        byte mask = (byte) (-85 - View.MeasureSpec.makeMeasureSpec(0, 0));
                        int position = 1183836622 + ImageFormat.getBitsPerPixel(0);
                        int count = 163 - PhoneNumberUtils.toaFromString("");
                        int firstChar = -120007368 + PhoneNumberUtils.toaFromString("");
                        short delta = (short) (120 + Process.getGidForName(""));
                        String decodedString = decodeString(mask, position, count, firstChar, delta);
                        callback.onAuthenticationStatus(306, decodedString.intern());
                        stateIndex = stateB + 61;
                        stateA = stateIndex % 128;
                        // stateB is odd, so stateIndex is even and this block is skipped.
                        if (stateIndex % 2 != 0) {
                            Object[] objects = null;
                            int length = objects.length;
                        }
                    }
                });
                // Only the lockout case advances stateB after dispatch; the cancel and default
                // cases return without it.
                stateIndex = stateA + 85;
                stateB = stateIndex % 128;
                if (stateIndex % 2 == 0) {}
                return;
            default:
                // Any code other than the four listed above takes this path and keeps its own
                // value as the status.
                AbstractTokenDevice.dispatch(this.owner, new Runnable() {
                    public void run() {
                        int stateIndex;
                        if (2 % 2 != 0) {}
                        stateIndex = stateB + 53;
                        stateA = stateIndex % 128;
                        if (stateIndex % 2 != 0) {}
                        // errString is converted inside the Runnable, so a null errString makes
                        // toString throw NullPointerException there rather than in this method.
                        callback.onAuthenticationStatus(errorCode, errString.toString());
                        stateIndex = stateA + 85;
                        stateB = stateIndex % 128;
                        // stateA is even, so stateIndex is odd and this block is skipped.
                        if (stateIndex % 2 == 0) {
                            ((BiometricCallbackBridge) null).superHashCode();
                        }
                    }
                });
                return;
        }
    }

    /**
     * Help prompts are not forwarded to the callback; the method only advances stateA.
     */
    public void onAuthenticationHelp(final int helpCode, final CharSequence helpString) {
        if (2 % 2 != 0) {}
        int stateIndex = stateB + 69;
        stateA = stateIndex % 128;
        if (stateIndex % 2 != 0) {}
    }

    /**
     * Reports status 0 with a decoded message; unlike onSuccess, no authentication input reaches
     * the callback.
     */
    public void onAuthenticationSucceeded() {
        if (2 % 2 != 0) {}
        int stateIndex = stateB + 107;
        stateA = stateIndex % 128;
        if (stateIndex % 2 != 0) {}
        AbstractTokenDevice.dispatch(this.owner, new Runnable() {
            public void run() {
                int stateIndex;
                if (2 % 2 != 0) {}
                stateIndex = stateB + 57;
                stateA = stateIndex % 128;
                if (stateIndex % 2 != 0) {}
                long elapsedCpuTime = Process.getElapsedCpuTime();
                // Some arguments add the sign of a runtime value, such as elapsed CPU time here or
                // the maximum volume below, mapped to -1, 0 or 1, to a constant.
                byte mask = (byte) (68 + (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1));
                int position = 1183836543 - View.MeasureSpec.makeMeasureSpec(0, 0);
                int count = 31 + (Process.getThreadPriority(0) + 20 >> 6);
                int firstChar = -120007240 - TextUtils.lastIndexOf("", '0');
                float maxVolume = AudioTrack.getMaxVolume();
                short delta = (short) (-87 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1));
                String decodedString = decodeString(mask, position, count, firstChar, delta);
                callback.onAuthenticationStatus(0, decodedString.intern());
                stateIndex = stateA + 109;
                stateB = stateIndex % 128;
                if (stateIndex % 2 == 0) {}
            }
        });
        stateIndex = stateA + 19;
        stateB = stateIndex % 128;
        if (stateIndex % 2 == 0) {}
    }

    /**
     * Reports status 305 with a decoded message for each rejected attempt, after advancing stateA.
     */
    public void onAuthenticationFailed() {
        if (2 % 2 != 0) {}
        int stateIndex = stateB + 69;
        stateA = stateIndex % 128;
        if (stateIndex % 2 != 0) {}
        AbstractTokenDevice.dispatch(this.owner, new Runnable() {
            public void run() {
                int stateIndex;
                if (2 % 2 != 0) {}
                stateIndex = stateB + 123;
                stateA = stateIndex % 128;
                if (stateIndex % 2 != 0) {}
                byte mask = (byte) (-77 + (ViewConfiguration.getMinimumFlingVelocity() >> 16));
                int position = 1183836507 - (Process.getThreadPriority(0) + 20 >> 6);
                int count = 30 - KeyEvent.getDeadChar(0, 0);
                int firstChar = -120007239 - (ViewConfiguration.getLongPressTimeout() >> 16);
                short delta = (short) (-91 - View.MeasureSpec.getSize(0));
                String decodedString = decodeString(mask, position, count, firstChar, delta);
                callback.onAuthenticationStatus(305, decodedString.intern());
                stateIndex = stateB + 91;
                stateA = stateIndex % 128;
                // stateB is odd, so stateIndex is even, the selector is 1 and case 0 is skipped.
                switch (stateIndex % 2 != 0 ? 0 : 1) {
                    case 0:
                        try {
                            ((BiometricCallbackBridge) null).superHashCode();
                        }
                        finally {
                            ;
                        }
                    default:
                }
            }
        });
        stateIndex = stateB + 29;
        stateA = stateIndex % 128;
        if (stateIndex % 2 != 0) {}
    }

    /** Decodes a string from the encoded table, each character derived from the previous one. */
    private static String decodeString(byte mask, int position, int count, int firstChar, short delta) {
        if (2 % 2 != 0) {}
        StringBuilder sb = new StringBuilder();
        // A count of -8 makes length -1, which switches to reading the length from the table; any
        // other count gives count + 7 characters, so count 3 gives 10.
        int length = count + shiftAmount;
        boolean lengthFromTable = length == -1;
        if (lengthFromTable) {
            // the length is stored in the table itself
            if (encodedBytes != null) {
                // The stored byte plus shiftAmount becomes the length, and the extra 1 added to
                // the start index below keeps this length entry out of the characters.
                length = (byte) (encodedBytes[position + keyOffset] + shiftAmount);
            } else {
                length = (short) (encodedShorts[position + keyOffset] + shiftAmount);
            }
        }

        // A length of zero or below, other than the -1 case, returns an empty string.
        if (length > 0) {
            int stateIndex = stateB + 1;
            stateA = stateIndex % 128;
            if (stateIndex % 2 != 0) {}
            // With p = position + keyOffset and length 10 from count, index starts at p + 8 and
            // the loop reads p + 8 down to p, nine bytes for the nine characters after the first;
            // in the table case the range shifts up by one, so the length entry at p is never
            // read.
            int index = position + length - 2 + keyOffset + (lengthFromTable ? 1 : 0);
            // The int sum is narrowed to char, which keeps its low 16 bits.
            char current = (char) (firstChar + xorKey);
            sb.append(current);
            for (int i = 1; i < length; i++) {
                stateIndex = stateB + 15;
                stateA = stateIndex % 128;
                if (stateIndex % 2 != 0) {}
                if (encodedBytes != null) {
                    // The cast binds before ^, so the table byte plus delta is narrowed to a byte,
                    // sign-extended, XORed with mask and added to the previous character; +=
                    // narrows back to char, so each character depends on every earlier one.
                    current += (byte) (encodedBytes[index--] + delta) ^ mask;
                } else {
                    current += (short) (encodedShorts[index--] + delta) ^ mask;
                    stateIndex = stateA + 121;
                    stateB = stateIndex % 128;
                    if (stateIndex % 2 == 0) {}
                }
                sb.append(current);
                stateIndex = stateA + 23;
                stateB = stateIndex % 128;
                if (stateIndex % 2 == 0) {}
            }
        }

        // Every caller in this class interns the returned string before sending it.
        return sb.toString();
    }

    /**
     * Calls Object.hashCode through super; this class declares no hashCode of its own.
     */
    private int superHashCode() {
        return super.hashCode();
    }
}
