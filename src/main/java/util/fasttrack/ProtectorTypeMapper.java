/*
 * Converts between the FastTrack-facing types and the lower-level OTP, TLS, fingerprint and MSP
 * types, with one static method per conversion, and finds SoftOathSettings enum constants by
 * ordinal. Most converters return null for null input and drop values that have no counterpart
 * through an empty default branch. Errors are handled in two steps: mapErrorCode folds 50xx codes
 * into FastTrackException codes, and formatErrorMessage picks a message per code through two
 * private string decoders. The class keeps no other state; the two decoders share only the static
 * keys xorKey and tableKey, which are set once in the static initializer.
 */
package util.fasttrack;

import com.welrotec.idp.mobile.core.devicefingerprint.DeviceFingerprintSource;
import com.welrotec.idp.mobile.core.net.TlsConfiguration;
import com.welrotec.idp.mobile.core.util.SecureContainerFactory;
import com.welrotec.idp.mobile.core.util.SecureString;
import com.welrotec.idp.mobile.fasttrack.FastTrackException;
import com.welrotec.idp.mobile.fasttrack.MobileFingerprintSource;
import com.welrotec.idp.mobile.fasttrack.MobileTlsConfiguration;
import com.welrotec.idp.mobile.fasttrack.messenger.TransactionSignatureKey;
import com.welrotec.idp.mobile.fasttrack.protector.MobileProtector;
import com.welrotec.idp.mobile.fasttrack.protector.oath.OathMobileProtector;
import com.welrotec.idp.mobile.msp.MspSignatureKey;
import com.welrotec.idp.mobile.otp.OtpConfiguration;
import com.welrotec.idp.mobile.otp.oath.soft.SoftOathSettings;
import com.welrotec.idp.mobile.otp.provisioning.MobileProvisioningProtocol;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import util.sdk.fasttrack.crypto.CipherUtil2;

public final class ProtectorTypeMapper {
    /**
     * Key passed to CipherUtil2.decode and mixed into every char past the first four in
     * decodeTableString; it is assigned only in the static block.
     */
    private static long tableKey;
    /**
     * Mixed into every output char of decodeXorString; because the result is narrowed to char,
     * only its low 16 bits affect the output.
     */
    private static long xorKey;

    static {
        // Class initialization runs this block before any static method of the class can execute,
        // so both decoders always see these values.
        ProtectorTypeMapper.xorKey = 7512486966114862309L;
        ProtectorTypeMapper.tableKey = 2428147489658007544L;
    }

    /**
     * Maps each protector hash algorithm to the SoftOathSettings constant of the same name; the
     * default branch returns null for any HashAlgorithm constant without a case here.
     */
    public static SoftOathSettings.OathHashAlgorithm toOathHashAlgorithm(final OathMobileProtector.HashAlgorithm algorithm) {
        // This guard is needed because switching on a null enum reference throws
        // NullPointerException.
        if (algorithm == null) {
            return null;
        }
        switch (algorithm) {
            case SHA1:
                return SoftOathSettings.OathHashAlgorithm.SHA1;
            case SHA256:
                return SoftOathSettings.OathHashAlgorithm.SHA256;
            case SHA512:
                return SoftOathSettings.OathHashAlgorithm.SHA512;
            default:
                return null;
        }
    }

    /**
     * Scans OathHashAlgorithm.values() linearly for the constant whose ordinal equals the
     * argument, which inverts ordinal(). Input out of range, such as -1 or values().length,
     * matches nothing and returns null. A stored ordinal keeps its meaning only while the enum's
     * declaration order stays unchanged.
     */
    public static SoftOathSettings.OathHashAlgorithm findOathHashAlgorithm(final int ordinal) {
        SoftOathSettings.OathHashAlgorithm oathHashAlgorithm = null;
        for (final SoftOathSettings.OathHashAlgorithm candidate : SoftOathSettings.OathHashAlgorithm.values()) {
            if (candidate.ordinal() == ordinal) {
                oathHashAlgorithm = candidate;
                break;
            }
        }
        return oathHashAlgorithm;
    }

    /**
     * Maps the four time-step kinds, NONE included, to the SoftOathSettings constants of the same
     * name; null input or an unmatched constant gives null.
     */
    public static SoftOathSettings.OathTimestepType toOathTimestepType(final OathMobileProtector.TimeStepType timeStepType) {
        if (timeStepType == null) {
            return null;
        }
        switch (timeStepType) {
            case NONE:
                return SoftOathSettings.OathTimestepType.NONE;
            case SECONDS:
                return SoftOathSettings.OathTimestepType.SECONDS;
            case MINUTES:
                return SoftOathSettings.OathTimestepType.MINUTES;
            case HOURS:
                return SoftOathSettings.OathTimestepType.HOURS;
            default:
                return null;
        }
    }

    /**
     * Finds an OathTimestepType by ordinal, with the same contract as findOathHashAlgorithm: the
     * loop stops at the first match and returns null when no ordinal matches.
     */
    public static SoftOathSettings.OathTimestepType findOathTimestepType(final int ordinal) {
        SoftOathSettings.OathTimestepType oathTimestepType = null;
        final SoftOathSettings.OathTimestepType[] values = SoftOathSettings.OathTimestepType.values();
        for (int i = 0; i < values.length; ++i) {
            if (values[i].ordinal() == ordinal) {
                oathTimestepType = values[i];
                break;
            }
        }
        return oathTimestepType;
    }

    /**
     * Builds a DeviceFingerprintSource from the active types of the given source plus its custom
     * data. Each MobileFingerprintSource.Type is checked with isActive in declaration order, and
     * only SOFT and HARDWARE_KEY have a counterpart; any other type is skipped even when active.
     * For example, if only HARDWARE_KEY is active the array is {HARDWARE_KEY}, and if none are, an
     * empty array is still passed, so non-null input yields a non-null result.
     */
    public static DeviceFingerprintSource toDeviceFingerprintSource(final MobileFingerprintSource mobileFingerprintSource) {
        DeviceFingerprintSource deviceFingerprintSource = null;
        if (mobileFingerprintSource != null) {
            final ArrayList<DeviceFingerprintSource.Type> list = new ArrayList<>();
            for (final MobileFingerprintSource.Type type : MobileFingerprintSource.Type.values()) {
                if (!mobileFingerprintSource.isActive(type)) {
                    continue;
                }
                switch (type) {
                    case SOFT:
                        list.add(DeviceFingerprintSource.Type.SOFT);
                        break;
                    case HARDWARE_KEY:
                        list.add(DeviceFingerprintSource.Type.HARDWARE_KEY);
                        break;
                    default:
                        break;
                }
            }
            // The typed array is sized to the list, so toArray fills it in place instead of
            // allocating a new one.
            final DeviceFingerprintSource.Type[] array = new DeviceFingerprintSource.Type[list.size()];
            list.toArray(array);
            deviceFingerprintSource = new DeviceFingerprintSource(mobileFingerprintSource.getCustomData(), array);
        }
        return deviceFingerprintSource;
    }

    /**
     * Maps the four root policies to the OtpConfiguration.TokenRootPolicy constants of the same
     * name; null input leaves the result null, and any other constant falls to the empty default.
     */
    public static OtpConfiguration.TokenRootPolicy toTokenRootPolicy(final MobileProtector.RootPolicy rootPolicy) {
        OtpConfiguration.TokenRootPolicy tokenRootPolicy = null;
        if (rootPolicy != null) {
            switch (rootPolicy) {
                case FAIL:
                    tokenRootPolicy = OtpConfiguration.TokenRootPolicy.FAIL;
                    break;
                case IGNORE:
                    tokenRootPolicy = OtpConfiguration.TokenRootPolicy.IGNORE;
                    break;
                case REMOVE_ALL_TOKENS:
                    tokenRootPolicy = OtpConfiguration.TokenRootPolicy.REMOVE_ALL_TOKENS;
                    break;
                case REMOVE_TOKEN:
                    tokenRootPolicy = OtpConfiguration.TokenRootPolicy.REMOVE_TOKEN;
                    break;
                default:
                    break;
            }
        }
        return tokenRootPolicy;
    }

    /**
     * Translates only PROTOCOL_V3 and PROTOCOL_V5; any other ProvisioningProtocol constant gives
     * null, as null input does.
     */
    public static MobileProvisioningProtocol toProvisioningProtocol(final MobileProtector.ProvisioningProtocol provisioningProtocol) {
        MobileProvisioningProtocol mobileProvisioningProtocol = null;
        if (provisioningProtocol != null) {
            switch (provisioningProtocol) {
                case PROTOCOL_V3:
                    mobileProvisioningProtocol = MobileProvisioningProtocol.PROVISIONING_PROTOCOL_V3;
                    break;
                case PROTOCOL_V5:
                    mobileProvisioningProtocol = MobileProvisioningProtocol.PROVISIONING_PROTOCOL_V5;
                    break;
                default:
                    break;
            }
        }
        return mobileProvisioningProtocol;
    }

    /**
     * Converts the permits, timeout and certificates of a MobileTlsConfiguration and picks one of
     * three TlsConfiguration constructors. The permits pass through a HashSet, so duplicates
     * collapse and the array order follows the set, not the input. A null permit array gives an
     * empty one.
     */
    public static TlsConfiguration toTlsConfiguration(final MobileTlsConfiguration mobileTlsConfiguration) {
        TlsConfiguration tlsConfiguration = null;
        if (mobileTlsConfiguration != null) {
            final Set<TlsConfiguration.Permit> set = new HashSet<>();
            final MobileTlsConfiguration.Permit[] permits = mobileTlsConfiguration.getPermits();
            if (permits != null) {
                for (int i = 0; i < permits.length; ++i) {
                    switch (permits[i]) {
                        case HOSTNAME_MISMATCH:
                            set.add(TlsConfiguration.Permit.HOSTNAME_MISMATCH);
                            break;
                        case INSECURE_CONNECTIONS:
                            set.add(TlsConfiguration.Permit.INSECURE_CONNECTIONS);
                            break;
                        case SELF_SIGNED_CERTIFICATES:
                            set.add(TlsConfiguration.Permit.SELF_SIGNED_CERTIFICATES);
                            break;
                        default:
                            break;
                    }
                }
            }
            final TlsConfiguration.Permit[] array = new TlsConfiguration.Permit[set.size()];
            set.toArray(array);
            final int timeout = mobileTlsConfiguration.getTimeout();
            final X509Certificate[] certificates = mobileTlsConfiguration.getCertificates();
            // Constructor choice: timeout 30 with certificates uses the three-argument form, and
            // timeout 30 without certificates uses (timeout, permits). A timeout of 0 or less with
            // certificates uses (certificates, permits). A timeout of 0 with no certificates
            // builds nothing, so the method returns null even for non-null input.
            if (timeout > 0) {
                if (certificates == null) {
                    tlsConfiguration = new TlsConfiguration(timeout, array);
                } else {
                    tlsConfiguration = new TlsConfiguration(timeout, certificates, array);
                }
            } else if (certificates != null) {
                tlsConfiguration = new TlsConfiguration(mobileTlsConfiguration.getCertificates(), array);
            }
        }
        return tlsConfiguration;
    }

    /**
     * Finds an OcraPasswordHashAlgorithm by ordinal, with the same contract as
     * findOathHashAlgorithm: the first match wins and no match returns null.
     */
    public static SoftOathSettings.OcraPasswordHashAlgorithm findOcraPasswordHashAlgorithm(final int ordinal) {
        SoftOathSettings.OcraPasswordHashAlgorithm ocraPasswordHashAlgorithm = null;
        final SoftOathSettings.OcraPasswordHashAlgorithm[] values = SoftOathSettings.OcraPasswordHashAlgorithm.values();
        for (int i = 0; i < values.length; ++i) {
            if (values[i].ordinal() == ordinal) {
                ocraPasswordHashAlgorithm = values[i];
                break;
            }
        }
        return ocraPasswordHashAlgorithm;
    }

    /**
     * Finds an OcraChallengeQuestionFormat by ordinal; the comparison is written the other way
     * round, but it behaves like the other find methods.
     */
    public static SoftOathSettings.OcraChallengeQuestionFormat findOcraChallengeQuestionFormat(final int ordinal) {
        SoftOathSettings.OcraChallengeQuestionFormat ocraChallengeQuestionFormat = null;
        final SoftOathSettings.OcraChallengeQuestionFormat[] values = SoftOathSettings.OcraChallengeQuestionFormat.values();
        for (int i = 0; i < values.length; ++i) {
            if (ordinal == values[i].ordinal()) {
                ocraChallengeQuestionFormat = values[i];
                break;
            }
        }
        return ocraChallengeQuestionFormat;
    }

    /**
     * Reverses the permit conversion, turning TlsConfiguration permits into MobileTlsConfiguration
     * ones. Unlike the set-based path in toTlsConfiguration, this keeps order and duplicates and
     * skips null elements. A null array returns null while an empty array returns an empty array,
     * so callers can tell the two apart.
     */
    public static MobileTlsConfiguration.Permit[] toMobilePermits(final TlsConfiguration.Permit[] array) {
        ArrayList<MobileTlsConfiguration.Permit> list = null;
        if (array != null) {
            list = new ArrayList<>();
            for (int i = 0; i < array.length; ++i) {
                final TlsConfiguration.Permit permit = array[i];
                if (permit == null) {
                    continue;
                }
                switch (permit) {
                    case HOSTNAME_MISMATCH:
                        list.add(MobileTlsConfiguration.Permit.HOSTNAME_MISMATCH);
                        break;
                    case INSECURE_CONNECTIONS:
                        list.add(MobileTlsConfiguration.Permit.INSECURE_CONNECTIONS);
                        break;
                    case SELF_SIGNED_CERTIFICATES:
                        list.add(MobileTlsConfiguration.Permit.SELF_SIGNED_CERTIFICATES);
                        break;
                    default:
                        break;
                }
            }
        }
        MobileTlsConfiguration.Permit[] result = null;
        if (list != null) {
            result = new MobileTlsConfiguration.Permit[list.size()];
            list.toArray(result);
        }
        return result;
    }

    /**
     * Mirrors toMobilePermits in the other direction with the same rules: input order and
     * duplicates are kept, null entries are dropped, and a null array gives null. For example,
     * {SELF_SIGNED_CERTIFICATES, null, SELF_SIGNED_CERTIFICATES} becomes a two-element array of
     * SELF_SIGNED_CERTIFICATES.
     */
    public static TlsConfiguration.Permit[] toTlsPermits(final MobileTlsConfiguration.Permit[] array) {
        ArrayList<TlsConfiguration.Permit> list = null;
        if (array != null) {
            list = new ArrayList<>();
            for (int i = 0; i < array.length; ++i) {
                final MobileTlsConfiguration.Permit permit = array[i];
                if (permit == null) {
                    continue;
                }
                switch (permit) {
                    case HOSTNAME_MISMATCH:
                        list.add(TlsConfiguration.Permit.HOSTNAME_MISMATCH);
                        break;
                    case INSECURE_CONNECTIONS:
                        list.add(TlsConfiguration.Permit.INSECURE_CONNECTIONS);
                        break;
                    case SELF_SIGNED_CERTIFICATES:
                        list.add(TlsConfiguration.Permit.SELF_SIGNED_CERTIFICATES);
                        break;
                    default:
                        break;
                }
            }
        }
        TlsConfiguration.Permit[] result = null;
        if (list != null) {
            result = new TlsConfiguration.Permit[list.size()];
            list.toArray(result);
        }
        return result;
    }

    // Groups the 50xx error codes into a few generic result codes; anything else yields -101.
    public static int mapErrorCode(final int code) {
        int result = FastTrackException.INTERNAL_ERROR;
        // For example, 5010 maps to MESSENGER_INVALID_REQUEST_PARAMETER and 5017 to
        // MESSENGER_NETWORK_FAILURE. Codes 5005 to 5007 have no case here, so they keep the
        // initial value, although formatErrorMessage gives each of them its own message.
        switch (code) {
            case 5001:
            case 5010:
            case 5011:
            case 5012:
            case 5013:
            case 5014:
                result = FastTrackException.MESSENGER_INVALID_REQUEST_PARAMETER;
                break;
            case 5002:
            case 5003:
                result = FastTrackException.MESSENGER_INVALID_REGISTRATION_CODE;
                break;
            case 5004:
            case 5008:
            case 5009:
            case 5017:
                result = FastTrackException.MESSENGER_NETWORK_FAILURE;
                break;
            case 5015:
            case 5016:
                // 5015 and 5016 are the only codes returned as a literal instead of a
                // FastTrackException constant.
                result = -404;
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Picks a message for each code from 5001 to 5017 from one of the two private decoders and
     * interns it, so equal messages share one String instance. The detail argument is used only
     * for codes outside that range.
     */
    public static String formatErrorMessage(final int code, final String detail) {
        final String message;
        switch (code) {
            case 5001:
                message = decodeXorString("").intern();
                break;
            case 5002:
                message = decodeTableString("").intern();
                break;
            case 5003:
                message = decodeXorString("").intern();
                break;
            case 5004:
                message = decodeXorString("").intern();
                break;
            case 5005:
                message = decodeTableString("").intern();
                break;
            case 5006:
                message = decodeTableString("").intern();
                break;
            case 5007:
                message = decodeTableString("").intern();
                break;
            case 5008:
                message = decodeXorString("").intern();
                break;
            case 5009:
                message = decodeXorString("").intern();
                break;
            case 5010:
                message = decodeXorString("").intern();
                break;
            case 5011:
                message = decodeXorString("").intern();
                break;
            case 5012:
                message = decodeXorString("").intern();
                break;
            case 5013:
                message = decodeXorString("").intern();
                break;
            case 5014:
                message = decodeTableString("").intern();
                break;
            case 5015:
                message = decodeTableString("").intern();
                break;
            case 5016:
                message = decodeTableString("").intern();
                break;
            case 5017:
                message = decodeTableString("").intern();
                break;
            default:
                // For codes outside 5001 to 5017, the decoded text serves as a format pattern that
                // receives the code and the detail in that order; Locale.US keeps the formatting
                // independent of the device's default locale.
                message = String.format(Locale.US, decodeTableString("").intern(), code, detail);
                break;
        }
        return message;
    }

    /**
     * Copies each entry into a new HashMap, turning every value into a SecureString through the
     * factory while keys stay plain Strings. The input map is only read, and entries are visited
     * in the order of its entrySet.
     */
    public static Map<String, SecureString> toSecureStringMap(final SecureContainerFactory factory, final Map<String, String> map) {
        final Map<String, SecureString> secureStrings = new HashMap<>();
        final Iterator<Map.Entry<String, String>> iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            final Map.Entry<String, String> entry = iterator.next();
            secureStrings.put(entry.getKey(), factory.fromString(entry.getValue()));
        }
        return secureStrings;
    }

    /**
     * Builds an MspSignatureKey from the four components of a transaction signature key, passed as
     * Y, P, Q, G in that order; the argument order is the only link between the two types'
     * components, and null input gives null.
     */
    public static MspSignatureKey toMspSignatureKey(final TransactionSignatureKey transactionSignatureKey) {
        MspSignatureKey mspSignatureKey = null;
        if (transactionSignatureKey != null) {
            mspSignatureKey = new MspSignatureKey(transactionSignatureKey.getY(), transactionSignatureKey.getP(), transactionSignatureKey.getQ(), transactionSignatureKey.getG());
        }
        return mspSignatureKey;
    }

    // The first char is the per-string key; each following char is xored with its index times that key and xorKey.
    private static String decodeXorString(final String s) {
        // Empty input returns at once, since reading charArray[0] below would otherwise throw.
        if (s.isEmpty()) return "";
        final char[] charArray = s.toCharArray();
        final char key = charArray[0];
        // The output is one char shorter than the input because the leading key char is consumed.
        final char[] array = new char[charArray.length - 1];
        for (int i = 1; i < charArray.length; ++i) {
            // Worked trace: for input chars k, c1, c2 the output is c1 ^ k ^ xorKey followed by c2
            // ^ 2k ^ xorKey, each narrowed to 16 bits, so the same output char is encoded
            // differently at each position.
            array[i - 1] = (char) (charArray[i] ^ i * key ^ ProtectorTypeMapper.xorKey);
        }
        return new String(array);
    }

    // The first four decoded chars form the key block and are not part of the result.
    private static String decodeTableString(final String s) {
        final char[] charArray = s != null ? s.toCharArray() : null;
        // CipherUtil2.decode with tableKey yields the intermediate chars, and the loop below
        // removes a second layer in place.
        final char[] array = CipherUtil2.decode(ProtectorTypeMapper.tableKey, charArray);
        for (int i = 4; i < array.length; ++i) {
            // Each char from index 4 onward is xored with one of the four key-block chars, cycling
            // by i % 4, and with (i - 4) times tableKey; for example, index 6 uses array[2] and 2
            // * tableKey. The loop writes only indices 4 and up, so the key block it reads is
            // never changed while it runs.
            array[i] = (char) (array[i] ^ array[i % 4] ^ (i - 4) * ProtectorTypeMapper.tableKey);
        }
        // The decoded array must hold at least four chars; otherwise the count array.length - 4 is
        // negative and the String constructor throws.
        return new String(array, 4, array.length - 4);
    }
}
