/*
 * Adapts an OOB fetch-message response to FastTrack's FetchResponse interface. The constructor
 * reads the incoming message once and compares its type string against three decoded constants. On
 * a match it builds the generic, verify or signing adapter and keeps it in a field, which the
 * matching getter then returns; the other two getters return null. getMessageType repeats the same
 * comparisons to report the enum value. Success, text and code come from the wrapped response,
 * with the text and code passed through ProtectorTypeMapper.
 */
package util.message;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.welrotec.idp.mobile.fasttrack.FastTrackException;
import com.welrotec.idp.mobile.fasttrack.messenger.callback.FetchResponse;
import com.welrotec.idp.mobile.fasttrack.messenger.message.GenericIncomingMessage;
import com.welrotec.idp.mobile.fasttrack.messenger.message.IncomingMessage;
import com.welrotec.idp.mobile.fasttrack.messenger.message.TransactionSigningRequest;
import com.welrotec.idp.mobile.fasttrack.messenger.message.TransactionVerifyRequest;
import com.welrotec.idp.mobile.oob.message.OobFetchMessageResponse;
import com.welrotec.idp.mobile.oob.message.OobGenericIncomingMessage;
import com.welrotec.idp.mobile.oob.message.OobIncomingMessage;
import com.welrotec.idp.mobile.oob.message.OobTransactionSigningRequest;
import com.welrotec.idp.mobile.oob.message.OobTransactionVerifyRequest;

import util.fasttrack.ProtectorTypeMapper;

/**
 * Wraps OOB FetchMessageResponse into FastTrack's FetchResponse interface
 */
public class OobFetchResponse implements FetchResponse {
    /**
     * Character table read by decryptString, indexed from each call's offset.
     */
    private static char[] cipherKey = new char[] {};
    /**
     * Mixed into every decoded character as index times seed.
     */
    private static long cipherSeed = -8198406106016083897L;

    /**
     * Source for classification and for every status, text and code getter.
     */
    private final OobFetchMessageResponse oobResponse;
    /**
     * At most one of these three adapter fields is set by classifyMessage; the others stay null.
     */
    private GenericIncomingMessage genericMessage;
    private TransactionVerifyRequest verifyRequest;
    private TransactionSigningRequest signingRequest;
    /**
     * A non-null value means hasIncomingMessage is true, even when its type matched none of the
     * three constants.
     */
    private OobIncomingMessage oobMessage;


    public OobFetchResponse(OobFetchMessageResponse oobResponse) throws FastTrackException {
        this.oobResponse = oobResponse;
        classifyMessage();
    }

    /**
     * Runs once, from the constructor. The cast after each match assumes the runtime class agrees
     * with the type string; otherwise the cast throws ClassCastException.
     */
    private void classifyMessage() throws FastTrackException {
        oobMessage = oobResponse.getOobIncomingMessage();
        if (oobMessage != null) {
            String messageType = oobMessage.getMessageType();
            if (messageType.equals(decryptString(29, 0, (char) 9060).intern())) {
                OobGenericIncomingMessage oobGenericMessage = (OobGenericIncomingMessage) oobMessage;
                genericMessage = new GenericMessageAdapter(oobGenericMessage);
            } else if (messageType.equals(decryptString(31, 29, (char) 0).intern())) {
                OobTransactionVerifyRequest oobVerifyRequest = (OobTransactionVerifyRequest) oobMessage;
                verifyRequest = new TransactionVerifyRequestAdapter(oobVerifyRequest);
            } else if (messageType.equals(decryptString(32, 60, (char) 0).intern())) {
                OobTransactionSigningRequest oobSigningRequest = (OobTransactionSigningRequest) oobMessage;
                signingRequest = new OobSigningRequestWrapper(oobSigningRequest);
            }
        }
    }

    @Override
    public boolean hasIncomingMessage() {
        return oobMessage != null;
    }

    @NonNull
    @Override
    public IncomingMessage.Type getMessageType() {
        // Kept when there is no message or its type matches no constant.
        IncomingMessage.Type result = IncomingMessage.Type.UNSUPPORTED;
        if (hasIncomingMessage()) {
            String oobMsgType = oobMessage.getMessageType();

            // Same constants in the same order as classifyMessage, so the reported type agrees
            // with the getter that returns non-null.
            if (oobMsgType.equals(decryptString(29, 0, (char) 9060).intern())) {
                result = IncomingMessage.Type.GENERIC;
            } else if (oobMsgType.equals(decryptString(31, 29, (char) 0).intern())) {
                result = IncomingMessage.Type.TRANSACTION_VERIFY_REQUEST;
            } else if (oobMsgType.equals(decryptString(32, 60, (char) 0).intern())) {
                result = IncomingMessage.Type.TRANSACTION_SIGNING_REQUEST;
            }
        }

        return result;
    }

    @Override
    public GenericIncomingMessage getGenericIncomingMessage() {
        // Null unless the message matched the first constant.
        return genericMessage;
    }

    @Override
    public TransactionVerifyRequest getTransactionVerifyRequest() {
        return verifyRequest;
    }

    @Override
    public TransactionSigningRequest getTransactionSigningRequest() {
        return signingRequest;
    }

    @Override
    public boolean isSuccess() {
        // Delegates directly to the wrapped response's success flag.
        return oobResponse.isSucceeded();
    }

    @Nullable
    @Override
    public String getMessage() {
        // Builds the text from both the raw code and the raw message, so either can shape the
        // result.
        return ProtectorTypeMapper.formatErrorMessage(oobResponse.getCode(), oobResponse.getMessage());
    }

    @Override
    public int getCode() {
        // Translates the OOB code into the value FastTrack callers receive.
        return ProtectorTypeMapper.mapErrorCode(oobResponse.getCode());
    }

    // Decodes charCount characters from the encoded table, starting at the given offset
    private static String decryptString(int charCount, int key, char expected) {
        // With no table entries there is nothing to index, so it returns before any array access.
        if (cipherKey.length == 0) return "";
        char[] out = new char[charCount];
        for (int i = 0; i < out.length; i++) {
            // The long product is truncated to 16 bits by the char cast. At i = 0 the seed term is
            // zero, so the first character is the table entry XOR expected.
            out[i] = (char) (cipherKey[key + i] ^ (i * cipherSeed) ^ expected);
        }
        return new String(out);
    }
}
