/*
 * Compile-time defaults used by the OATH and CAP protectors, the messenger, provisioning and
 * FastTrack.Builder. They cover root policies, the fingerprint source, TLS setup, device binding,
 * and OTP lengths, hash algorithms and time steps, along with fixed CAP byte fields.
 */
package com.welrotec.idp.mobile.fasttrack;

import com.welrotec.idp.mobile.fasttrack.messenger.MobileMessenger;
import com.welrotec.idp.mobile.fasttrack.protector.MobileProtector;
import com.welrotec.idp.mobile.fasttrack.protector.oath.OathMobileProtector;

import java.util.HashMap;
import java.util.Map;

public final class DefaultSettings {
    public static final MobileFingerprintSource DEVICE_FINGERPRINT_SOURCE = MobileFingerprintSource.DEFAULT;
    public static final MobileProtector.RootPolicy TOKEN_ROOT_POLICY = MobileProtector.RootPolicy.FAIL;
    public static final MobileMessenger.RootPolicy OOB_ROOT_POLICY = MobileMessenger.RootPolicy.FAIL;
    /**
     * A single MobileTlsConfiguration, created when the class loads, is shared by everything that
     * reads this constant.
     */
    public static final MobileTlsConfiguration TLS_CONFIGURATION = new MobileTlsConfiguration();

    /**
     * FastTrack.Builder starts its deviceBinding field from this value, so binding stays on unless
     * withDeviceBinding(false) is called.
     */
    public static final boolean DEVICE_BINDING = true;
    public static final boolean BOOLEAN_FAIL_IF_INVALID = true;
    /**
     * The map starts empty. Only the reference is final, so entries that any code puts into it are
     * seen by every later reader.
     */
    public static final Map<String, String> PROVISIONING_REQUEST_HEADERS = new HashMap<String, String>();

    /**
     * These defaults give 8 digits, which lies within the 6 and 10 bounds below. With a start time
     * of 0 and a step of 30 in SECONDS, each step begins at a multiple of 30 s counted from time
     * 0.
     */
    public static final int OATH_TOTP_SETTINGS_TOTP_LENGTH = 8;
    public static final long OATH_TOTP_SETTINGS_START_TIME = 0;
    public static final int OATH_TOTP_SETTINGS_TIME_STEP_SIZE = 30;
    public static final OathMobileProtector.HashAlgorithm OATH_TOTP_SETTINGS_HASH_ALGO = OathMobileProtector.HashAlgorithm.SHA1;
    public static final OathMobileProtector.TimeStepType OATH_TOTP_SETTINGS_TIME_STEP_TYPE = OathMobileProtector.TimeStepType.SECONDS;

    public static final int OATH_HOTP_SETTINGS_HOTP_LENGTH = 8;
    public static final OathMobileProtector.HashAlgorithm OATH_HOTP_SETTINGS_HASH_ALGO = OathMobileProtector.HashAlgorithm.SHA1;

    public static final int OATH_OCRA_SETTINGS_START_TIME = 0;
    /**
     * The suite text names SHA1, 8 digits and a 30-second step, which agrees with the TOTP and
     * HOTP defaults above.
     */
    public static final String OATH_OCRA_SETTINGS_OCRA_SUITE = "OCRA-1:HOTP-SHA1-8:QN08-T30S";

    /**
     * The DCV length of 3 may reach DCV_LENGTH_MAX of 4. Both values lie below the 6 to 10 OTP
     * bounds declared further down.
     */
    public static final int OATH_DCVV_SETTINGS_DCV_LENGTH = 3;
    /**
     * The step size of 20 is counted in MINUTES here, so each DCV step is 20 minutes, against 30
     * seconds for TOTP.
     */
    public static final int OATH_DCVV_SETTINGS_TIME_STEP_SIZE = 20;
    public static final int OATH_DCVV_SETTINGS_DCV_LENGTH_MAX = 4;
    public static final OathMobileProtector.TimeStepType OATH_DCVV_SETTINGS_TIME_STEP_TYPE = OathMobileProtector.TimeStepType.MINUTES;
    public static final OathMobileProtector.HashAlgorithm OATH_DCVV_SETTINGS_HASH_ALGO = OathMobileProtector.HashAlgorithm.SHA1;
    public static final long OATH_DCVV_SETTINGS_START_TIME = 0;

    /**
     * All three 8-digit OTP defaults above fall between this minimum and the maximum.
     */
    public static final int MINIMUM_OATH_OTP_LENGTH = 6;
    public static final int MAXIMUM_OATH_OTP_LENGTH = 10;

    // CAP Token Settings
    public static final byte[] CAP_SETTINGS_MAC_PAD = new byte[]{
            (byte) 0x80, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00};
    /**
     * This fixed template is 68 bytes long, well under CAP_SETTINGS_MAXIMUM_CDOL_LENGTH of 252.
     */
    public static final byte[] CAP_SETTINGS_CDOL = new byte[] {
            (byte)0x9F, 0x02, 0x06,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            (byte)0x9F, 0x03, 0x06,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            (byte)0x9F, 0x1A,
            0x02,
            0x00, 0x00,
            (byte)0x95,
            0x05,
            (byte)0x80,
            0x00, 0x00, 0x00, 0x00,
            0x5F, 0x2A,
            0x02,
            0x00, 0x00,
            (byte)0x9A,
            0x03,
            0x00, 0x00, 0x00,
            (byte)0x9C,
            0x01, 0x00,
            (byte)0x9F, 0x37,
            0x04,
            0x00, 0x00, 0x00, 0x00,
            (byte)0x82,
            0x02,
            0x10, 0x00,
            (byte)0x9F, 0x36,
            0x02,
            0x00, 0x00,
            (byte)0x9F, 0x52,
            0x06,
            (byte)0xA5, 0x00, 0x03, 0x04, 0x00, 0x00
    };
    /**
     * This fixed 21-byte value is kept as given.
     */
    public static final byte[] CAP_SETTINGS_IPB = new byte[] {
            0x00, 0x00, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
            0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00,
            0x00
    };
    public static final byte CAP_SETTINGS_IAF = (byte) 0x80;
    /**
     * This fixed 10-byte value is kept as given.
     */
    public static final byte[] CAP_SETTINGS_IAD = new byte[]{
            0x06, 0x01, 0x0A, 0x03, 0x04, 0x00, 0x00, 0x00, 0x00, 0x00
    };
    public static final byte CAP_SETTINGS_CID = (byte) 0x80;
    /**
     * This is the upper bound that the 68-byte CDOL template above fits within.
     */
    public static final int CAP_SETTINGS_MAXIMUM_CDOL_LENGTH = 252;
}
