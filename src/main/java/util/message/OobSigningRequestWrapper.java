/*
 * Presents a core OOB signing request as a FastTrack TransactionSigningRequest, holding it in the
 * inherited wrapped field.
 */
package util.message;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.welrotec.idp.mobile.fasttrack.FastTrackException;
import com.welrotec.idp.mobile.fasttrack.messenger.message.TransactionSigningRequest;
import com.welrotec.idp.mobile.fasttrack.messenger.message.TransactionSigningResponse;
import com.welrotec.idp.mobile.oob.message.OobTransactionSigningRequest;

import java.util.Map;

import util.fasttrack.ArgumentChecker;

/**
 * Adapts an OobTransactionSigningRequest to the TransactionSigningRequest interface.
 */
public class OobSigningRequestWrapper extends IncomingMessageWrapper implements TransactionSigningRequest {

    public OobSigningRequestWrapper(OobTransactionSigningRequest request) {
        this.wrapped = request;
    }

    @Override
    @NonNull
    public TransactionSigningResponse createResponse(
            @NonNull TransactionSigningResponse.TransactionSigningResponseValue signingResponse,
            @Nullable String userText, @Nullable Map<String, String> meta) throws FastTrackException {
        ArgumentChecker.checkNotNull(signingResponse);
        // Only the signing decision is checked. userText and meta may be null and are passed on
        // unchanged, and OobSigningResponse receives the wrapped core request rather than this
        // wrapper.
        return new OobSigningResponse(this.wrapped, signingResponse, userText, meta);
    }
}
