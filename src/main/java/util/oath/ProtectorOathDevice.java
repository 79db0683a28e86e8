/*
 * Wraps a stored token as an OATH device that produces TOTP, HOTP, OCRA or DCV one-time passwords.
 * Construction either takes ready-made inner devices or rebuilds them from the type and settings
 * saved in the protector store. The OTP type decides which of the two inner devices is set and
 * used. Each OTP call checks its arguments and initialization, unwraps the auth input, and
 * delegates to the inner device. It copies the secure result into a plain String and wipes the
 * secure copy in a finally block, while the PIN overloads also wipe the auth input they create.
 */
package util.oath;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.welrotec.idp.mobile.authentication.AuthInput;
import com.welrotec.idp.mobile.authentication.mode.pin.PinAuthInput;
import com.welrotec.idp.mobile.core.IdpException;
import com.welrotec.idp.mobile.core.util.SecureString;
import com.welrotec.idp.mobile.fasttrack.FastTrackException;
import com.welrotec.idp.mobile.fasttrack.protector.MobileProtector;
import com.welrotec.idp.mobile.fasttrack.protector.ProtectorAuthInput;
import com.welrotec.idp.mobile.fasttrack.protector.oath.OathTokenDevice;
import com.welrotec.idp.mobile.otp.Token;
import com.welrotec.idp.mobile.otp.oath.DcvOathDevice;
import com.welrotec.idp.mobile.otp.oath.OathDevice;
import com.welrotec.idp.mobile.otp.oath.OathFactory;
import com.welrotec.idp.mobile.otp.oath.OathService;
import com.welrotec.idp.mobile.otp.oath.soft.SoftDcvOathSettings;
import com.welrotec.idp.mobile.otp.oath.soft.SoftOathSettings;
import com.welrotec.idp.mobile.otp.oath.soft.SoftOathToken;

import util.fasttrack.ArgumentChecker;
import util.auth.biometric.AbstractTokenDevice;
import util.auth.biometric.AuthInputWrapper;

/**
 * OATH token device backed by a token stored in the MobileProtector SDK.
 */
public class ProtectorOathDevice extends AbstractTokenDevice implements OathTokenDevice {

    /**
     * Fixed at construction, and every OTP and lifespan call switches on it to pick the inner
     * device.
     */
    private final MobileProtector.OtpType otpType;
    /**
     * Used for OATH_TOTP, OATH_HOTP and OATH_OCRA, and stays null when the type is OATH_DCVV.
     */
    private OathDevice oathDevice = null;
    /**
     * Used only for OATH_DCVV, and stays null for the other types.
     */
    private DcvOathDevice dcvOathDevice = null;
  private static final long decodeKey;
  static {
    decodeKey = -5638065029124845696L;
  }

    /**
     * Takes the caller's type and devices as given, without reading the protector store.
     */
    public ProtectorOathDevice(final Token token, final MobileProtector.OtpType otpType, final OathDevice oathDevice, final DcvOathDevice dcvOathDevice) {
        super(token, OathProtectorFactory.create());
        this.deviceId = this.token.getName();
        this.otpType = otpType;
        this.oathDevice = oathDevice;
        this.dcvOathDevice = dcvOathDevice;
    }

    public ProtectorOathDevice(final Token token) throws FastTrackException {
        super(token, OathProtectorFactory.create());
        // deviceId is the token name, and it must be set before the store lookups below that are
        // keyed by it.
        this.deviceId = this.token.getName();
        // The type comes from the store, and a missing entry is rejected by checkNotNull before
        // any device is built.
        this.otpType = protectorStore.getOtpType(deviceId);
        ArgumentChecker.checkNotNull(otpType, decodeString("").intern());
        OathService oathService = OathService.create(authServices.getContext());
        OathFactory oathFactory = oathService.getFactory();

        try {
            // The three OATH types share one soft device built from SoftOathSettings, while DCVV
            // gets a DCV device built from its own settings. Both paths cast the token to
            // SoftOathToken. Any other type leaves both devices null.
            switch(otpType) {
                case OATH_TOTP:
                case OATH_HOTP:
                case OATH_OCRA:
                    SoftOathSettings oathSettings = protectorStore.getOathSettings(deviceId);
                    this.oathDevice = oathFactory.createSoftOathDevice((SoftOathToken) this.token, oathSettings);
                    break;
                case OATH_DCVV:
                    SoftDcvOathSettings dcvOathSettings = protectorStore.getDcvOathSettings(deviceId);
                    this.dcvOathDevice = oathFactory.createSoftDcvOathDevice((SoftOathToken) this.token, dcvOathSettings);
                    break;
                default:
                    break;
            }
        }
        catch (IdpException e) {
            // IdpException from the store or factory is rethrown as INTERNAL_ERROR, keeping the
            // cause.
            throw new FastTrackException(FastTrackException.INTERNAL_ERROR, e);
        }
    }

    @Override
    public MobileProtector.OtpType getType() {
        return otpType;
    }

    @Override
    public String getOtp(@NonNull ProtectorAuthInput authInput) throws FastTrackException {
        // authInput must be an AuthInputWrapper, because the casts below rely on it. OCRA is not
        // handled here and reaches the default branch, so callers use getOcraOtp for it.
        String result;
        ArgumentChecker.checkNotNull(authInput);
        ArgumentChecker.checkInitialized();
        SecureString otp = null;
        try {
            switch (otpType) {
                case OATH_TOTP:
                    otp = oathDevice.getTotp(((AuthInputWrapper) authInput).getAuthInput());
                    break;
                case OATH_HOTP:
                    otp = oathDevice.getHotp(((AuthInputWrapper) authInput).getAuthInput());
                    break;
                case OATH_DCVV:
                    otp = dcvOathDevice.getDcv(((AuthInputWrapper) authInput).getAuthInput());
                    break;
                default:
                    throw new RuntimeException(decodeString("").intern());
            }
            // The String is taken before the finally block wipes the SecureString.
            result = otp.toString();
        } catch (IdpException e) {
            throw new FastTrackException(FastTrackException.OTP_GENERATION_FAILURE, e);
        }
        finally {
            // otp is still null if the device threw before returning, so there is nothing to wipe.
            if (otp != null) otp.wipe();
        }

        return result;
    }

    @Override
    public String getOtp(@NonNull String pin) throws FastTrackException {
        ArgumentChecker.checkNotNull(pin);
        // Wrapping the PIN input lets this reuse the auth-input overload unchanged.
        AuthInputWrapper authInput = new AuthInputWrapper(pinService.createAuthInput(pin));
        try {
            return getOtp(authInput);
        }
        finally {
            // Runs even when getOtp throws, so the PIN-derived input is always cleared.
            authInput.wipe();
        }
    }

    @Override
    public String getOcraOtp(
            @NonNull String ocraSuiteStr,
            @Nullable String challenge,
            @NonNull String pin,
            @Nullable byte[] counter,
            @Nullable String timestamp) throws FastTrackException {
        ArgumentChecker.checkNotNull(pin);
        ArgumentChecker.checkNotNull(ocraSuiteStr);

		  // The unwrapped PinAuthInput goes straight to computeOcraOtp, with no wrapper, and is
		  // wiped afterwards.
		  PinAuthInput authInput = pinService.createAuthInput(pin);

		  try {
			return computeOcraOtp(authInput, ocraSuiteStr, challenge, counter, timestamp);
		  }
		  finally {
			authInput.wipe();
		  }
    }

    @Override
    public String getOcraOtp(
            @NonNull ProtectorAuthInput authInput,
            @NonNull String ocraSuiteStr,
            @Nullable String challenge,
            @Nullable byte[] counter,
            @Nullable String timestamp) throws FastTrackException {

        ArgumentChecker.checkNotNull(authInput);
        ArgumentChecker.checkNotNull(ocraSuiteStr);

        // The initialization check happens inside computeOcraOtp, after the null checks here.
        return computeOcraOtp(
                ((AuthInputWrapper) authInput).getAuthInput(),
                ocraSuiteStr,
                challenge,
                counter,
                timestamp);
    }

    @Override
    public int getLastOtpLifeSpan() {
        // Types outside the switch report Integer.MAX_VALUE.
        int lifespan = Integer.MAX_VALUE;
        switch (otpType) {
            case OATH_TOTP:
            case OATH_HOTP:
            case OATH_OCRA:
                lifespan = oathDevice.getLastOtpLifespan();
                break;
            case OATH_DCVV:
                lifespan = dcvOathDevice.getLastDcvLifespan();
                break;
            default:
                // other types keep the maximum integer value
                break;
        }
        return lifespan;
    }

    @NonNull
    @Override
    public byte[] getOcraPasswordHash(@NonNull String pin) {
        ArgumentChecker.checkNotNull(pin);
        // The PIN is turned into a secure container before hashing, and the hash comes back as a
        // byte array.
        return oathDevice.getOcraPasswordHash(containerFactory.fromString(pin)).toByteArray();
    }

    private String computeOcraOtp(
            AuthInput authInput, String ocraSuiteStr, String challenge, byte[] counter, String timestamp) throws FastTrackException {
        ArgumentChecker.checkInitialized();
        SecureString otp = null;
        try {
            // Each optional argument that is null stays null when passed to the device, and only
            // non-null values are wrapped.
            SecureString ocraSuite = containerFactory.fromString(ocraSuiteStr);

            SecureString challengeObj = null;
            if (challenge != null) {
                challengeObj = containerFactory.fromString(challenge);
            }

            SecureString counterObj = null;
            if (counter != null) {
                counterObj = containerFactory.fromByteArray(counter, true);
            }

            SecureString timestampObj = null;
            if (timestamp != null) {
                timestampObj = containerFactory.fromString(timestamp);
            }

            // OCRA always goes through oathDevice, whatever otpType holds.
            otp = oathDevice.getOcraOtp(authInput, ocraSuite, challengeObj, counterObj, timestampObj);
            return otp.toString();
        } catch (IdpException e) {
            throw new FastTrackException(FastTrackException.OTP_GENERATION_FAILURE, e);
        }
        finally {
            if (otp != null) otp.wipe();
        }
    }

    // first char is the salt; remaining chars are XORed with position * salt and the key
    private static String decodeString(String str) {
        // An empty input returns early, because reading chars[0] would otherwise throw.
        if (str.isEmpty()) return "";
        char[] chars = str.toCharArray();
        char salt = chars[0];
        // The result is one char shorter because the first char is used up as the salt.
        char[] decoded = new char[chars.length-1];

        for (int i = 1 ; i < chars.length ; i++) {
          // The XOR is done in long arithmetic, and the char cast keeps only the low 16 bits of
          // it.
          decoded[i-1] = (char) (chars[i] ^ (i*salt) ^ decodeKey);
        }

        return new String(decoded);
    }
}
