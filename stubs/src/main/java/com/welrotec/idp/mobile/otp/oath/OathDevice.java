// Stand-in for the core SDK's OathDevice: HOTP (RFC 4226), TOTP (RFC 6238) and OCRA (RFC 6287)
// computed from the token's secret, which each call unlocks with the given auth input; a wrong PIN
// fails with IdpException Token.WRONG_AUTH_INPUT. The HOTP counter advances with each HOTP and is
// persisted with the token. OCRA: the suite's data input is parsed (C, Q{A,N,H}nn, P{SHAx}, Snnn,
// T{n}{S,M,H}); the counter is the given sample counter (big-endian), the timestamp the given hex
// count of time steps or, when null, the count from the clock; the password hash is the hash of the
// PIN that the auth input carries; this core takes no session information, so S is all zeros.
package com.welrotec.idp.mobile.otp.oath;

import com.welrotec.idp.mobile.authentication.AuthInput;
import com.welrotec.idp.mobile.authentication.mode.pin.PinAuthInput;
import com.welrotec.idp.mobile.core.IdpCore;
import com.welrotec.idp.mobile.core.IdpException;
import com.welrotec.idp.mobile.core.util.SecureString;
import com.welrotec.idp.mobile.otp.oath.soft.SoftOathSettings;
import com.welrotec.idp.mobile.otp.oath.soft.SoftOathToken;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class OathDevice {
    public static final int INVALID_OCRA_INPUT = 6402;
    public static final int OTP_FAILURE = 6403;
    private static final String COUNTER = "hotpCounter";

    private final SoftOathToken token;
    private final SoftOathSettings settings;
    private int lastOtpLifespan = Integer.MAX_VALUE;

    OathDevice(SoftOathToken token, SoftOathSettings settings) {
        this.token = token;
        this.settings = settings;
    }

    public SecureString getTotp(AuthInput input) throws IdpException {
        long step = stepSeconds(settings.getTimestepType(), settings.getTimeStepSize());
        long elapsed = OathService.now() / 1000 - settings.getStartTime();
        lastOtpLifespan = (int) (step - elapsed % step);
        return otp(input, elapsed / step, settings.getHashAlgorithm(), settings.getOtpLength());
    }

    public SecureString getHotp(AuthInput input) throws IdpException {
        String stored = token.getAttribute(COUNTER);
        long counter = stored == null ? 0 : Long.parseLong(stored);
        SecureString otp = otp(input, counter, settings.getHashAlgorithm(), settings.getOtpLength());
        token.setAttribute(COUNTER, Long.toString(counter + 1));
        lastOtpLifespan = Integer.MAX_VALUE;
        return otp;
    }

    public int getLastOtpLifespan() {
        return lastOtpLifespan;
    }

    /** The hash of a PIN, as the P field of an OCRA data input takes it. */
    public SecureString getOcraPasswordHash(SecureString pin) {
        try {
            byte[] hash = digest(settings.getOcraPasswordHashAlgorithm().name(), pin.toByteArray());
            return IdpCore.getInstance().getSecureContainerFactory().fromByteArray(hash, true);
        } catch (IdpException e) {
            throw new IllegalStateException(e);
        }
    }

    public SecureString getOcraOtp(AuthInput input, SecureString suite, SecureString challenge,
            SecureString counter, SecureString timestamp) throws IdpException {
        String suiteText = suite.toString();
        String[] parts = suiteText.split(":");
        String[] crypto = parts.length == 3 ? parts[1].split("-") : new String[0];
        if (crypto.length != 3 || !"HOTP".equals(crypto[0])) {
            throw new IdpException(INVALID_OCRA_INPUT, "malformed OCRA suite");
        }
        String algorithm = crypto[1];
        int digits = Integer.parseInt(crypto[2]);
        ByteArrayOutputStream message = new ByteArrayOutputStream();
        message.write(suiteText.getBytes(StandardCharsets.US_ASCII), 0, suiteText.length());
        message.write(0);
        for (String field : parts[2].split("-")) {
            byte[] value;
            if (field.equals("C")) {
                value = leftPad(require(counter, "counter").toByteArray(), 8);
            } else if (field.startsWith("Q")) {
                value = question(field.charAt(1), require(challenge, "challenge").toString());
            } else if (field.startsWith("P")) {
                if (!(input instanceof PinAuthInput)) {
                    throw new IdpException(INVALID_OCRA_INPUT, "the P field needs a PIN auth input");
                }
                value = digest(field.substring(1), new String(((PinAuthInput) input).getPin()).getBytes(StandardCharsets.UTF_8));
            } else if (field.startsWith("S")) {
                value = new byte[field.length() > 1 ? Integer.parseInt(field.substring(1)) : 64];
            } else if (field.startsWith("T")) {
                long step = stepSeconds(unit(field.charAt(field.length() - 1)), Integer.parseInt(field.substring(1, field.length() - 1)));
                long elapsed = OathService.now() / 1000 - settings.getStartTime();
                lastOtpLifespan = (int) (step - elapsed % step);
                long steps = timestamp == null ? elapsed / step : Long.parseLong(timestamp.toString(), 16);
                value = ByteBuffer.allocate(8).putLong(steps).array();
            } else {
                throw new IdpException(INVALID_OCRA_INPUT, "unknown OCRA data input " + field);
            }
            message.write(value, 0, value.length);
        }
        byte[] key = token.unlock(input);
        try {
            byte[] hash = hmac(SoftOathSettings.OathHashAlgorithm.valueOf(algorithm), key, message.toByteArray());
            return secure(digits(truncate(hash), digits));
        } catch (IllegalArgumentException e) {
            throw new IdpException(INVALID_OCRA_INPUT, "unsupported OCRA hash " + algorithm);
        } finally {
            Arrays.fill(key, (byte) 0);
        }
    }

    private SecureString otp(AuthInput input, long counter, SoftOathSettings.OathHashAlgorithm algorithm, int length)
            throws IdpException {
        byte[] key = token.unlock(input);
        try {
            return secure(digits(truncate(hmac(algorithm, key, ByteBuffer.allocate(8).putLong(counter).array())), length));
        } finally {
            Arrays.fill(key, (byte) 0);
        }
    }

    static long stepSeconds(SoftOathSettings.OathTimestepType type, int size) throws IdpException {
        if (type == null || size <= 0) {
            throw new IdpException(OTP_FAILURE, "no time step");
        }
        switch (type) {
            case SECONDS:
                return size;
            case MINUTES:
                return size * 60L;
            case HOURS:
                return size * 3600L;
            default:
                throw new IdpException(OTP_FAILURE, "no time step");
        }
    }

    static byte[] hmac(SoftOathSettings.OathHashAlgorithm algorithm, byte[] key, byte[] message) throws IdpException {
        try {
            String name = "Hmac" + algorithm.name();
            Mac mac = Mac.getInstance(name);
            mac.init(new SecretKeySpec(key, name));
            return mac.doFinal(message);
        } catch (GeneralSecurityException e) {
            throw new IdpException(OTP_FAILURE, e.getMessage(), e);
        }
    }

    /** RFC 4226 dynamic truncation: 31 bits from the offset that the last nibble gives. */
    static long truncate(byte[] hash) {
        int offset = hash[hash.length - 1] & 0xf;
        return ((hash[offset] & 0x7fL) << 24) | ((hash[offset + 1] & 0xffL) << 16)
                | ((hash[offset + 2] & 0xffL) << 8) | (hash[offset + 3] & 0xffL);
    }

    static String digits(long value, int length) {
        String text = Long.toString(value % BigInteger.TEN.pow(length).longValue());
        StringBuilder padded = new StringBuilder();
        for (int i = text.length(); i < length; i++) {
            padded.append('0');
        }
        return padded.append(text).toString();
    }

    static SecureString secure(String text) {
        return IdpCore.getInstance().getSecureContainerFactory().fromString(text);
    }

    private static SoftOathSettings.OathTimestepType unit(char unit) {
        return unit == 'H' ? SoftOathSettings.OathTimestepType.HOURS
                : unit == 'M' ? SoftOathSettings.OathTimestepType.MINUTES : SoftOathSettings.OathTimestepType.SECONDS;
    }

    private static SecureString require(SecureString value, String what) throws IdpException {
        if (value == null) {
            throw new IdpException(INVALID_OCRA_INPUT, "the OCRA suite needs a " + what);
        }
        return value;
    }

    private static byte[] leftPad(byte[] value, int length) {
        byte[] padded = new byte[length];
        int count = Math.min(value.length, length);
        System.arraycopy(value, value.length - count, padded, length - count, count);
        return padded;
    }

    /** The 128-byte question: A as ASCII, N as the number in hex, H as given; padded with zeros. */
    private static byte[] question(char format, String challenge) throws IdpException {
        String hex;
        try {
            if (format == 'N') {
                hex = new BigInteger(challenge, 10).toString(16);
            } else if (format == 'H') {
                hex = challenge;
            } else {
                hex = String.format("%x", new BigInteger(1, challenge.getBytes(StandardCharsets.US_ASCII)));
            }
        } catch (NumberFormatException e) {
            throw new IdpException(INVALID_OCRA_INPUT, "malformed challenge");
        }
        if (hex.length() > 256) {
            throw new IdpException(INVALID_OCRA_INPUT, "challenge too long");
        }
        StringBuilder padded = new StringBuilder(hex);
        while (padded.length() < 256) {
            padded.append('0');
        }
        byte[] bytes = new byte[128];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(padded.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    private static byte[] digest(String algorithm, byte[] data) throws IdpException {
        try {
            return MessageDigest.getInstance(algorithm.replace("SHA", "SHA-")).digest(data);
        } catch (GeneralSecurityException e) {
            throw new IdpException(INVALID_OCRA_INPUT, "unsupported hash " + algorithm);
        }
    }
}
