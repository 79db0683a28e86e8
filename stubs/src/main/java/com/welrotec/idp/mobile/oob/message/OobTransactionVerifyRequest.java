// Stand-in for the core SDK's OobTransactionVerifyRequest: a signed transaction to accept or
// reject.
package com.welrotec.idp.mobile.oob.message;

import com.welrotec.idp.mobile.core.IdpCore;
import com.welrotec.idp.mobile.core.util.SecureContainerFactory;
import com.welrotec.idp.mobile.core.util.SecureString;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class OobTransactionVerifyRequest extends OobIncomingMessage {
    private final String locale;
    private final String contentType;
    private final SecureString content;
    private final SecureString subject;
    private final Map<String, String> meta = new HashMap<>();

    OobTransactionVerifyRequest(JSONObject message, JSONObject payload) throws JSONException {
        super(message);
        SecureContainerFactory factory = IdpCore.getInstance().getSecureContainerFactory();
        this.locale = payload.getString("locale");
        this.contentType = payload.getString("contentType");
        this.content = factory.fromByteArray(Base64.getDecoder().decode(payload.getString("content")), true);
        this.subject = factory.fromString(payload.getString("subject"));
        JSONObject metaJson = payload.optJSONObject("meta");
        if (metaJson != null) {
            for (Iterator<String> keys = metaJson.keys(); keys.hasNext(); ) {
                String key = keys.next();
                meta.put(key, metaJson.getString(key));
            }
        }
    }

    public String getLocale() {
        return locale;
    }

    public String getContentType() {
        return contentType;
    }

    public SecureString getContent() {
        return content;
    }

    /** The content read as UTF-8 text. */
    public SecureString getContentStr() {
        return content;
    }

    /** The content read in the given charset. */
    public SecureString getContentStr(String charsetName) {
        return IdpCore.getInstance().getSecureContainerFactory()
                .fromString(new String(content.toByteArray(), Charset.forName(charsetName)));
    }

    public SecureString getSubject() {
        return subject;
    }

    public Map<String, String> getMeta() {
        return meta;
    }

    public OobTransactionVerifyResponse createResponse(
            OobTransactionVerifyResponse.OobTransactionVerifyResponseValue value, Map<String, String> meta) {
        return new OobTransactionVerifyResponse(this, value, meta);
    }

    @Override
    public void wipe() {
        content.wipe();
        subject.wipe();
    }
}
