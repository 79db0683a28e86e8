/*
 * Exposes an OobGenericOutgoingMessage as a GenericOutgoingMessage by forwarding each getter to
 * the delegate set in the constructor and converting its results: content to a byte array, and
 * content text to a String, optionally decoded with a caller-named charset. The message type is
 * always GENERIC, while the MIME type comes from constant text passed through unscramble, which
 * deciphers it two chars at a time with CharPairCipher and four static key chars. Each call also
 * moves two static counters modulo 128, shared across instances.
 */
package util.message;

import android.support.annotation.NonNull;

import com.welrotec.idp.mobile.fasttrack.messenger.message.GenericOutgoingMessage;
import com.welrotec.idp.mobile.fasttrack.messenger.message.OutgoingMessage;
import com.welrotec.idp.mobile.oob.message.OobGenericOutgoingMessage;

import util.fasttrack.ArgumentChecker;
import util.sdk.fasttrack.cipher.CharPairCipher;

public class OutgoingMessageWrapper extends OobOutgoingWrapper implements GenericOutgoingMessage {

    // Counters that drive the branch checks in every method
    private static int opSlotA = 0;
    private static int opSlotB = 1;
    /**
     * Key chars passed to CharPairCipher.decryptPair in the order keyA, keyD, keyB, keyC rather
     * than declaration order; changing any of them changes every deciphered string.
     */
    private static char keyA = '\u0267';
    private static char keyB = '\u27b6';
    private static char keyC = '\u0421';
    private static char keyD = '\u6689';

    /**
     * Stores the message in the delegate field from OobOutgoingWrapper; every getter casts it back
     * to OobGenericOutgoingMessage.
     */
    public OutgoingMessageWrapper(OobGenericOutgoingMessage message) {
        delegate = message;
    }

    @Override
    @NonNull
    public String getContentType() {
        int i1 = opSlotB + 63;
        opSlotA = i1 % 128;
        String contentType = ((OobGenericOutgoingMessage) delegate).getContentType();
        // Simplifies to opSlotB + 105; with opSlotB = 1 that is 106, so opSlotA becomes 106.
        int i = ((((opSlotB + 105) - 1) + 0) - (-1));
        opSlotA = i % 128;
        int i2 = i % 2;
        return contentType;
    }

    @Override
    @NonNull
    public byte[] getContent() {
        byte[] byteArray;
        int i = 2 % 2;
        int i2 = opSlotA + 113;
        opSlotB = i2 % 128;
        if ((i2 % 2 == 0 ? '\r' : '.') != '.') {
            byteArray = ((OobGenericOutgoingMessage) this.delegate).getContent().toByteArray();
            ((OutgoingMessageWrapper) null).superHashCode();
        } else {
            // toByteArray turns the delegate's content object into the byte array this interface
            // returns.
            byteArray = ((OobGenericOutgoingMessage) this.delegate).getContent().toByteArray();
        }
        int i3 = opSlotB + 81;
        opSlotA = i3 % 128;
        return byteArray;
    }

    @Override
    @NonNull
    public String getContentString() {
        int i = 2 % 2;
        int i2 = opSlotB + 53;
        opSlotA = i2 % 128;
        // The delegate's content text object is converted with toString to give a plain String.
        String contentString = ((OobGenericOutgoingMessage) this.delegate).getContentStr().toString();
        if (i2 % 2 != 0) {
            int i3 = 10 / 0;
        }
        return contentString;
    }

    @Override
    @NonNull
    public String getContentString(@NonNull String charsetName) {
        int i = 2 % 2;
        int i2 = opSlotA;
        int i3 = i2 + 111;
        opSlotB = i3 % 128;
        if (i3 % 2 == 0) {
            Object[] objArr = new Object[1];
            objArr[1] = charsetName;
        }
        // charsetName goes through ArgumentChecker before it reaches the delegate, which decodes
        // the content with that charset.
        ArgumentChecker.checkNotNull(charsetName);
        String result = ((OobGenericOutgoingMessage) this.delegate).getContentStr(charsetName).toString();
        int i4 = opSlotA + 15;
        opSlotB = i4 % 128;
        return result;
    }

    @Override
    @NonNull
    public OutgoingMessage.Type getMessageType() {
        int i = 2 % 2;
        int i2 = opSlotA;
        int i3 = (i2 + 123) % 128;
        opSlotB = i3;
        if ((i3 % 2 == 0 ? '+' : '\b') != '+') {
            return OutgoingMessage.Type.GENERIC;
        }
        int length = ((Object[]) null).length;
        return OutgoingMessage.Type.GENERIC;
    }

    @Override
    @NonNull
    public String getMessageMIMEType() {
        int i = 2 % 2;
        int i2 = opSlotA;
        int i3 = (i2 + 49) % 128;
        opSlotB = i3;
        if ((i3 % 2 != 0 ? 'c' : ')') == 'c') {
            // The text is deciphered again on each call and then interned, so equal results share
            // one String instance.
            return unscramble("").intern();
        }
        String s = unscramble("").intern();
        int length = ((Object[]) null).length;
        return s;
    }

    // Deciphers the text two chars at a time; the first deciphered char holds the length
    private static String unscramble(String encoded) {
        char[] charArray = null;
        if (encoded != null) {
            int i = opSlotB + 43;
            opSlotA = i % 128;
            charArray = encoded.toCharArray();
            int i1 = opSlotB + 89;
            opSlotA = i1 % 128;
        }
        // The output buffer matches the input length; only part of it becomes the result.
        char[] decoded = new char[charArray.length];
        char[] pair = new char[2];
        int i2 = 0;
        // Each pass reads indices i2 and i2 + 1, so the input is taken as whole pairs of chars.
        while (i2 < charArray.length) {
            int i3 = opSlotB + 77;
            opSlotA = i3 % 128;
            pair[0] = charArray[i2];
            pair[1] = charArray[i2 + 1];
            // Results are read back from pair after decryptPair, then stored at the same two
            // positions in decoded.
            CharPairCipher.decryptPair(pair, keyA, keyD, keyB, keyC);
            decoded[i2] = pair[0];
            decoded[i2 + 1] = pair[1];
            i2 += 2;
        }
        // The first deciphered char gives the length; for example, if decoded[0] is 3, the result
        // is decoded[1] to decoded[3] and later chars are ignored.
        int length = decoded[0];
        String result = new String(decoded, 1, length);
        int i5 = opSlotA + 5;
        opSlotB = i5 % 128;
        return result;
    }

    /**
     * Returns Object's identity hash by way of the superclass chain, ignoring any override in
     * subclasses.
     */
    private int superHashCode() {
        return super.hashCode();
    }
}
