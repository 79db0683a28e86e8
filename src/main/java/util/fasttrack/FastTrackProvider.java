package util.fasttrack;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.ViewConfiguration;

import com.welrotec.idp.mobile.core.ApplicationContextHolder;
import com.welrotec.idp.mobile.core.IdpCore;
import com.welrotec.idp.mobile.core.root.RootDetector;
import com.welrotec.idp.mobile.fasttrack.FastTrack;
import com.welrotec.idp.mobile.fasttrack.FastTrackException;
import com.welrotec.idp.mobile.fasttrack.messenger.MobileMessenger;
import com.welrotec.idp.mobile.fasttrack.messenger.TransactionSignatureKey;
import com.welrotec.idp.mobile.fasttrack.protector.MobileProtector;
import com.welrotec.idp.mobile.fasttrack.protector.cap.CapMobileProtector;
import com.welrotec.idp.mobile.fasttrack.protector.oath.OathMobileProtector;
import com.welrotec.idp.mobile.msp.MspConfiguration;
import com.welrotec.idp.mobile.msp.MspSignatureKey;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import util.otp.cap.CapProtectorFactory;
import util.message.OobMessenger;
import util.oath.OathProtectorFactory;

/**
 * {@link util.fasttrack.FastTrackProvider} extends {@link FastTrack}
 * and creates this library's protector and messenger instances.
 */
public class FastTrackProvider extends FastTrack {

    /**
     * Table read by decodeString; each entry is looked up by an offset index and then reduced by
     * lookupShift.
     */
    private final static char[] lookupTable = new char[]{};
    /**
     * The single shared provider. initialize sets it once, and nothing shown ever clears it.
     */
    private static FastTrackProvider instance;
    private final static int lookupShift = 0xb8;
    /**
     * Together with useByteBranch, this chooses which input decodeString reads: the byte path is
     * tried first, then the char path, and otherwise the int array.
     */
    private static boolean useFirstBranch = true;
    private static boolean useByteBranch = true;
    /**
     * Either the IdpCore this provider configured or the instance that already existed.
     */
    private final IdpCore idpCore;
    private final boolean production;
    private final String configData;
    private final String name;
    /**
     * Read only by the constructor, where these keys go into the MSP configuration.
     */
    private final List<byte[]> obfuscationKeys;
    private final List<TransactionSignatureKey> signatureKeys;

    /**
     * Creates the provider and configures IdpCore and MSP.
     *
     * @param name the endpoint name for the provider
     * @param signatureKeys List signature keys to verify request/response signature
     * @param obfuscationKeys List of obfuscation keys to obfuscate/de-obfuscate
     * @param production environment type true for PRODUCTION, false for
     *                   INTEGRATION
     * @param configData additional data needed to configure
     */
    private FastTrackProvider(String name,
                              List<byte[]> obfuscationKeys,
                              List<TransactionSignatureKey> signatureKeys,
                              boolean production,
                              String configData) {
        this.name = name;
        this.obfuscationKeys = obfuscationKeys;
        this.signatureKeys = signatureKeys;
        this.production = production;
        this.configData = configData;

        // A null configData passes null into IdpCore.configure rather than failing here.
        byte[] conf = this.configData != null ? ArgumentChecker.toBytes(this.configData) : null;
        // When IdpCore is already configured, this provider's production flag and conf bytes are
        // ignored and the existing core is reused.
        if (!IdpCore.isConfigured()) {
            // Initialize IdpCore
            idpCore = IdpCore.configure(this.production, conf);
        } else {
            idpCore = IdpCore.getInstance();
        }

        // Initialize MSP
        if (this.obfuscationKeys != null || this.signatureKeys != null) {
            MspConfiguration.Builder builder =
                    new MspConfiguration.Builder();
            if (this.obfuscationKeys != null) {
                builder.setObfuscationKeys(this.obfuscationKeys);
            }

            if (this.signatureKeys != null) {
                // Each TransactionSignatureKey maps one-for-one to an MspSignatureKey, in the same
                // order, through ProtectorTypeMapper.
                List<MspSignatureKey> converted = new ArrayList<>();
                for (TransactionSignatureKey signatureKey : this.signatureKeys) {
                    converted.add(ProtectorTypeMapper.toMspSignatureKey(signatureKey));
                }
                builder.setSignatureKeys(converted);
            }
            // Runs after IdpCore is obtained above, so the configuration reaches a core that
            // exists.
            IdpCore.updateConfigurations(builder.build());
        }
    }

    /**
     * Initializes FastTrack
     *
     * @param name the endpoint name for the provider
     * @param signatureKeys List signature keys to verify request/response signature
     * @param obfuscationKeys List of obfuscation keys to obfuscate/de-obfuscate
     * @param production environment type true for PRODUCTION, false for
     *                   INTEGRATION
     * @param configData additional data needed to configure
     * @throws RuntimeException if already initialized
     */
    public static void initialize(String name,
                                  List<byte[]> obfuscationKeys,
                                  List<TransactionSignatureKey> signatureKeys,
                                  boolean production,
                                  String configData) {
        // A second call always throws, so keys and environment can be set only once while the
        // static instance lives. The message text comes from decodeString.
        if (instance != null) {
            throw new RuntimeException(decodeString(null,
                    127 + (ViewConfiguration.getPressedStateDuration() >> 16), null, "").intern());
        }

        // Assigned only after the constructor returns. If configuration throws, instance stays
        // null and initialize can be called again.
        instance = new FastTrackProvider(name, obfuscationKeys, signatureKeys,
                production, configData);

        // The check runs after the instance is stored. Its outcome does not reach the caller, and
        // isInitialized still returns true afterwards.
        try {
            ArgumentChecker.checkInitialized();
        } catch (FastTrackException e) {
            // a failed check does not undo the initialization
        }
    }

    /**
     * Returns the instance of FastTrack
     *
     * @return instance of FastTrack
     * @throws IllegalStateException if called before initialized
     */
    public static FastTrackProvider getProvider() {
        // Fails fast with IllegalStateException instead of returning null before initialize.
        if (instance == null) {
            throw new IllegalStateException(decodeString(null,
                    127 - (ViewConfiguration.getScrollDefaultDelay() >> 16), null, "").intern());
        }
        return instance;
    }

    /**
     * Returns flag indicating whether SDK has been initialized.
     *
     * @return true if SDK has been initialized, otherwise false
     */
    public static boolean isInitialized() {
        // Has no side effects, so callers can use it to avoid the exception from getProvider.
        return instance != null;
    }

    @Override
    public boolean isRooted() {
        // True only for ROOTED; every other status the detector reports gives false.
        return idpCore.getRootDetector().getRootStatus() == RootDetector.RootStatus.ROOTED;
    }

    public Context getContext() {
        // The context is not stored here; each call reads it from ApplicationContextHolder.
        return ApplicationContextHolder.getContext();
    }

    public String getName() {
        return name;
    }

    @Override
    public CapMobileProtector getCapMobileProtectorInstance() {
        return CapProtectorFactory.getInstance();
    }

    @Override
    public CapMobileProtector.Builder getCapMobileProtectorBuilder(@NonNull URL url,
                                                                   @Nullable String otpLabel,
                                                                   @NonNull MobileProtector.ProvisioningProtocol protocol,
                                                                   @NonNull String userId,
                                                                   @NonNull byte[] activationData,
                                                                   @NonNull byte[] derivationKey) {
        // Every argument but otpLabel must be present. A missing one fails here, before any
        // builder is made.
        ArgumentChecker.checkNotNull(url, protocol, userId, activationData, derivationKey);
        // Only PROTOCOL_V5 requires a label, which checkString validates. Other protocols accept a
        // null otpLabel.
        if (protocol == MobileProtector.ProvisioningProtocol.PROTOCOL_V5) {
            ArgumentChecker.checkString(otpLabel);
        }
        // The arguments reach the builder unchanged; no copy or conversion happens here.
        return new CapProtectorFactory.CapProtectorBuilder(url, otpLabel, protocol,
                userId, activationData, derivationKey);
    }

    @Override
    public OathMobileProtector getOathMobileProtectorInstance() {
        return OathProtectorFactory.getInstance();
    }

    @Override
    public OathMobileProtector.Builder getOathMobileProtectorBuilder(@NonNull URL url,
                                                                     @Nullable String otpLabel,
                                                                     @NonNull MobileProtector.ProvisioningProtocol protocol,
                                                                     @NonNull String userId,
                                                                     @NonNull byte[] activationData,
                                                                     @NonNull byte[] derivationKey) {
        // The same rules as the CAP builder: five required arguments, and a label checked only for
        // PROTOCOL_V5.
        ArgumentChecker.checkNotNull(url, protocol, userId, activationData, derivationKey);
        if (protocol == MobileProtector.ProvisioningProtocol.PROTOCOL_V5) {
            ArgumentChecker.checkString(otpLabel);
        }
        return new OathProtectorFactory.OathProtectorBuilder(url,
                otpLabel, protocol, userId, activationData, derivationKey);
    }

    public IdpCore getIdpCore() {
        return idpCore;
    }

    @Override
    public MobileMessenger getMobileMessengerInstance() {
        // Returns OobMessenger's shared instance rather than one owned by this provider.
        return OobMessenger.getInstance();
    }

    @Override
    public MobileMessenger.Builder getMobileMessengerBuilder(@NonNull URL url,
                                                             @NonNull String userId,
                                                             @NonNull String deviceName,
                                                             @NonNull byte[] activationData,
                                                             @NonNull byte[] derivationKey) {
        // Messengers take no protocol or label, so all five arguments are required with no
        // conditional check.
        ArgumentChecker.checkNotNull(url, userId, deviceName, activationData, derivationKey);
        return new OobMessenger.Builder(url, userId, deviceName,
                activationData, derivationKey);
    }

    // Decodes an obfuscated string through the lookup table.
    private static String decodeString(String charData, int key, int[] codeData, String byteData) {
        // Returns at once for an empty byteData, before any charset lookup or table access.
        if ("".equals(byteData)) return "";
        try {
            // getBytes with a charset name throws UnsupportedEncodingException when the runtime
            // does not know the name; the catch below handles it.
            byte[] bytes = byteData != null ? byteData.getBytes("") : null;
            char[] chars = charData != null ? charData.toCharArray() : null;
            char[] table = lookupTable;
            int shift = lookupShift;
            // Reads the bytes from last to first, so the output is reversed. For length 3,
            // result[0] comes from bytes[2] and result[2] from bytes[0]. Each table index is the
            // byte plus key.
            if (useByteBranch) {
                int length = bytes.length;
                char[] result = new char[length];
                for (int index = 0; index < length; index++) {
                    result[index] = (char) (table[bytes[(length - 1) - index] + key] - shift);
                }
                return new String(result);
            }
            // Same reversed walk over chars, but the key is subtracted from each char to form the
            // index.
            if (useFirstBranch) {
                int length = chars.length;
                char[] result = new char[length];
                for (int index = 0; index < length; index++) {
                    result[index] = (char) (table[chars[(length - 1) - index] - key] - shift);
                }
                return new String(result);
            }
            // Fallback when neither flag is set: the same reversed walk and subtraction over the
            // int array.
            int length = codeData.length;
            char[] result = new char[length];
            for (int index = 0; index < length; index++) {
                result[index] = (char) (table[codeData[(length - 1) - index] - key] - shift);
            }
            return new String(result);
        } catch (UnsupportedEncodingException e) {
            // The exception is thrown unchanged; "throw" before the call only gives the compiler a
            // terminating path.
            throw rethrow(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original checked exception propagates without
        // being wrapped or declared.
        throw (T) thrown;
    }
}
