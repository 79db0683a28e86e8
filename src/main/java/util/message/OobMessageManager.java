/*
 * Serves one client's out-of-band messaging through the core OOB manager behind the FastTrack
 * messenger interface. Fetch and send both look up the messaging manager for the stored client id.
 * Each turns optional headers into a request parameter and wraps the core's reply in an adapter of
 * the FastTrack response type. Generic outgoing messages are built here around a secure container
 * holding their content.
 */
package util.message;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.welrotec.idp.mobile.core.IdpCore;
import com.welrotec.idp.mobile.fasttrack.FastTrackException;
import com.welrotec.idp.mobile.fasttrack.messenger.MobileMessageManager;
import com.welrotec.idp.mobile.fasttrack.messenger.callback.FetchResponse;
import com.welrotec.idp.mobile.fasttrack.messenger.callback.SendResponse;
import com.welrotec.idp.mobile.fasttrack.messenger.message.GenericOutgoingMessage;
import com.welrotec.idp.mobile.fasttrack.messenger.message.OutgoingMessage;
import com.welrotec.idp.mobile.oob.OobManager;
import com.welrotec.idp.mobile.oob.OobRequestParameter;
import com.welrotec.idp.mobile.oob.message.OobGenericOutgoingMessage;

import java.util.Map;

import util.fasttrack.ArgumentChecker;
import util.fasttrack.ProtectorTypeMapper;

/**
 * Fetches and sends the messages of one client through the OOB message manager; the calls block.
 */
public class OobMessageManager implements MobileMessageManager {

    private final OobManager oobManager;
    private final String clientId;

    public OobMessageManager(OobManager oobManager, String clientId, String username) {
        this.oobManager = oobManager;
        // The core's message manager works by client id alone, so the username is not kept.
        this.clientId = clientId;
    }

    @Override
    public FetchResponse fetchMessage(int timeoutSeconds, @Nullable Map<String, String> headers)
            throws FastTrackException {
        ArgumentChecker.checkInitialized();
        // The messaging manager is looked up again on every call instead of being kept in a field.
        return new OobFetchResponse(oobManager.getOobMessagingManager(clientId)
                .fetchMessage(timeoutSeconds, toRequestParameter(headers)));
    }

    @Override
    public SendResponse sendMessage(@NonNull OutgoingMessage message, @Nullable Map<String, String> headers)
            throws FastTrackException {
        ArgumentChecker.checkNotNull(message);
        ArgumentChecker.checkInitialized();
        // The message must be an OobOutgoingWrapper; any other OutgoingMessage fails the cast with
        // ClassCastException before anything is sent.
        return new SendResponseAdapter(oobManager.getOobMessagingManager(clientId)
                .sendMessage(((OobOutgoingWrapper) message).getDelegate(), toRequestParameter(headers)));
    }

    @Override
    public GenericOutgoingMessage createGenericOutgoingMessage(@NonNull String contentType, @NonNull byte[] content) {
        ArgumentChecker.checkNotNull(contentType, content);
        // The content bytes are placed in a secure container. Unlike fetch and send, this path
        // does not check initialization.
        return new OutgoingMessageWrapper(new OobGenericOutgoingMessage(contentType,
                IdpCore.getInstance().getSecureContainerFactory().fromByteArray(content, false)));
    }

    private OobRequestParameter toRequestParameter(@Nullable Map<String, String> headers) {
        // A null map and an empty map both yield a null parameter, so neither passes a custom
        // header block to the core.
        if (headers == null || headers.isEmpty()) {
            return null;
        }
        return new OobRequestParameter.Builder()
                .setCustomHeader(ProtectorTypeMapper.toSecureStringMap(
                        IdpCore.getInstance().getSecureContainerFactory(), headers))
                .build();
    }
}
