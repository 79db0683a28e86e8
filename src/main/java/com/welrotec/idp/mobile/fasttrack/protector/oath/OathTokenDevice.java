package com.welrotec.idp.mobile.fasttrack.protector.oath;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.welrotec.idp.mobile.fasttrack.FastTrackException;
import com.welrotec.idp.mobile.fasttrack.protector.ProtectorAuthInput;
import com.welrotec.idp.mobile.fasttrack.protector.TokenDevice;

/**
 * The {@link TokenDevice} used to generate OATH OTPs.
 */
public interface OathTokenDevice extends TokenDevice {

    /**
     * <p>Gets the OTP using the PIN.</p>
     * <p>The OTP generation process depends on whether the OTP is based on OATH TOTP/HOTP or on
     * the challenge-response algorithm.</p>
     *
     * <p>If the OTP token device has been provisioned without a PIN and was initialized with an empty
     * string as the input:
     * <pre>
     *     getOtp("");
     * </pre>
     * </p>
     *
     * @return the OTP as a String
     * @param pin The PIN the token device was provisioned with
     * @throws FastTrackException if an error occurs while accessing the security module.
     */
    String getOtp(@NonNull String pin) throws FastTrackException;

    /**
     * Gets an OTP using the authentication input required to decrypt the user's private key.
     * <p>The OTP generation process combines the authentication input and DS-specific security data all together with the {@link OathMobileProtector.HashAlgorithm} defined for the token device.</p>
     *
     * @param authInput Authentication input provided by the user
     * @return The OTP as a String
     * @throws FastTrackException if an error occurs while accessing the security module.
     */
    String getOtp(
            @NonNull ProtectorAuthInput authInput) throws FastTrackException;



    /**
     *  Gets an OTP using the challenge provided by the authentication server and sample counter information. The sample counter should be increased by the DS from one request to the next.
     * <p>If the device has been provisioned to require a PIN and was initialized with an null string as value and if the OTP hardware device has been generated with a sampleCounter COUNT:
     * <pre>
     *     getOcraOtp("C6", "01234567890abcdef", null, {0, 0, 0, 0, 0, 0, 0, COUNT}, null);
     * </pre></p>
     <p>The challenge-response OTP generation process combines PIN, DS-specific security data such as key master key and challenge all together with the {@link OathMobileProtector.HashAlgorithm} defined and the sampleCounter value and the session info.</p>
     *
     * @param suite          The OCRA suite, as defined in RFC6287.
     * @param challenge      The server-generated challenge.
     * @param pin            The PIN provided to the OATH mobile protector when the token device is provisioned.
     * @param sampleCounter  The sample counter.
     * When using one current time approach the current time must be given into this explicit parameter.
     * The sample counter should be identical with the sample counter used on the DS side.
     * @param sessionInfo    Session information
     * @return The signed OTP as a String
     * @throws FastTrackException If an error occurs while accessing the security module.
     */
    String getOcraOtp(@NonNull String suite, @NonNull String challenge, @Nullable String pin,
                      @Nullable byte[] sampleCounter, @Nullable String sessionInfo)
            throws FastTrackException;

    /**
     * <p>Gets an OTP using the challenge provided by the authentication server, the authentication input required to decrypt the user's private key and sample counter information.
     * The sample counter should be increased by the DS from one request to the next.</p>
     * <p>If the OTP hardware device has been generated with the sampleCounter COUNT:
     * <pre>
     *     getOcraOtp(authInput, "C6", "01234567890abcdef", {0, 0, 0, 0, 0, 0, 0, COUNT}, null);
     * </pre>
     * </p>
     *
     * <p>The challenge-response OTP generation process combines the authentication input, DS-specific security data such as key master key and challenge all together with the {@link OathMobileProtector.HashAlgorithm} defined and the sampleCounter value and the session info.</p>
     *
     * @param authInput Authentication input provided by the user
     * @param suite The OCRA suite, as defined in RFC6287
     * @param challenge The server-generated challenge
     * @param sampleCounter The sample counter. When using one current time approach the current time must be given into this explicit parameter. The sample counter should be identical with the sample counter used on the DS side.
     * @param sessionInfo Session information
     * @return The signed OTP as a String
     * @throws FastTrackException if an error occurs while accessing the security module.
     */
    String getOcraOtp(@NonNull ProtectorAuthInput authInput, @NonNull String suite, @Nullable String challenge, @Nullable byte[]
            sampleCounter, @Nullable String sessionInfo) throws FastTrackException;

    /**
     * A call to this method retrieves a hash of the comparable authentication input used to generate a particular OCRA OTP.
     *
     * @param pin The PIN used as the OCRA password.
     *
     * @return The hash of the OCRA OTP password.
     */
    @NonNull
    byte[] getOcraPasswordHash(@NonNull String pin);

    /**
     * <p>Gets the number of seconds left before the last OTP generated expires, representing
     * the chronological validity of the last generated OTP.</p>
     * @return the remaining lifespan of the last generated OTP.
     */
    int getLastOtpLifeSpan();

}
