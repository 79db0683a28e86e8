// Stand-in for the core SDK's OobGenericOutgoingMessage: content of a given content type,
// sent as type "generic".
package com.welrotec.idp.mobile.oob.message;

import com.welrotec.idp.mobile.core.IdpCore;
import com.welrotec.idp.mobile.core.util.SecureString;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;
import java.util.Base64;

public class OobGenericOutgoingMessage extends OobOutgoingMessage {
    private final String contentType;
    private final SecureString content;

    public OobGenericOutgoingMessage(String contentType, SecureString content) {
        super(null);
        this.contentType = contentType;
        this.content = content;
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

    @Override
    public void wipe() {
        content.wipe();
    }

    @Override
    JSONObject toJson() throws JSONException {
        return super.toJson().put("type", "generic").put("contentType", contentType)
                .put("content", Base64.getEncoder().encodeToString(content.toByteArray()));
    }
}
