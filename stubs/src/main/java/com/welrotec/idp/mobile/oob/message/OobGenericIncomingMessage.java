// Stand-in for the core SDK's OobGenericIncomingMessage: content of a given content type.
package com.welrotec.idp.mobile.oob.message;

import com.welrotec.idp.mobile.core.IdpCore;
import com.welrotec.idp.mobile.core.util.SecureString;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Base64;

public class OobGenericIncomingMessage extends OobIncomingMessage {
    private final String contentType;
    private final SecureString content;

    OobGenericIncomingMessage(JSONObject message, JSONObject payload) throws JSONException {
        super(message);
        this.contentType = payload.getString("contentType");
        this.content = IdpCore.getInstance().getSecureContainerFactory()
                .fromByteArray(Base64.getDecoder().decode(payload.getString("content")), true);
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

    @Override
    public void wipe() {
        content.wipe();
    }
}
