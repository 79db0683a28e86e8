/*
 * Wraps the reply to an incoming out-of-band transaction verify request as an outgoing message.
 * The constructor stores the accept or reject value and the metadata, then maps the value onto the
 * SDK's own enum and has the request create the matching response, which it keeps in the inherited
 * delegate field. The getters return the stored value, the metadata (an empty map if none was
 * given), a fixed message type, and a MIME type that is rebuilt on each call from packed int
 * blocks and a key table through CipherUtil.
 */
package util.message;

import android.support.annotation.NonNull;

import com.welrotec.idp.mobile.fasttrack.messenger.message.OutgoingMessage;
import com.welrotec.idp.mobile.fasttrack.messenger.message.TransactionVerifyResponse;
import com.welrotec.idp.mobile.oob.message.OobIncomingMessage;
import com.welrotec.idp.mobile.oob.message.OobTransactionVerifyRequest;
import com.welrotec.idp.mobile.oob.message.OobTransactionVerifyResponse;

import java.util.HashMap;
import java.util.Map;

import util.sdk.oob.crypto.CipherUtil;

public class OobVerifyResponse extends OobOutgoingWrapper implements TransactionVerifyResponse {
    private TransactionVerifyResponseValue responseValue;
    private Map<String, String> meta;

    public OobVerifyResponse(OobIncomingMessage oobIncomingMessage,
                             TransactionVerifyResponseValue responseValue,
                             Map<String, String> meta) {
        this.responseValue = responseValue;
        this.meta = meta;
        // This must run after both fields are set, because buildResponse reads responseValue and
        // meta.
        buildResponse(oobIncomingMessage);
    }

    private void buildResponse(OobIncomingMessage oobIncomingMessage) {

        OobTransactionVerifyResponse.OobTransactionVerifyResponseValue oobTransactionVerifyResponseValue = null;

        // A null responseValue makes this switch throw NullPointerException. Any other constant
        // leaves the mapped value null, and that null is passed on to createResponse.
        switch (this.responseValue) {
            case ACCEPTED:
                oobTransactionVerifyResponseValue = OobTransactionVerifyResponse.OobTransactionVerifyResponseValue.ACCEPTED;
                break;
            case REJECTED:
                oobTransactionVerifyResponseValue = OobTransactionVerifyResponse.OobTransactionVerifyResponseValue.REJECTED;
                break;
        }

        // This throws ClassCastException unless the incoming message is an
        // OobTransactionVerifyRequest. The meta passed here is the constructor argument, even if
        // that is null.
        this.delegate = ((OobTransactionVerifyRequest) oobIncomingMessage)
                .createResponse(oobTransactionVerifyResponseValue, this.meta);
    }

    @NonNull
    @Override
    public TransactionVerifyResponseValue getResponse() {
        return this.responseValue;
    }

    @NonNull
    @Override
    public Map<String, String> getMeta() {

        // The map is created lazily, so the @NonNull contract holds. This map is separate from the
        // one handed to createResponse in buildResponse.
        if (meta == null)
            meta = new HashMap<>();

        return meta;
    }

    @NonNull
    @Override
    public OutgoingMessage.Type getMessageType() {
        return OutgoingMessage.Type.TRANSACTION_VERIFY_RESPONSE;
    }

    @Override
    public String getMessageMIMEType() {
        // The text is decoded again on every call. 32 ints unpack to 64 chars, and the count of 63
        // keeps all but the last. intern returns the JVM's canonical instance of the string.
        return decodeString(new int[]{
                254352520,
                1875918695,
                -1137091094,
                231739853,
                1902186188,
                -1814573398,
                -1444586167,
                -1257750011,
                2096658578,
                1027529600,
                356477322,
                -1858039755,
                1022126607,
                -795760474,
                -455735751,
                -927858132,
                1199504207,
                -2015658984,
                516640608,
                -2037186914,
                -616959966,
                -1986994842,
                -562532485,
                -1824408345,
                1494506545,
                1213536180,
                160744353,
                -839878845,
                -335164569,
                -976474014,
                1387506088,
                1139113858
        }, 63).intern();
    }

    /**
     * Decodes a string stored as encrypted blocks.
     *
     * @param blocks source. Length must be a multiple of 2.
     * @param count  the number of characters in the resulting string.
     */
    private static String decodeString(int blocks[], int count) {
        // Each int supplies two 16-bit chars, so 32 ints need 64 slots.
        char source[] = new char[4], destination[] = new char[blocks.length << 1];
        // Work on a copy of the key table
        int bck[] = keyTable.clone();
        // The loop reads blocks[index + 1], so an odd length throws ArrayIndexOutOfBoundsException
        // on the last step.
        for (int index = 0; index < blocks.length; index += 2) {
            // Shifting by 16 and casting to char keeps the high half. The cast alone on the next
            // line keeps the low half.
            source[0] = (char) (blocks[index] >> 16);
            source[1] = (char) (blocks[index]);
            source[2] = (char) (blocks[1 + index] >> 16);
            source[3] = (char) (blocks[1 + index]);
            // The four chars are changed in place using the cloned table, so the static keyTable
            // is left as it was between calls.
            CipherUtil.transform(source, bck, Boolean.FALSE);
            // Each pair of ints yields four chars, so the pair starting at int 4 writes chars 8 to 11.
            destination[index << 1] = source[0];
            destination[(index << 1) + 1] = source[1];
            destination[(index << 1) + 2] = source[2];
            destination[(index << 1) + 3] = source[3];
        }
        // Return the collected data
        return new String(destination, 0, count);
    }

    /**
     * Key table used by decodeString.
     */
    private static int keyTable[] = new int[]{
            -1298228553,
            -144741303,
            394346574,
            290449759,
            1331742089,
            623001782,
            744296831,
            924108855,
            241094124,
            82899597,
            821660956,
            2110615653,
            -1040154458,
            1239959248,
            1276180013,
            1209844039,
            1343110022,
            -349926427,
    };
}
