/*
 * The constructor keeps the OOB message in the inherited wrapped field, and each getter casts that
 * field back and converts the core's content objects into plain Java values.
 */
package util.message;

import android.support.annotation.NonNull;

import com.welrotec.idp.mobile.fasttrack.messenger.message.GenericIncomingMessage;
import com.welrotec.idp.mobile.oob.message.OobGenericIncomingMessage;

/**
 * Adapts an OobGenericIncomingMessage to the GenericIncomingMessage interface by delegating to it.
 */
public class GenericMessageAdapter extends IncomingMessageWrapper implements GenericIncomingMessage {

    public GenericMessageAdapter(OobGenericIncomingMessage message) {
        this.wrapped = message;
    }

    @Override
    @NonNull
    public String getContentType() {
        return ((OobGenericIncomingMessage) this.wrapped).getContentType();
    }

    @Override
    @NonNull
    public byte[] getContent() {
        // toByteArray runs on each call; the adapter caches nothing.
        return ((OobGenericIncomingMessage) this.wrapped).getContent().toByteArray();
    }

    @Override
    @NonNull
    public String getContentString() {
        return ((OobGenericIncomingMessage) this.wrapped).getContentStr().toString();
    }
}
