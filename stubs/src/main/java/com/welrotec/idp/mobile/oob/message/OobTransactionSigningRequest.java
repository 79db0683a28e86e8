// Stand-in for the core SDK's OobTransactionSigningRequest: a signed transaction to sign or
// reject. The stand-in's answer carries the value, the user's text and the meta data.
package com.welrotec.idp.mobile.oob.message;

import com.welrotec.idp.mobile.core.util.SecureString;
import com.welrotec.idp.mobile.oob.OobException;

import org.json.JSONObject;

import java.util.Map;

public class OobTransactionSigningRequest extends OobIncomingMessage {

    OobTransactionSigningRequest(JSONObject message) {
        super(message);
    }

    /** A null value is refused with code 5001. */
    public OobTransactionSigningResponse createResponse(
            OobTransactionSigningResponse.OobTransactionSigningResponseValue value, SecureString userText,
            Map<String, String> meta) throws OobException {
        if (value == null) {
            throw new OobException(OobException.INVALID_REQUEST, "no response value");
        }
        return new OobTransactionSigningResponse(this, value, userText, meta);
    }
}
