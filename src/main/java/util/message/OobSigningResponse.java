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
    private static long keyLong = -4706608857468106560l;
    private static int keyInt = 0;
    private static char keyChar = 0;
    private TransactionSigningResponseValue responseValue;
    private Map<String, String> meta;
    public OobSigningResponse(OobIncomingMessage message, TransactionSigningResponseValue responseValue, String userText, Map<String, String> meta) throws FastTrackException {
        SecureContainerFactory factory = IdpCore.getInstance().getSecureContainerFactory();
        this.responseValue = responseValue;
        this.meta = meta;
        OobTransactionSigningResponse.OobTransactionSigningResponseValue ooBResponseValue = null;
        switch(responseValue){
            case ACCEPTED:
                ooBResponseValue = OobTransactionSigningResponse.OobTransactionSigningResponseValue.ACCEPTED;
                break;
            case REJECTED:
                ooBResponseValue = OobTransactionSigningResponse.OobTransactionSigningResponseValue.REJECTED;
                break;
        }
        SecureString secureText = null;
        if(userText != null){
            secureText = factory.fromString(userText);
        }
        try{
            this.delegate = ((OobTransactionSigningRequest)message).createResponse(ooBResponseValue, secureText, this.meta);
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
        char key = (char) ExpandableListView.getPackedPositionType(0L);
        int offset = 0x22f99ea9 + (ViewConfiguration.getLongPressTimeout() >> 16);
        return decodeString(key, "", offset, "", "").intern();
    }

    // Decodes an obfuscated string: two key arrays are seeded with c and i, stirred for each position and XOR-ed with s3.
    private static String decodeString(char c, String s, int i, String s2, String s3) {
        char[] dataChars = s3 != null ? s3.toCharArray() : null;
        char[] secChars = s2 != null ? s2.toCharArray() : null;
        char[] firstChars = s != null ? s.toCharArray() : null;
        char[] sec_clone = secChars.clone();
        char[] first_clone = firstChars.clone();
        sec_clone[0] ^= c;
        first_clone[2] += i;
        char[] result = new char[dataChars.length];
        for (int n = 0; n < result.length; n++) {
            CharArrayMixer.mix(sec_clone, first_clone, n);
            result[n] = (char) (dataChars[n] ^ sec_clone[(n + 3) % 4] ^ keyLong ^ keyInt ^ keyChar);
        }
        return new String(result);
    }

}
