/*
 * Adapts a held OobIncomingMessage to the IncomingMessage interface: each getter reads the
 * matching value from the wrapped field and returns it unchanged, and wipe forwards to it. With
 * each call, the two static counters move by fixed offsets and are reduced modulo 128, so they
 * stay within 0..127 and are shared by all instances. The class has no constructor that sets
 * wrapped, so it must be assigned before any method runs.
 */
package util.message;

import android.support.annotation.NonNull;

import com.welrotec.idp.mobile.fasttrack.messenger.message.IncomingMessage;
import com.welrotec.idp.mobile.oob.message.OobIncomingMessage;

import java.util.Date;

public abstract class IncomingMessageWrapper implements IncomingMessage {

    // Counters that drive the branch checks in every method
    private static int stateA = 0;
    private static int stateB = 1;
    /**
     * Package-private delegate that every method reads; returned as is by getWrapped.
     */
    OobIncomingMessage wrapped;

    @Override
    public boolean isAcknowledgmentRequested() {
        int i = 2 % 2;
        // (x ^ 65) + ((x & 65) << 1) equals x + 65, since XOR gives the carry-free sum and the
        // shifted AND adds the carries back; with stateB = 1 this is 66, so stateA becomes 66.
        int i2 = (stateB ^ 65) + ((stateB & 65) << 1);
        stateA = i2 % 128;
        boolean isAcknowledgmentRequested = this.wrapped.isAcknowledgmentRequested();
        if (i2 % 2 != 0) {
            ((IncomingMessageWrapper) null).superHashCode();
        }
        int i3 = (stateA + 39) % 128;
        stateB = i3;
        if ((i3 % 2 == 0 ? 'X' : '#') == 'X') {
            ((IncomingMessageWrapper) null).superHashCode();
        }
        return isAcknowledgmentRequested;
    }

    @Override
    @NonNull
    public Date getExpirationDate() {
        int i = 2 % 2;
        int i2 = (stateB + 31) % 128;
        stateA = i2;
        if ((i2 % 2 != 0 ? 'E' : 'T') != 'E') {
            return this.wrapped.getExpirationDate();
        }
        Date expirationDate = this.wrapped.getExpirationDate();
        int i3 = 84 / 0;
        return expirationDate;
    }

    OobIncomingMessage getWrapped() {
        int i = 2 % 2;
        stateA = (stateB + 103) % 128;
        OobIncomingMessage oobIncomingMessage = this.wrapped;
        int i2 = stateB + 105;
        stateA = i2 % 128;
        return oobIncomingMessage;
    }

    @Override
    public String getMessageId() {
        int i = (stateA + 79) % 128;
        stateB = i;
        String messageId = this.wrapped.getMessageId();
        int i1 = (stateA + 109) % 128;
        stateB = i1;
        if ((i1 % 2 != 0 ? 'Y' : '0') != 'Y') {
            int i2 = 88 / 0;
        }
        return messageId;
    }

    @Override
    public String getProviderId() {
        int i = 2 % 2;
        int i2 = stateB + 29;
        stateA = i2 % 128;
        String providerId = this.wrapped.getProviderId();
        if (i2 % 2 != 0) {
            ((IncomingMessageWrapper) null).superHashCode();
        }
        // Same carry-split addition as above, here computing stateB + 39.
        int i3 = (stateB ^ 39) + ((stateB & 39) << 1);
        stateA = i3 % 128;
        return providerId;
    }

    @Override
    public void wipe() {
        int i = 2 % 2;
        stateA = (stateB + 87) % 128;
        this.wrapped.wipe();
        int i2 = stateA;
        // Adds 107 to stateA using the same XOR and AND form.
        int i3 = (i2 ^ 107) + ((i2 & 107) << 1);
        stateB = i3 % 128;
        if ((i3 % 2 == 0 ? (char) 7 : 'R') != 'R') {
            int length = ((Object[]) null).length;
        }
    }

    /**
     * Returns Object's identity hash through super, ignoring any subclass override.
     */
    private int superHashCode() {
        return super.hashCode();
    }
}
