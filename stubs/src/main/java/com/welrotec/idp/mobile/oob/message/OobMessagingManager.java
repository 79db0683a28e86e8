// Stand-in for the core SDK's message manager of one client: fetches (POST fetch) and sends
// (POST send) messages; both calls block. With MSP signature keys configured, a transaction
// request whose "signature" (base64 SHA256withDSA over the UTF-8 bytes of its "payload" text)
// verifies under none of them is refused: the fetch fails with code 5005 and no message.
package com.welrotec.idp.mobile.oob.message;

import com.welrotec.idp.mobile.core.IdpCore;
import com.welrotec.idp.mobile.msp.MspConfiguration;
import com.welrotec.idp.mobile.msp.MspSignatureKey;
import com.welrotec.idp.mobile.oob.OobException;
import com.welrotec.idp.mobile.oob.OobManager;
import com.welrotec.idp.mobile.oob.OobMessageResponse;
import com.welrotec.idp.mobile.oob.OobRequestParameter;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Signature;
import java.util.Base64;

public class OobMessagingManager {
    private final OobManager manager;
    private final String clientId;

    public OobMessagingManager(OobManager manager, String clientId) {
        this.manager = manager;
        this.clientId = clientId;
    }

    /** The stand-in server answers at once, so the timeout is only passed on. */
    public OobFetchMessageResponse fetchMessage(int timeoutSeconds, OobRequestParameter parameter) {
        try {
            JSONObject answer = manager.post("fetch",
                    new JSONObject().put("clientId", clientId).put("timeout", timeoutSeconds), parameter);
            boolean pending = answer.optBoolean("messagePending");
            JSONObject message = answer.optJSONObject("message");
            if (message == null) {
                return new OobFetchMessageResponse(null, pending, null);
            }
            String type = message.getString("type");
            if (type.equals("generic")) {
                return new OobFetchMessageResponse(null, pending,
                        new OobGenericIncomingMessage(message, new JSONObject(message.getString("payload"))));
            }
            if (!type.equals("transactionVerify") && !type.equals("transactionSigning")) {
                return new OobFetchMessageResponse(null, pending, new OobIncomingMessage(message));
            }
            if (!verifies(message.getString("payload"), message.optString("signature"))) {
                return new OobFetchMessageResponse(new OobException(OobException.INVALID_SIGNATURE,
                        "the transaction request's signature does not verify"), pending, null);
            }
            if (type.equals("transactionVerify")) {
                return new OobFetchMessageResponse(null, pending,
                        new OobTransactionVerifyRequest(message, new JSONObject(message.getString("payload"))));
            }
            return new OobFetchMessageResponse(null, pending, new OobTransactionSigningRequest(message));
        } catch (OobException e) {
            return new OobFetchMessageResponse(e, false, null);
        } catch (JSONException | IllegalArgumentException e) {
            return new OobFetchMessageResponse(
                    new OobException(OobException.INVALID_REQUEST, e.getMessage(), e), false, null);
        }
    }

    public OobMessageResponse sendMessage(OobOutgoingMessage message, OobRequestParameter parameter) {
        try {
            JSONObject answer = manager.post("send",
                    new JSONObject().put("clientId", clientId).put("message", message.toJson()), parameter);
            return new OobMessageResponse(null, answer.optBoolean("messagePending"));
        } catch (OobException e) {
            return new OobMessageResponse(e, false);
        } catch (JSONException e) {
            return new OobMessageResponse(new OobException(OobException.INVALID_REQUEST, e.getMessage(), e), false);
        }
    }

    /** True when no MSP signature key is configured, or when one of them verifies the signature. */
    private static boolean verifies(String payload, String signature) {
        MspConfiguration configuration = IdpCore.getConfiguration(MspConfiguration.class);
        if (configuration == null || configuration.getSignatureKeys().isEmpty()) {
            return true;
        }
        for (MspSignatureKey key : configuration.getSignatureKeys()) {
            try {
                Signature verifier = Signature.getInstance("SHA256withDSA");
                verifier.initVerify(key.toPublicKey());
                verifier.update(payload.getBytes(StandardCharsets.UTF_8));
                if (verifier.verify(Base64.getDecoder().decode(signature))) {
                    return true;
                }
            } catch (GeneralSecurityException | IllegalArgumentException e) {
                // not signed with this key
            }
        }
        return false;
    }
}
