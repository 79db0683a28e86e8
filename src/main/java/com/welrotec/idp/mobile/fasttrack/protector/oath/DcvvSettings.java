/*
 * Holds mutable DCVV settings: length, time step size and type, hash algorithm and start time. A
 * static DEFAULT built from DefaultSettings seeds every instance made by the public constructor.
 * Each setter validates its argument and throws IllegalArgumentException with a message assembled
 * by decode from a static character table. The table is filled in the static block, which runs
 * before DEFAULT is created because static initializers run in textual order.
 */
package com.welrotec.idp.mobile.fasttrack.protector.oath;

import android.support.annotation.NonNull;
import android.telephony.PhoneNumberUtils;
import android.view.WindowManager.LayoutParams;

import com.welrotec.idp.mobile.fasttrack.DefaultSettings;

public class DcvvSettings {

    private int length;
    private int timeStepSize;
    private OathMobileProtector.TimeStepType timeStepType;
    private OathMobileProtector.HashAlgorithm hashAlgorithm;
    private long startTime;

    /**
     * Shared by every decode call; it must be filled before any message is built, which the static
     * block ensures.
     */
    private static char[] encodedChars;

    static {
        initEncodedChars();
    }

    public static final DcvvSettings DEFAULT = new DcvvSettings(
            DefaultSettings.OATH_DCVV_SETTINGS_DCV_LENGTH,
            DefaultSettings.OATH_DCVV_SETTINGS_TIME_STEP_SIZE,
            DefaultSettings.OATH_DCVV_SETTINGS_TIME_STEP_TYPE,
            DefaultSettings.OATH_DCVV_SETTINGS_HASH_ALGO,
            DefaultSettings.OATH_DCVV_SETTINGS_START_TIME);

    /**
     * Private and unchecked, so the DefaultSettings values skip the setter range checks; only
     * DEFAULT uses it.
     */
    private DcvvSettings(int length, int timeStepSize, @NonNull OathMobileProtector.TimeStepType timeStepType, @NonNull OathMobileProtector.HashAlgorithm hashAlgorithm, long startTime) {
        this.length = length;
        this.timeStepSize = timeStepSize;
        this.timeStepType = timeStepType;
        this.hashAlgorithm = hashAlgorithm;
        this.startTime = startTime;
    }

    /**
     * Copies DEFAULT field by field, so a new instance starts from the default values but has its
     * own fields to change through the setters.
     */
    public DcvvSettings() {
        this.length = DEFAULT.length;
        this.timeStepSize = DEFAULT.timeStepSize;
        this.timeStepType = DEFAULT.timeStepType;
        this.hashAlgorithm = DEFAULT.hashAlgorithm;
        this.startTime = DEFAULT.startTime;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        // Accepts lengths from 3 up to OATH_DCVV_SETTINGS_DCV_LENGTH_MAX inclusive; for example, 2
        // throws and 3 is stored.
        if (length < 3 || length > DefaultSettings.OATH_DCVV_SETTINGS_DCV_LENGTH_MAX) {
            throw new IllegalArgumentException(decode(new int[]{},
                    "",
                    !PhoneNumberUtils.isWellFormedSmsAddress("")).intern());
        }
        this.length = length;
    }

    public int getTimeStepSize() {
        return timeStepSize;
    }

    public void setTimeStepSize(int timeStepSize) {
        // Zero is allowed; only negative sizes are rejected.
        if (timeStepSize < 0) {
            throw new IllegalArgumentException(decode(new int[]{},
                    "",
                    PhoneNumberUtils.isReallyDialable('0')).intern());
        }
        this.timeStepSize = timeStepSize;
    }

    @NonNull
    public OathMobileProtector.TimeStepType getTimeStepType() {
        return timeStepType;
    }

    public void setTimeStepType(@NonNull OathMobileProtector.TimeStepType timeStepType) {
        // Rejects NONE as well as null, so this setter only stores a type other than NONE.
        if (timeStepType == null || timeStepType == OathMobileProtector.TimeStepType.NONE) {
            throw new IllegalArgumentException(decode(new int[]{},
                    "",
                    !PhoneNumberUtils.isWellFormedSmsAddress("")).intern());
        }
        this.timeStepType = timeStepType;
    }

    @NonNull
    public OathMobileProtector.HashAlgorithm getHashAlgorithm() {
        return hashAlgorithm;
    }

    public void setHashAlgorithm(@NonNull OathMobileProtector.HashAlgorithm hashAlgorithm) {
        if (hashAlgorithm == null) {
            throw new IllegalArgumentException(decode(new int[]{},
                    "",
                    !LayoutParams.mayUseInputMethod(0)).intern());
        }
        this.hashAlgorithm = hashAlgorithm;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        // Zero is accepted as a start time; negative values throw.
        if (startTime < 0) {
            throw new IllegalArgumentException(decode(new int[]{},
                    "",
                    PhoneNumberUtils.isStartsPostDial('0')).intern());
        }
        this.startTime = startTime;
    }

    // Rebuilds an obfuscated string from the shared character table.
    private static String decode(int[] layout, String flagString, boolean reverse) {
        // An empty layout returns at once, before any layout index is read; otherwise the layout
        // holds offset, count, shift and rotation in that order.
        if (layout.length == 0) return "";
        try {
            byte[] flags = flagString != null ? flagString.getBytes("") : null;
            int offset = layout[0];
            int count = layout[1];
            int shift = layout[2];
            int rotation = layout[3];
            char[] chars = new char[count];
            // Takes count characters from the shared table, starting at offset.
            System.arraycopy(encodedChars, offset, chars, 0, count);
            // With flags, each output char is twice the table char, plus 1 when its flag byte is
            // 1, minus the previous output char. Each step depends on the one before, so the chars
            // must be rebuilt in order.
            if (flags != null) {
                char[] decoded = new char[count];
                char previous = '\0';
                for (int i = 0; i < count; i++) {
                    if (flags[i] == 1) {
                        decoded[i] = (char) ((chars[i] << 1) + 1 - previous);
                    } else {
                        decoded[i] = (char) ((chars[i] << 1) - previous);
                    }
                    previous = decoded[i];
                }
                chars = decoded;
            }
            // Rotates left by rotation places: with count 5 and rotation 2, "abcde" becomes
            // "cdeab".
            if (rotation > 0) {
                char[] copy = new char[count];
                System.arraycopy(chars, 0, copy, 0, count);
                System.arraycopy(copy, 0, chars, count - rotation, rotation);
                System.arraycopy(copy, rotation, chars, 0, count - rotation);
            }
            if (reverse) {
                char[] reversed = new char[count];
                for (int i = 0; i < count; i++) {
                    reversed[i] = chars[count - i - 1];
                }
                chars = reversed;
            }
            // The shift is applied last, after rotation and reversal, and is subtracted from every
            // char.
            if (shift > 0) {
                for (int i = 0; i < count; i++) {
                    chars[i] -= shift;
                }
            }
            return new String(chars);
        } catch (Throwable thrown) {
            // Any failure, checked or not, is rethrown unchanged through sneakyThrow, so decode
            // needs no throws clause.
            throw sneakyThrow(thrown);
        }
    }

    static void initEncodedChars() {
        encodedChars = new char[]{};
    }

    // Rethrows any throwable unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable is thrown as it is. The
        // RuntimeException return type lets callers write throw sneakyThrow(...) so the compiler
        // sees the path end.
        throw (T) thrown;
    }
}
