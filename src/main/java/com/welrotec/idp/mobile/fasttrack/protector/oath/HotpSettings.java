package com.welrotec.idp.mobile.fasttrack.protector.oath;

import android.support.annotation.NonNull;

import com.welrotec.idp.mobile.fasttrack.DefaultSettings;

/**
 * The class that determine settings of the HOTP token.
 * Use {@link #DEFAULT} to create a {@link HotpSettings} instance that contains
 * default values, for instance to provide them during OTP provisioning.
 */
public class HotpSettings {

    // Key used to decode the encoded message strings.
    private static long xorKey;

    static {
        initKey();
    }

    public static final HotpSettings DEFAULT = new HotpSettings(DefaultSettings.OATH_HOTP_SETTINGS_HOTP_LENGTH, DefaultSettings.OATH_HOTP_SETTINGS_HASH_ALGO);

    private int length;
    private OathMobileProtector.HashAlgorithm hashAlgorithm;

    private HotpSettings(int length, OathMobileProtector.HashAlgorithm hashAlgorithm){
        this.length = length;
        this.hashAlgorithm = hashAlgorithm;
    }

    /**
     * Constructor, which will have default length and hashing algorithm.
     */
    public HotpSettings() {
        this.length = DEFAULT.length;
        this.hashAlgorithm = DEFAULT.hashAlgorithm;
    }

    /**
     * Gets the OTP length.
     * @return - the length.
     */
    public int getLength() {
        return length;
    }

    /**
     * Gets the HOTP hash algorithm.
     * @return - the algorithm
     */
    @NonNull
    public OathMobileProtector.HashAlgorithm getHashAlgorithm() {
        return hashAlgorithm;
    }

    /**
     * Sets the OTP length.
     * @param length - the length between 6 and 10 (included).
     * @throws IllegalArgumentException if length is not between 6 and 10 (included)
     */
    public void setLength(int length) {
        if((length < DefaultSettings.MINIMUM_OATH_OTP_LENGTH)
                || (length > DefaultSettings.MAXIMUM_OATH_OTP_LENGTH)) {
            throw new IllegalArgumentException(decode("").intern());
        }
        this.length = length;
    }

    /**
     * Sets the HOTP hash algorithm.
     * @param hashAlgorithm - algorithm from the following list: SHA1, SHA256.
     * @throws IllegalArgumentException if algorithm is not from one of the following list: SHA1, SHA256.
     */
    public void setHashAlgorithm(@NonNull OathMobileProtector.HashAlgorithm hashAlgorithm) {
        if(hashAlgorithm == null) {
            throw new IllegalArgumentException(decode("").intern());
        }
        if(hashAlgorithm == OathMobileProtector.HashAlgorithm.SHA512) {
            throw new IllegalArgumentException(decode("").intern());
        }
        this.hashAlgorithm = hashAlgorithm;
    }

    /**
     * Decodes an encoded string: the first char is the seed, each following char
     * is XORed with its index times the seed and with {@link #xorKey}.
     */
    private static String decode(String encodedText) {
        if (encodedText.isEmpty()) return "";
        char[] encoded = encodedText.toCharArray();
        char seed = encoded[0];
        char[] decoded = new char[encoded.length - 1];
        for (int index = 1; index < encoded.length; index++) {
            decoded[index - 1] = (char) (encoded[index] ^ index * seed ^ xorKey);
        }
        return new String(decoded);
    }

    static void initKey() {
        xorKey = 2579076450484396505L;
    }

}
