/*
 * Presents an OobMessageResponse as a SendResponse. The status code goes through
 * ProtectorTypeMapper.mapErrorCode and the message text is built by
 * ProtectorTypeMapper.formatErrorMessage from the raw code and raw message, while the success and
 * pending flags pass straight through. Two static counters shared by all instances are advanced by
 * constants on each call and choose between branches that compute the same value.
 */
package util.message;

import android.support.annotation.Nullable;

import com.welrotec.idp.mobile.fasttrack.messenger.callback.SendResponse;
import com.welrotec.idp.mobile.oob.OobMessageResponse;
import util.fasttrack.ProtectorTypeMapper;

public class SendResponseAdapter implements SendResponse {
    /**
     * Set once in the constructor and never checked for null; every getter reads from it.
     */
    private OobMessageResponse response;
    private static int primaryCounter = 0;
    private static int secondaryCounter = 1;

    public SendResponseAdapter(OobMessageResponse response) {
        this.response = response;
    }

    @Override
    public int getCode() {
        int i = 2 % 2;
        int i1 = secondaryCounter;
        int i2 = i1 ^ ~43;
        // (i1 & 43) + (i1 | 43) is i1 + 43: with secondaryCounter 1 this gives 44, which is even,
        // so case 1 runs.
        int i3 = (i1 & 0x2b) + (i1 ^ 0x2b | i1 & 0x2b);
        primaryCounter = i3 % 128;
        int code;
        switch (i3 % 2 != 0 ? 0 : 1) {
            case 1:
                // Callers get the mapped code, not the raw one, so they see ProtectorTypeMapper's
                // code values rather than the wrapped response's own codes.
                code = ProtectorTypeMapper.mapErrorCode(this.response.getCode());
                break;
            default:
                code = ProtectorTypeMapper.mapErrorCode(this.response.getCode());
                try {
                    int length = ((Object[]) null).length;
                    break;
                } catch (Throwable th) {
                    throw th;
                }
        }
        int i5 = primaryCounter;
        int i6 = -125;
        int i7 = -i6;
        // ~-x is x - 1, so the expression becomes 2 * (i5 | 125) - (i5 ^ 125), which is i5 + 125.
        int i8 = ((i5 | -i6) << 1) - ~-(i5 & ~i7 | i7 & ~i5) - 1;
        secondaryCounter = i8 % 128;
        switch (i8 % 2 == 0 ? 1 : 0) {
            case 1:
                try {
                    ((SendResponseAdapter) null).superHashCode();
                    return code;
                } catch (Throwable th) {
                    throw th;
                }
            default:
                return code;
        }
    }

    @Override
    @Nullable
    public String getMessage() {
        int i = 2 % 2;
        int i1 = secondaryCounter;
        // Equals secondaryCounter + 45.
        int i2 = (i1 & 0x2d) + (i1 | 0x2d);
        primaryCounter = i2 % 128;
        String message;
        switch (i2 % 2 != 0 ? 0 : 1) {
            case 0:
                // The raw code is passed alongside the raw message, so the text is formatted from
                // the unmapped code; callers must handle null, as the method is marked @Nullable.
                message = ProtectorTypeMapper.formatErrorMessage(this.response.getCode(), this.response.getMessage());
                try {
                    ((SendResponseAdapter) null).superHashCode();
                    break;
                } catch (Throwable th) {
                    throw th;
                }
            default:
                message = ProtectorTypeMapper.formatErrorMessage(this.response.getCode(), this.response.getMessage());
                break;
        }
        return message;
    }

    @Override
    public boolean isSuccess() {
        int i = 2 % 2;
        int i1 = secondaryCounter;
        int i2 = i1 ^ ~71;
        int i3 = i1 & 0x47;
        int i4 = -(i1 ^ 0x47 | i1 & 0x47);
        // Equals secondaryCounter + 71, since -i4 is (i1 | 71).
        int i5 = (i3 ^ -i4) + ((i3 & -i4) << 1);
        primaryCounter = i5 % 128;
        if (i5 % 2 != 0) {
        }
        // Reads isSucceeded on the wrapped response and returns it unchanged as isSuccess.
        boolean isSucceeded = this.response.isSucceeded();
        int i6 = secondaryCounter;
        int i7 = -(~(0x39 & ~0) & (0x39 | 0xffffffff));
        int i8 = (i6 ^ i7) + ((i6 & i7) << 1);
        int i9 = -1;
        // i7 is 58, so i8 is i6 + 58, and adding -1 through and-plus-or gives i6 + 57.
        int i10 = (i8 & i9) + (i8 | i9);
        primaryCounter = i10 % 128;
        switch (i10 % 2 != 0 ? 0 : 1) {
            case 1:
                return isSucceeded;
            default:
                try {
                    int i11 = 22 / 0;
                    return isSucceeded;
                } catch (Throwable th) {
                    throw th;
                }
        }
    }

    @Override
    public boolean isMessagePending() {
        int i = 2 % 2;
        // Subtracting ~75 and then 1 adds 75.
        int i1 = primaryCounter - ~75 - 1;
        secondaryCounter = i1 % 128;
        boolean isMessagePending;
        switch (i1 % 2 == 0 ? 95 : 43) {
            case 95:
                isMessagePending = this.response.isMessagePending();
                try {
                    ((SendResponseAdapter) null).superHashCode();
                    break;
                } catch (Throwable th) {
                    throw th;
                }
            default:
                isMessagePending = this.response.isMessagePending();
                break;
        }
        int i2 = secondaryCounter;
        // Doubling (i2 | 83) and subtracting (i2 ^ 83) gives i2 + 83.
        int i3 = ((i2 ^ 0x53 | i2 & 0x53) << 1) - (~(i2 & 0x53) & (i2 | 0x53));
        primaryCounter = i3 % 128;
        if (i3 % 2 != 0) {
        }
        return isMessagePending;
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
