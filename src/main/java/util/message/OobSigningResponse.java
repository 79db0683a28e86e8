/*
 * Wraps the user's accept or reject answer to an out-of-band transaction signing request as an
 * outgoing FastTrack message. The constructor maps the FastTrack response value to its out-of-band
 * counterpart, wraps any user text in a SecureString and asks the incoming request to build the
 * response, which is kept in the inherited delegate. The getters then report the stored answer,
 * the metadata map and a fixed message type. The MIME type is rebuilt on each call by
 * decodeString.
 */
package util.message;

import android.support.annotation.NonNull;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.welrotec.idp.mobile.core.IdpCore;
import com.welrotec.idp.mobile.core.util.SecureContainerFactory;
import com.welrotec.idp.mobile.core.util.SecureString;
import com.welrotec.idp.mobile.fasttrack.FastTrackException;
import com.welrotec.idp.mobile.fasttrack.messenger.message.OutgoingMessage;
import com.welrotec.idp.mobile.fasttrack.messenger.message.TransactionSigningResponse;
import com.welrotec.idp.mobile.oob.OobException;
import com.welrotec.idp.mobile.oob.message.OobIncomingMessage;
import com.welrotec.idp.mobile.oob.message.OobTransactionSigningRequest;
import com.welrotec.idp.mobile.oob.message.OobTransactionSigningResponse;

import java.util.HashMap;
import java.util.Map;

import util.sdk.fasttrack.cipher.CharArrayMixer;

public class OobSigningResponse extends OobOutgoingWrapper implements TransactionSigningResponse {
    /**
     * These three statics are XOR-ed together into every character that decodeString produces.
     */
    private static long keyLong = -4706608857468106560l;
    private static int keyInt = 0;
    private static char keyChar = 0;
    private TransactionSigningResponseValue responseValue;
    private Map<String, String> meta;
    public OobSigningResponse(OobIncomingMessage message, TransactionSigningResponseValue responseValue, String userText, Map<String, String> meta) throws FastTrackException {
        SecureContainerFactory factory = IdpCore.getInstance().getSecureContainerFactory();
        this.responseValue = responseValue;
        this.meta = meta;
        // Values other than ACCEPTED or REJECTED leave this null, and a null responseValue makes
        // the switch throw NullPointerException.
        OobTransactionSigningResponse.OobTransactionSigningResponseValue oobResponseValue = null;
        switch(responseValue){
            case ACCEPTED:
                oobResponseValue = OobTransactionSigningResponse.OobTransactionSigningResponseValue.ACCEPTED;
                break;
            case REJECTED:
                oobResponseValue = OobTransactionSigningResponse.OobTransactionSigningResponseValue.REJECTED;
                break;
        }
        SecureString secureText = null;
        // Without text, null is handed to createResponse, so no secure container is made.
        if(userText != null){
            secureText = factory.fromString(userText);
        }
        try{
            // A message that is not a signing request fails the cast with an uncaught
            // ClassCastException. OobException is rethrown as FastTrackException with the
            // invalid-data code.
            this.delegate = ((OobTransactionSigningRequest)message).createResponse(oobResponseValue, secureText, this.meta);
        }catch (OobException e){
            throw new FastTrackException(FastTrackException.TRANSACTION_SIGNING_INVALID_DATA, e);
        }
    }

    @Override
    @NonNull
    public TransactionSigningResponseValue getResponse() {
        return this.responseValue;
    }

    @Override
    @NonNull
    public Map<String, String> getMeta() {
        // The map made here was not passed to createResponse, which received the original,
        // possibly null, meta.
        if(this.meta == null) {
            this.meta = new HashMap<>();
        }
        return meta;
    }

    @Override
    @NonNull
    public OutgoingMessage.Type getMessageType() {
        return OutgoingMessage.Type.TRANSACTION_SIGNING_RESPONSE;
    }

    @Override
    public String getMessageMIMEType(){
        // The key and offset come from platform calls at each invocation. Interning makes equal
        // results share one instance.
        char key = (char) ExpandableListView.getPackedPositionType(0L);
        int offset = 0x22f99ea9 + (ViewConfiguration.getLongPressTimeout() >> 16);
        return decodeString(key, "", offset, "", "").intern();
    }

    // Decodes an obfuscated string: two key arrays are seeded with key and offset, stirred for each position and XOR-ed with data.
    private static String decodeString(char key, String first, int offset, String second, String data) {
        char[] dataChars = data != null ? data.toCharArray() : null;
        char[] secondChars = second != null ? second.toCharArray() : null;
        char[] firstChars = first != null ? first.toCharArray() : null;
        // Only the copies are changed, so the source arrays stay untouched.
        char[] secondCopy = secondChars.clone();
        char[] firstCopy = firstChars.clone();
        secondCopy[0] ^= key;
        firstCopy[2] += offset;
        char[] result = new char[dataChars.length];
        for (int n = 0; n < result.length; n++) {
            // The mixer state at step n depends on all earlier steps, so the loop must run in
            // order. The cast keeps the low 16 bits of the XOR.
            CharArrayMixer.mix(secondCopy, firstCopy, n);
            result[n] = (char) (dataChars[n] ^ secondCopy[(n + 3) % 4] ^ keyLong ^ keyInt ^ keyChar);
        }
        return new String(result);
    }

}
