// Stand-in for the core SDK's CapDevice, computing EMV CAP OTPs. Each OTP unlocks the token's
// double-length 3DES key with the auth input (a wrong PIN fails with IdpException
// Token.WRONG_AUTH_INPUT), advances and persists the token's ATC, and builds the CDOL data from the
// CDOL's default values with the mode's data put in: the challenge as unpredictable number (9F37),
// the amount (9F02) and the currency's numeric code (5F2A), and the ATC (9F36); when the IAF's top
// bit is set the IAD follows. The application cryptogram is the ISO 9797-1 algorithm 3 MAC (retail
// 3DES MAC) of that data, padded with the MAC padding; in mode 2 TDS each TDS entry (up to 16
// digits, packed BCD) is chained in by a second MAC over the cryptogram and the entries. The IPB
// selects bits of CID || ATC || cryptogram || IAD, read as one binary number: the decimal OTP.
package com.welrotec.idp.mobile.otp.cap;

import com.welrotec.idp.mobile.authentication.AuthInput;
import com.welrotec.idp.mobile.core.IdpCore;
import com.welrotec.idp.mobile.core.IdpException;
import com.welrotec.idp.mobile.core.util.SecureString;
import com.welrotec.idp.mobile.otp.cap.soft.SoftCapSettings;
import com.welrotec.idp.mobile.otp.cap.soft.SoftCapToken;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Currency;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CapDevice {
    public static final int INVALID_INPUT = 6502;
    public static final int OTP_FAILURE = 6503;
    private static final String ATC = "atc";
    private static final int TAG_AMOUNT = 0x9F02;
    private static final int TAG_CURRENCY = 0x5F2A;
    private static final int TAG_UNPREDICTABLE_NUMBER = 0x9F37;
    private static final int TAG_ATC = 0x9F36;

    private final SoftCapToken token;
    private final SoftCapSettings settings;

    CapDevice(SoftCapToken token, SoftCapSettings settings) {
        this.token = token;
        this.settings = settings;
    }

    public SecureString getOtpMode1(AuthInput input, SecureString challenge, SecureString amount, Currency currency)
            throws IdpException {
        return otp(input, challenge, amount, currency, null);
    }

    public SecureString getOtpMode2(AuthInput input) throws IdpException {
        return otp(input, null, null, null, null);
    }

    public SecureString getOtpMode2Tds(AuthInput input, List<SecureString> data) throws IdpException {
        return otp(input, null, null, null, data);
    }

    public SecureString getOtpMode3(AuthInput input, SecureString challenge) throws IdpException {
        return otp(input, challenge, null, null, null);
    }

    public boolean isMode1AmountRequired() {
        return hasTag(TAG_AMOUNT);
    }

    public boolean isMode1CurrencyRequired() {
        return hasTag(TAG_CURRENCY);
    }

    private SecureString otp(AuthInput input, SecureString challenge, SecureString amount, Currency currency,
            List<SecureString> tds) throws IdpException {
        byte[] key = token.unlock(input);
        try {
            String stored = token.getAttribute(ATC);
            int atc = (stored == null ? 0 : Integer.parseInt(stored)) + 1 & 0xffff;
            token.setAttribute(ATC, Integer.toString(atc));
            byte[] atcBytes = {(byte) (atc >> 8), (byte) atc};
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] cdol = settings.getCdol();
            for (int i = 0; i < cdol.length; ) {
                int tag = cdol[i++] & 0xff;
                if ((tag & 0x1f) == 0x1f) {
                    tag = tag << 8 | cdol[i++] & 0xff;
                }
                int length = cdol[i++] & 0xff;
                byte[] value = Arrays.copyOfRange(cdol, i, i + length);
                i += length;
                if (tag == TAG_UNPREDICTABLE_NUMBER && challenge != null) {
                    value = bcd(challenge.toString(), length);
                } else if (tag == TAG_AMOUNT && amount != null) {
                    value = bcd(amount.toString().replaceAll("[.,]", ""), length);
                } else if (tag == TAG_CURRENCY && currency != null) {
                    value = bcd(Integer.toString(currency.getNumericCode()), length);
                } else if (tag == TAG_ATC) {
                    value = Arrays.copyOfRange(atcBytes, 2 - Math.min(2, length), 2 - Math.min(2, length) + length);
                }
                data.write(value, 0, value.length);
            }
            if ((settings.getIaf() & 0x80) != 0) {
                data.write(settings.getIad(), 0, settings.getIad().length);
            }
            byte[] cryptogram = mac(key, data.toByteArray());
            if (tds != null) {
                ByteArrayOutputStream chained = new ByteArrayOutputStream();
                chained.write(cryptogram, 0, cryptogram.length);
                for (SecureString entry : tds) {
                    chained.write(bcd(entry.toString(), 8), 0, 8);
                }
                cryptogram = mac(key, chained.toByteArray());
            }
            ByteArrayOutputStream source = new ByteArrayOutputStream();
            source.write(settings.getCid());
            source.write(atcBytes, 0, 2);
            source.write(cryptogram, 0, cryptogram.length);
            source.write(settings.getIad(), 0, settings.getIad().length);
            return IdpCore.getInstance().getSecureContainerFactory().fromString(filter(source.toByteArray()));
        } finally {
            Arrays.fill(key, (byte) 0);
        }
    }

    /** The bits that the IPB selects, most significant first, as a decimal number. */
    private String filter(byte[] source) {
        byte[] ipb = settings.getIpb();
        BigInteger value = BigInteger.ZERO;
        for (int i = 0; i < ipb.length && i < source.length; i++) {
            for (int bit = 7; bit >= 0; bit--) {
                if ((ipb[i] >> bit & 1) != 0) {
                    value = value.shiftLeft(1).add(BigInteger.valueOf(source[i] >> bit & 1));
                }
            }
        }
        return value.toString();
    }

    /** ISO 9797-1 MAC algorithm 3: single-DES CBC under K1, the last block 3DES (K1, K2). */
    private byte[] mac(byte[] key, byte[] data) throws IdpException {
        if (key.length != 16) {
            throw new IdpException(OTP_FAILURE, "the CAP key must have 16 bytes");
        }
        byte[] padding = settings.getMacPadding();
        int padLength = 8 - data.length % 8;
        byte[] padded = Arrays.copyOf(data, data.length + padLength);
        System.arraycopy(padding, 0, padded, data.length, Math.min(padLength, padding.length));
        try {
            Cipher k1 = des(Cipher.ENCRYPT_MODE, Arrays.copyOfRange(key, 0, 8));
            byte[] chain = new byte[8];
            for (int block = 0; block < padded.length; block += 8) {
                for (int i = 0; i < 8; i++) {
                    chain[i] ^= padded[block + i];
                }
                chain = k1.doFinal(chain);
            }
            chain = des(Cipher.DECRYPT_MODE, Arrays.copyOfRange(key, 8, 16)).doFinal(chain);
            return k1.doFinal(chain);
        } catch (GeneralSecurityException e) {
            throw new IdpException(OTP_FAILURE, e.getMessage(), e);
        }
    }

    private static Cipher des(int mode, byte[] key) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
        cipher.init(mode, new SecretKeySpec(key, "DES"));
        return cipher;
    }

    /** A decimal string as packed BCD of the given byte length, right-aligned. */
    private static byte[] bcd(String digits, int length) throws IdpException {
        if (!digits.matches("[0-9]*") || digits.length() > 2 * length) {
            throw new IdpException(INVALID_INPUT, "not a decimal value of up to " + 2 * length + " digits");
        }
        byte[] bytes = new byte[length];
        for (int i = 0; i < digits.length(); i++) {
            int position = 2 * length - digits.length() + i;
            bytes[position / 2] |= (digits.charAt(i) - '0') << (position % 2 == 0 ? 4 : 0);
        }
        return bytes;
    }

    private boolean hasTag(int wanted) {
        byte[] cdol = settings.getCdol();
        for (int i = 0; i < cdol.length; ) {
            int tag = cdol[i++] & 0xff;
            if ((tag & 0x1f) == 0x1f) {
                tag = tag << 8 | cdol[i++] & 0xff;
            }
            if (tag == wanted) {
                return true;
            }
            i += (cdol[i] & 0xff) + 1;
        }
        return false;
    }
}
