/*
 * Wraps an OobOutgoingMessage so it can be used as an OutgoingMessage, forwarding wipe, message id
 * and provider id to the wrapped object held in the delegate field. Subclasses reach that object
 * through getDelegate. Every call also rewrites two static counters shared by all instances using
 * add-a-constant arithmetic, but the values returned come from the delegate. The delegate field
 * has to be assigned before any of these methods runs, since each one reads it without a check.
 */
package util.message;

import com.welrotec.idp.mobile.fasttrack.messenger.message.OutgoingMessage;
import com.welrotec.idp.mobile.oob.message.OobOutgoingMessage;

public abstract class OobOutgoingWrapper implements OutgoingMessage {

    /**
     * The wrapped message, package-private so other classes in util.message can assign it; no
     * constructor here sets it.
     */
    OobOutgoingMessage delegate;
    /**
     * Shared by every instance and rewritten on each call; the % 128 keeps the stored value's
     * magnitude below 128.
     */
    private static int primaryCounter = 0;
    private static int secondaryCounter = 1;

    /**
     * Both switch branches read the same field, so the counter parity only chooses a branch and
     * does not change the result.
     */
    protected OobOutgoingMessage getDelegate() {
        int i = 2 % 2;
        int i1 = secondaryCounter;
        int i2 = -(0x47 & ~-1 | ~0 & ~71);
        // The bit expression reduces to i1 + 71: with secondaryCounter 1, i2 is 72 and i3 is 146 -
        // 73 - 1 = 72, so primaryCounter becomes 72 and the even value picks case 40.
        int i3 = ((i1 | i2) << 1) - (i1 ^ i2) - 1;
        primaryCounter = i3 % 128;
        OobOutgoingMessage message;
        switch (i3 % 2 != 0 ? 64 : 40) {
            case 40:
                message = this.delegate;
                break;
            default:
                message = this.delegate;
                try {
                    ((OobOutgoingWrapper) null).superHashCode();
                    break;
                } catch (Throwable e) {
                    throw e;
                }
        }
        return message;
    }

    @Override
    public void wipe() {
        int i = 2 % 2;
        int i1 = primaryCounter + 105;
        // Stores (primaryCounter + 105) % 128; the empty parity check leaves the flow unchanged.
        secondaryCounter = i1 % 128;
        if (i1 % 2 == 0) {
        }
        // The only step with an effect outside this class: the wipe is handed to the wrapped
        // message.
        this.delegate.wipe();
        int i2 = primaryCounter;
        int i3 = -(-43);
        // Together with the next line this works out to primaryCounter + 43.
        int i4 = i2 - ~-(~(i3 & ~0) & (i3 | 0xffffffff)) - 1;
        int i5 = (i4 & -1) + (i4 | -1);
        secondaryCounter = i5 % 128;
        switch (i5 % 2 == 0 ? 0 : 1) {
            case 1:
                return;
            default:
                try {
                    int i6 = 8 / 0;
                    return;
                } catch (Throwable e) {
                    throw e;
                }
        }
    }

    @Override
    public String getMessageId() {
        int i = 2 % 2;
        int i1 = primaryCounter + 89;
        secondaryCounter = i1 % 128;
        if (i1 % 2 == 0) {
        }
        String messageId = this.delegate.getMessageId();
        int i2 = secondaryCounter;
        int i3 = -115;
        int i4 = -i3;
        int i5 = -i3;
        // Reduces to i2 + 115, because doubling (i2 | 115) and subtracting (i2 ^ 115) gives the
        // plain sum.
        int i6 = ((i2 ^ i4 | i2 & i4) << 1) - (~(i2 & i5) & (i2 | i5));
        primaryCounter = i6 % 128;
        switch (i6 % 2 != 0 ? 0 : 1) {
            case 1:
                return messageId;
            default:
                try {
                    int length = ((Object[]) null).length;
                    return messageId;
                } catch (Throwable e) {
                    throw e;
                }
        }
    }

    @Override
    public String getProviderId() {
        int i = 2 % 2;
        int i1 = primaryCounter + 65;
        secondaryCounter = i1 % 128;
        if (i1 % 2 == 0) {
        }
        String providerId = this.delegate.getProviderId();
        int i2 = primaryCounter;
        int i3 = -103;
        int i4 = -i3;
        int i5 = i2 ^ ~i4;
        int i6 = -i3;
        // Reduces to primaryCounter + 103; the parity test after it does not alter the returned
        // id.
        int i7 = (i2 & i4) - ~-(-(i2 ^ i6 | i2 & i6)) - 1;
        secondaryCounter = i7 % 128;
        if (i7 % 2 == 0) {
        }
        return providerId;
    }

    /**
     * Calls the superclass hashCode, which for this class is Object's.
     */
    private int superHashCode() {
        return super.hashCode();
    }
}
