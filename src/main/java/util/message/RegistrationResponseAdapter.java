/*
 * Presents an OobRegistrationResponse as a RegistrationResponse by passing client id and
 * pending-message state straight through from the response given to the constructor. Two static
 * counters shared by all instances are updated on each call by adding constants. They decide which
 * switch branch runs, but both branches read the same value from the wrapped response.
 */
package util.message;

import android.support.annotation.NonNull;

import com.welrotec.idp.mobile.fasttrack.messenger.callback.RegistrationResponse;
import com.welrotec.idp.mobile.oob.registration.OobRegistrationResponse;

public class RegistrationResponseAdapter implements RegistrationResponse {
    /**
     * Assigned once in the constructor without a null check, so a null shows up only when a getter
     * is called.
     */
    private OobRegistrationResponse response;
    private static int primaryCounter = 0;
    private static int secondaryCounter = 1;

    public RegistrationResponseAdapter(OobRegistrationResponse response) {
        this.response = response;
    }

    @Override
    @NonNull
    public String getClientId() {
        int i1 = 2 % 2;
        int i2 = primaryCounter;
        int i3 = -31;
        int i4 = -i3;
        int i5 = -i3;
        int i6 = i2 ^ ~i5;
        // Reduces to primaryCounter + 31: starting from 0 this gives 31, which is odd, so case 60
        // is not matched and the default branch reads the client id.
        int i7 = (~(i2 & i4) & (i2 | i4)) - ~-(-((i2 & i5) << 1)) - 1;
        secondaryCounter = i7 % 128;
        String clientId;
        switch (i7 % 2 == 0 ? 75 : 60) {
            case 75:
                // The NonNull promise on this method rests on the wrapped response, because the id
                // is returned as-is.
                clientId = this.response.getClientId();
                try {
                    int length = ((Object[]) null).length;
                    break;
                } catch (Throwable e) {
                    throw e;
                }
            default:
                clientId = this.response.getClientId();
                break;
        }
        int i8 = primaryCounter;
        int i9 = -117;
        // Equals primaryCounter + 117, using xor plus doubled and.
        int i10 = (i8 ^ -i9) + ((i8 & -i9) << 1);
        secondaryCounter = i10 % 128;
        if (i10 % 2 == 0) {
        }
        return clientId;
    }

    @Override
    public boolean isMessagePending() {
        int i1 = 2 % 2;
        int i2 = primaryCounter;
        int i3 = -9;
        int i4 = -i3;
        int i5 = (i2 ^ i4 | i2 & i4) << 1;
        int i6 = -i3;
        int i7 = -(i2 & ~i6 | i6 & ~i2);
        // i5 is 2 * (i2 | 9) and i7 is -(i2 ^ 9), so their sum is i2 + 9.
        int i8 = (i5 ^ i7) + ((i5 & i7) << 1);
        secondaryCounter = i8 % 128;
        boolean isMessagePending;
        switch (i8 % 2 == 0 ? 87 : 98) {
            case 98:
                isMessagePending = this.response.isMessagePending();
                break;
            default:
                isMessagePending = this.response.isMessagePending();
                try {
                    ((RegistrationResponseAdapter) null).superHashCode();
                    break;
                } catch (Throwable e) {
                    throw e;
                }
        }
        return isMessagePending;
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
