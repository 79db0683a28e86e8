/*
 * Adapts a software CAP token to the CapTokenDevice interface and produces one-time passwords in
 * mode 1, mode 2, mode 2 with TDS values, and mode 3. Each constructor builds the underlying CAP
 * device once, either from settings loaded by the token's name or from a copy of supplied
 * CapSettings. Each PIN overload validates its strings, wraps a new PIN auth input in an
 * AuthInputWrapper, calls the matching auth-input overload and wipes the wrapper in a finally
 * block. The auth-input overloads convert any text arguments to SecureString, call the CAP device
 * and wrap IdpException as an OTP generation failure. They wipe the returned SecureString after
 * reading it into a String. Two static counters are read and rewritten along the way, and they
 * choose between branches.
 */
package util.otp.cap;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.welrotec.idp.mobile.authentication.mode.pin.PinAuthInput;
import com.welrotec.idp.mobile.core.IdpException;
import com.welrotec.idp.mobile.core.util.SecureString;
import com.welrotec.idp.mobile.fasttrack.FastTrackException;
import com.welrotec.idp.mobile.fasttrack.protector.MobileProtector;
import com.welrotec.idp.mobile.fasttrack.protector.ProtectorAuthInput;
import com.welrotec.idp.mobile.fasttrack.protector.cap.CapSettings;
import com.welrotec.idp.mobile.fasttrack.protector.cap.CapTokenDevice;
import com.welrotec.idp.mobile.otp.Token;
import com.welrotec.idp.mobile.otp.cap.CapDevice;
import com.welrotec.idp.mobile.otp.cap.CapFactory;
import com.welrotec.idp.mobile.otp.cap.CapService;
import com.welrotec.idp.mobile.otp.cap.soft.SoftCapSettings;
import com.welrotec.idp.mobile.otp.cap.soft.SoftCapToken;

import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

import util.fasttrack.ArgumentChecker;
import util.auth.biometric.AbstractTokenDevice;
import util.auth.biometric.AuthInputWrapper;

/**
 * Holds one CAP device per instance. The fields used below that are not declared here (deviceId,
 * authServices, protectorStore, pinService, containerFactory) are inherited.
 */
public class SoftCapDevice extends AbstractTokenDevice implements CapTokenDevice {

    /**
     * Assigned once in either constructor and used by every OTP and requirement method. Because it
     * is final, different settings need a new SoftCapDevice.
     */
    private final CapDevice capDevice;
    // Control-flow state values updated throughout the methods below
    private static int branchState = 0;
    /**
     * Both counters are static, so every instance reads and writes the same pair. Each update
     * stores a result modulo 128, so a stored value lies between -127 and 127.
     */
    private static int branchToggle = 1;

    /**
     * Reopens a device for a token whose CAP settings were stored earlier under its name. The
     * token must be a SoftCapToken: any other Token type fails the cast with a ClassCastException,
     * which is not wrapped, because only IdpException is caught.
     */
    public SoftCapDevice(Token token) throws FastTrackException {
        super(token, CapProtectorFactory.create());

        // deviceId has to be set before loadSettings, since the stored settings are looked up by
        // this id.
        deviceId = token.getName();

        // The CapService is created from the context held by the inherited authServices, and its
        // factory builds both the settings object and the device.
        CapService capService = CapService.create(authServices.getContext());
        CapFactory capFactory = capService.getFactory();

        try {
            SoftCapSettings capSettings = protectorStore.loadSettings(deviceId);

            capDevice = capFactory.createSoftCapDevice((SoftCapToken) token, capSettings);
        } catch (IdpException e) {
            // An IdpException from loading settings or creating the device surfaces as
            // INTERNAL_ERROR, with the original kept as the cause.
            throw new FastTrackException(FastTrackException.INTERNAL_ERROR, e);
        }
    }

    /**
     * Builds a device from caller-supplied CapSettings instead of stored ones. A fresh
     * SoftCapSettings is filled by copying only six values: cdol, cid, iad, iaf, ipb and
     * macPadding. Failures are wrapped as in the other constructor.
     */
    public SoftCapDevice(Token token, CapSettings settings) throws FastTrackException {
        super(token, CapProtectorFactory.create());

        deviceId = token.getName();

        CapService capService = CapService.create(authServices.getContext());
        CapFactory capFactory = capService.getFactory();

        try {
            SoftCapSettings capSettings = capFactory.createSoftCapSettings();
            capSettings.setCdol(settings.getCdol());
            capSettings.setCid(settings.getCid());
            capSettings.setIad(settings.getIad());
            capSettings.setIaf(settings.getIaf());
            capSettings.setIpb(settings.getIpb());
            capSettings.setMacPadding(settings.getMacPadding());

            capDevice = capFactory.createSoftCapDevice((SoftCapToken) token, capSettings);
        } catch (IdpException e) {
            throw new FastTrackException(FastTrackException.INTERNAL_ERROR, e);
        }
    }


    /**
     * Returns CAP on every path. Before that it sets branchToggle to (branchState + 65) % 128,
     * because (a | b) << 1 minus (a ^ b) equals a + b. With branchState 0, i4 is 130, i5 is 65,
     * and i6 is 130 - 65 = 65.
     */
    @Override
    public MobileProtector.OtpType getType() {
        int m = 2 % 2;
        int i1 = branchState;
        int i2 = -65;
        int i3 = -i2;
        int i4 = (i1 ^ i3 | i1 & i3) << 1;
        int i5 = i1 ^ -i2;
        int i6 = (i4 ^ -i5) + ((i4 & -i5) << 1);
        branchToggle = i6 % 128;
        if ((i6 % 2 == 0)) {
        }
        MobileProtector.OtpType otpType = MobileProtector.OtpType.CAP;
        int i7 = branchToggle;
        int i8 = -77;
        int i9 = -i8;
        int i10 = -i8;
        // The same identity gives i11 = branchToggle + 77. From branchToggle 65, branchState
        // becomes 142 % 128 = 14.
        int i11 = ((i7 ^ i9 | i7 & i9) << 1) - (i7 & ~i10 | i10 & ~i7);
        branchState = i11 % 128;
        if ((i11 % 2 != 0)) {
        }
        return otpType;
    }

    /**
     * The challenge must be a non-empty string, while the amount may be null even where
     * isMode1AmountRequired says that the device needs one.
     */
    @Override
    public String getOtpMode1(@NonNull String pin, @NonNull String challenge, @Nullable String amount, @Nullable Currency currency) throws FastTrackException {
        int length = 2 % 2;
        // Only pin and challenge are checked here, and currency is passed on without a check.
        ArgumentChecker.checkString(pin);
        ArgumentChecker.checkString(challenge);

        // The PIN becomes a PinAuthInput from the inherited pinService and is wrapped so the
        // auth-input overload can unwrap it. Wiping in finally clears that input whether the OTP
        // call returns or throws.
        PinAuthInput authInput = pinService.createAuthInput(pin);
        AuthInputWrapper input = new AuthInputWrapper(authInput);

        String otp;
        try {
            otp = getOtpMode1(input, challenge, amount, currency);
        } finally {
            input.wipe();
        }
        int i = branchState;
        // Here ~(i & 7) & (i | 7) is i ^ 7, so i2 is branchState + 7. For example, branchState 3
        // gives a branchToggle of 10.
        int i2 = ((i ^ 7 | i & 7) << 1) - (~(i & 7) & (i | 7));
        branchToggle = i2 % 128;
        if ((i2 % 2 == 0)) {
        }
        return otp;
    }

    @Override
    public String getOtpMode1(@NonNull ProtectorAuthInput authInput, @NonNull String challenge, @Nullable String amount, @Nullable Currency currency) throws FastTrackException {
        int m = 2 % 2;
        int i = branchState;
        // i2 works out to 112, because 0x6f & ~-1 is 0 and ~0 & ~111 is ~111 = -112. i3 is then
        // branchState + 112 - 1, so branchState 0 gives 111. That value is odd and takes the first
        // branch.
        int i2 = -(0x6f & ~-1 | ~0 & ~111);
        int i3 = ((i | i2) << 1) - (i ^ i2) - 1;
        branchToggle = i3 % 128;
        SecureString otpStr;
        SecureString amountStr;
        SecureString challengeStr;
        // The labelled block validates the arguments and converts the challenge through the
        // inherited containerFactory. break prepare leaves it early when amount is null, which
        // skips both the amount conversion and the counter updates after it.
        prepare: {
            if (i3 % 2 != 0) {
                ArgumentChecker.checkNotNull(authInput);
                ArgumentChecker.checkString(challenge);
                otpStr = null;
                amountStr = null;
                challengeStr = containerFactory.fromString(challenge);
                if (amount == null) {
                    break prepare;
                }
            } else {
                Object[] args = new Object[0];
                args[1] = authInput;
                ArgumentChecker.checkNotNull(args);
                ArgumentChecker.checkString(challenge);
                otpStr = null;
                amountStr = null;
                challengeStr = containerFactory.fromString(challenge);
                if (amount == null) {
                    break prepare;
                }
            }
            int i4 = branchState;
            int i5 = -37;
            int i6 = -i5;
            int i7 = i4 ^ ~i6;
            // (i4 & 37) + (i4 | 37) is i4 + 37, so branchToggle becomes (branchState + 37) % 128.
            int i8 = (i4 & i6) + (i4 | -i5);
            branchToggle = i8 % 128;
            if (i8 % 2 != 0) {
                amountStr = containerFactory.fromString(amount);
            } else {
                amountStr = containerFactory.fromString(amount);
                int length = 49 / 0;
            }
            int i9 = branchToggle;
            int i10 = 0x7d & ~-1 | ~0 & ~125;
            // i10 is ~125 = -126, so i11 is branchToggle + 126, and adding -1 gives i13 =
            // branchToggle + 125.
            int i11 = (i9 & -i10) + (i9 | -i10);
            int i12 = -1;
            int i13 = (i11 ^ i12) + ((i11 & i12) << 1);
            branchState = i13 % 128;
            if (i13 % 2 != 0) {
                int i14 = 2 % 4;
            } else {
                int i14 = 2 % 2;
            }
        }
        // The initialization check comes after the argument checks and the SecureString
        // conversions, so those run first on every call.
        ArgumentChecker.checkInitialized();
        String otp;
        boolean hasOtp;
        try {
            try {
                // The auth input must be an AuthInputWrapper, because only its unwrapped form is
                // passed to the CAP device. Any other ProtectorAuthInput ends in a
                // ClassCastException. amountStr stays null when no amount was given, and
                // currency is passed on unchanged.
                otpStr = this.capDevice.getOtpMode1(((AuthInputWrapper) authInput).getAuthInput(), challengeStr, amountStr, currency);
                // Only this String leaves the method, and the SecureString it came from is wiped
                // further down.
                otp = otpStr.toString();
                hasOtp = otpStr != null;
            } catch (IdpException e) {
                // Wrapping happens inside the outer try, so the catch below still sees the wrapped
                // exception and can wipe otpStr first.
                throw new FastTrackException(FastTrackException.OTP_GENERATION_FAILURE, e);
            }
        } catch (Throwable th) {
            // On any failure, including the -201 wrap above, a SecureString that was already
            // produced is wiped before the exception is rethrown.
            if (otpStr != null) {
                otpStr.wipe();
                int i5 = branchToggle;
                int i6 = -99;
                int i7 = -i6;
                int i8 = ~(i5 & i7) & (i5 | i7);
                int i9 = -i6;
                int i10 = i5 ^ ~i9;
                int i11 = (i5 & i9) << 1;
                int i12 = (i8 & i11) + (i8 | i11);
                branchState = i12 % 128;
                if ((i12 % 2 != 0)) {
                }
                int i13 = 2 % 2;
            }
            throw th;
        }
        // On success, otpStr is wiped after its text has been copied into otp. The caller receives
        // only the String.
        if (hasOtp) {
            // ~-1 is 0 and ~99 is -100, so i5 is branchToggle + 100, and i7 is one less:
            // branchToggle + 99.
            int i5 = branchToggle - (0x63 & ~-1 | ~0 & ~99);
            int i6 = -1;
            int i7 = (i5 ^ i6) + ((i5 & i6) << 1);
            branchState = i7 % 128;
            if (i7 % 2 == 0) {
                otpStr.wipe();
            } else {
                otpStr.wipe();
                int length = 92 / 0;
            }
            int i8 = branchState;
            int i9 = -115;
            int i10 = (i8 ^ -i9) + ((i8 & -i9) << 1);
            branchToggle = i10 % 128;
            if ((i10 % 2 == 0)) {
            }
            int i11 = 2 % 2;
        }
        int i5 = branchToggle;
        int i6 = -39;
        // (i5 & 39) + (i5 | 39) is i5 + 39. For example, branchToggle 1 gives 40, which is even,
        // and returns at once.
        int i7 = (i5 & -i6) + (i5 | -i6);
        branchState = i7 % 128;
        if (i7 % 2 == 0) {
            return otp;
        }
        int length = 16 / 0;
        return otp;
    }

    @Override
    public String getOtpMode2(@NonNull String pin) throws FastTrackException {
        int m = 2 % 2;
        // Only the PIN is checked. The same wrap, delegate and wipe-in-finally sequence as in mode
        // 1 guards the PIN auth input.
        ArgumentChecker.checkString(pin);

        PinAuthInput authInput = pinService.createAuthInput(pin);
        AuthInputWrapper input = new AuthInputWrapper(authInput);

        String otp;
        try {
            otp = getOtpMode2(input);
        } finally {
            input.wipe();
        }
        int i = branchState;
        // branchToggle becomes (branchState + 11) % 128, since (a & b) + (a | b) equals a + b. For
        // example, 3 gives 14.
        int i2 = (i & 0xb) + (i | 0xb);
        branchToggle = i2 % 128;
        if (i2 % 2 == 0) {
            int length = ((Object[]) null).length;
        }
        return otp;
    }

    /**
     * Mode 2 takes no challenge, so after the null and initialization checks it goes straight to
     * the CAP device with the unwrapped auth input. A ProtectorAuthInput that is not an
     * AuthInputWrapper ends in a ClassCastException, and an IdpException becomes
     * OTP_GENERATION_FAILURE.
     */
    @Override
    public String getOtpMode2(@NonNull ProtectorAuthInput authInput) throws FastTrackException {
        int length = 2 % 2;
        int i = branchState;
        int i2 = -115;
        int i3 = i & -i2;
        int i4 = -i2;
        int i5 = -(i ^ i4 | i & i4);
        int i6 = ((i3 | -i5) << 1) - (i3 ^ -i5);
        branchToggle = i6 % 128;
        if ((i6 % 2 == 0)) {
        }
        ArgumentChecker.checkNotNull(authInput);

        ArgumentChecker.checkInitialized();
        // otpStr starts as null, so the catch block wipes only a value the device actually
        // returned.
        SecureString otpStr = null;
        String otp;
        boolean hasOtp;
        try {
            try {
                otpStr = this.capDevice.getOtpMode2(((AuthInputWrapper) authInput).getAuthInput());
                otp = otpStr.toString();
                hasOtp = otpStr != null;
            } catch (IdpException e) {
                throw new FastTrackException(FastTrackException.OTP_GENERATION_FAILURE, e);
            }
        } catch (Throwable th) {
            if (otpStr != null) {
                otpStr.wipe();
                int i8 = branchState;
                // The left term is twice (i8 | 29), so i9 is branchState + 29.
                int i9 = ((i8 ^ 0x1d | i8 & 0x1d) << 1) - (i8 ^ 0x1d);
                branchToggle = i9 % 128;
                if (i9 % 2 == 0) {
                    int i10 = 4 >>> 4;
                } else {
                    int i10 = 2 % 2;
                }
            }
            throw th;
        }
        if (hasOtp) {
            int i8 = branchToggle;
            int i9 = -125;
            int i10 = -i9;
            int i11 = i8 ^ ~i10;
            int i12 = i8 & i10;
            int i13 = i8 | -i9;
            int i14 = (i12 ^ i13) + ((i12 & i13) << 1);
            branchState = i14 % 128;
            if ((i14 % 2 != 0)) {
            }
            otpStr.wipe();
            int i15 = branchToggle;
            int i16 = -3;
            int i17 = (i15 ^ -i16) + ((i15 & -i16) << 1);
            branchState = i17 % 128;
            if ((i17 % 2 != 0)) {
            }
            int i18 = 2 % 2;
        }
        int i8 = branchToggle;
        int i9 = -(-125);
        int i10 = -(~(i9 & ~0) & (i9 | 0xffffffff));
        int i11 = (i8 ^ i10) + ((i8 & i10) << 1);
        int i12 = ((i11 | -1) << 1) - (i11 ^ -1);
        branchState = i12 % 128;
        if (i12 % 2 != 0) {
            ((SoftCapDevice) null).superHashCode();
        }
        return otp;
    }

    @Override
    public String getOtpMode2Tds(@NonNull String pin, @NonNull List<String> tdsValues) throws FastTrackException {
        int length = 2 % 2;
        ArgumentChecker.checkString(pin);
        ArgumentChecker.checkNotNull(tdsValues);

        PinAuthInput authInput = pinService.createAuthInput(pin);
        AuthInputWrapper input = new AuthInputWrapper(authInput);

        String otp;
        try {
            otp = getOtpMode2Tds(input, tdsValues);
        } finally {
            input.wipe();
        }
        int i = branchState;
        int i2 = -51;
        int i3 = -i2;
        int i4 = -i2;
        int i5 = ((i ^ i3 | i & i3) << 1) - ~-(i & ~i4 | i4 & ~i) - 1;
        branchToggle = i5 % 128;
        if ((i5 % 2 == 0)) {
            ((SoftCapDevice) null).superHashCode();
        }
        return otp;
    }

    /**
     * This overload checks only authInput and reads tdsValues without a null check, so callers
     * must pass a non-null list, as the PIN overload ensures. The strings are converted to
     * SecureStrings in list order and passed with the unwrapped auth input to the CAP device.
     */
    @Override
    public String getOtpMode2Tds(@NonNull ProtectorAuthInput authInput, @NonNull List<String> tdsValues) throws FastTrackException {
        int m = 2 % 2;
        ArgumentChecker.checkNotNull(authInput);

        // If tdsValues is empty or holds only nulls, this list stays empty and is still passed to
        // the device.
        List<SecureString> tdsStrValues = new ArrayList<>();
        int index = 0;
        // branchToggle becomes (branchState + 101) % 128. For example, branchState 30 gives 131 %
        // 128 = 3.
        int i2 = branchState + 101;
        branchToggle = i2 % 128;
        if ((i2 % 2 == 0)) {
        }
        int i3 = 2 % 2;
        while (index < tdsValues.size()) {
            int i4 = branchToggle;
            int i5 = -31;
            int i6 = -i5;
            int i7 = (i4 ^ i6 | i4 & i6) << 1;
            int i8 = -i5;
            int i9 = i4 & ~i8 | i8 & ~i4;
            int i10 = (i7 ^ -i9) + ((i7 & -i9) << 1);
            branchState = i10 % 128;
            boolean present;
            if (i10 % 2 != 0) {
                Object value = tdsValues.get(index);
                ((SoftCapDevice) null).superHashCode();
                present = value != null;
            } else {
                present = tdsValues.get(index) != null;
            }
            // Null entries are skipped
            if (present) {
                // Each kept entry is read from the list again and converted. For ["12", null,
                // "34"] the result holds two SecureStrings, for "12" and "34", so later entries
                // move up one position for each dropped null.
                tdsStrValues.add(containerFactory.fromString(tdsValues.get(index)));
                int i11 = branchState;
                int i12 = -73;
                int i13 = -i12;
                int i14 = i11 ^ ~i13;
                int i15 = (i11 ^ -i12) - ~-(-((i11 & i13) << 1)) - 1;
                branchToggle = i15 % 128;
                if (i15 % 2 != 0) {
                    int i16 = 2 % 2;
                } else {
                    int i16 = 3 >>> 3;
                }
            }
            // These three lines add one to index. i11 is -(~1) = 2, and i12 is index + 2, because
            // (a & b) + (a | b) equals a + b. Adding -1 the same way gives index + 1: from index
            // 0, i12 is 2 and index becomes 1.
            int i11 = -(~(1 & ~0) & (1 | 0xffffffff));
            int i12 = (index & i11) + (index | i11);
            int i13 = -1;
            index = (i12 & i13) + (i12 | i13);
            int i14 = branchState;
            int i15 = (i14 ^ 0x19) + ((i14 & 0x19) << 1);
            branchToggle = i15 % 128;
            if ((i15 % 2 == 0)) {
            }
            int i16 = 2 % 2;
        }
        // Unlike mode 3, the conversions above run before the initialization check.
        ArgumentChecker.checkInitialized();
        SecureString otpStr = null;
        String otp;
        boolean hasOtp;
        try {
            try {
                // The device receives the converted list, so its order and size follow the
                // non-null entries of tdsValues.
                otpStr = this.capDevice.getOtpMode2Tds(((AuthInputWrapper) authInput).getAuthInput(), tdsStrValues);
                otp = otpStr.toString();
                hasOtp = otpStr != null;
            } catch (IdpException e) {
                throw new FastTrackException(FastTrackException.OTP_GENERATION_FAILURE, e);
            }
        } catch (Throwable th) {
            if (otpStr != null) {
                otpStr.wipe();
                int i5 = branchToggle;
                int i6 = -51;
                int i7 = (i5 & -i6) + (i5 | -i6);
                branchState = i7 % 128;
                if (i7 % 2 != 0) {
                    int i8 = 4 % 5;
                } else {
                    int i8 = 2 % 2;
                }
            }
            throw th;
        }
        if (hasOtp) {
            int i5 = branchToggle;
            int i6 = (i5 | 0xd) << 1;
            int i7 = ~(i5 & 0xd) & (i5 | 0xd);
            int i8 = ((i6 | -i7) << 1) - (i6 ^ -i7);
            branchState = i8 % 128;
            if (i8 % 2 != 0) {
                otpStr.wipe();
                int length = ((Object[]) null).length;
            } else {
                otpStr.wipe();
            }
            int i9 = branchState - ~-(-61) - 1;
            branchToggle = i9 % 128;
            if (i9 % 2 == 0) {
                int i10 = -3;
                int i11 = -i10;
                int i12 = (2 & -i10) + (2 ^ i11 | 2 & i11);
            } else {
                int i10 = 2 % 2;
            }
        }
        // - ~107 - 1 adds 107, so branchToggle becomes (branchState + 107) % 128.
        int i5 = branchState - ~107 - 1;
        branchToggle = i5 % 128;
        if (i5 % 2 == 0) {
            int i6 = 53 / 0;
        }
        return otp;
    }

    @Override
    public String getOtpMode3(@NonNull String pin, @NonNull String challenge) throws FastTrackException {
        int m = 2 % 2;
        ArgumentChecker.checkString(pin);
        ArgumentChecker.checkString(challenge);

        PinAuthInput authInput = pinService.createAuthInput(pin);
        AuthInputWrapper input = new AuthInputWrapper(authInput);

        String otp;
        try {
            otp = getOtpMode3(input, challenge);
        } finally {
            input.wipe();
        }
        int i = branchState;
        int i2 = -41;
        // (i & 41) + (i | 41) gives branchState + 41. For example, 0 gives 41.
        int i3 = (i & -i2) + (i | -i2);
        branchToggle = i3 % 128;
        if ((i3 % 2 == 0)) {
        }
        return otp;
    }

    @Override
    public String getOtpMode3(@NonNull ProtectorAuthInput authInput, @NonNull String challenge) throws FastTrackException {
        int m = 2 % 2;
        int i = branchState;
        int i2 = -109;
        int i3 = -i2;
        int i4 = i ^ ~i3;
        int i5 = -i2;
        // ~-(-(x)) is -x - 1 with x = i | 109, so i6 is (i & 109) + (i | 109) = branchState + 109.
        int i6 = (i & i3) - ~-(-(i ^ i5 | i & i5)) - 1;
        branchToggle = i6 % 128;
        if ((i6 % 2 == 0)) {
        }
        ArgumentChecker.checkNotNull(authInput);
        // The challenge must pass checkString in both overloads before conversion.
        ArgumentChecker.checkString(challenge);

        ArgumentChecker.checkInitialized();
        SecureString otpStr = null;
        // The challenge is converted after the initialization check and outside the try, so a
        // failure here is neither wrapped as an OTP failure nor reaches the wipe in the catch.
        SecureString challengeStr = containerFactory.fromString(challenge);
        String otp;
        boolean hasOtp;
        try {
            try {
                otpStr = this.capDevice.getOtpMode3(((AuthInputWrapper) authInput).getAuthInput(), challengeStr);
                otp = otpStr.toString();
                hasOtp = otpStr != null;
            } catch (IdpException e) {
                throw new FastTrackException(FastTrackException.OTP_GENERATION_FAILURE, e);
            }
        } catch (Throwable th) {
            if (otpStr != null) {
                otpStr.wipe();
                int i8 = branchState;
                int i9 = -71;
                int i10 = -i9;
                int i11 = i8 ^ ~i10;
                int i12 = -i9;
                int i13 = (i8 & i10) + (i8 ^ i12 | i8 & i12);
                branchToggle = i13 % 128;
                if (i13 % 2 == 0) {
                    int i14 = 4 << 2;
                } else {
                    int i14 = 2 % 2;
                }
            }
            throw th;
        }
        if (hasOtp) {
            int i8 = branchState;
            int i9 = -99;
            // Twice (i8 | 99) minus (i8 ^ 99) is i8 + 99, the new branchToggle before the modulo.
            int i10 = ((i8 | -i9) << 1) - (i8 ^ -i9);
            branchToggle = i10 % 128;
            if ((i10 % 2 == 0)) {
            }
            otpStr.wipe();
            int i11 = branchToggle;
            int i12 = -31;
            int i13 = (i11 ^ -i12) + ((i11 & -i12) << 1);
            branchState = i13 % 128;
            if (i13 % 2 == 0) {
                int i14 = 2 % 2;
            } else {
                int i14 = -5;
                int i15 = (5 ^ i14 | 5 & i14) << 1;
                int i16 = 5 & ~i14 | i14 & ~5;
                int i17 = ((i15 | -i16) << 1) - (i15 ^ -i16);
            }
        }
        int i8 = branchState;
        int i9 = -97;
        int i10 = -i9;
        int i11 = i8 & ~i10 | i10 & ~i8;
        int i12 = -((i8 & -i9) << 1);
        int i13 = (i11 & -i12) + (i11 | -i12);
        branchToggle = i13 % 128;
        if (i13 % 2 == 0) {
            ((SoftCapDevice) null).superHashCode();
        }
        return otp;
    }

    /**
     * Delegates to the CAP device on every call, and the answer is not cached here. i3 is
     * branchState + 85, so branchState 0 gives 85, which is odd and takes the first branch.
     */
    @Override
    public boolean isMode1AmountRequired() {
        int m = 2 % 2;
        int i = branchState;
        int i2 = i ^ ~85;
        int i3 = (i & 0x55) + (i ^ 0x55 | i & 0x55);
        branchToggle = i3 % 128;
        boolean required;
        if ((i3 % 2 != 0)) {
            required = capDevice.isMode1AmountRequired();
        } else {
            required = capDevice.isMode1AmountRequired();
            int length = ((Object[]) null).length;
        }
        return required;
    }

    /**
     * Delegates to the CAP device in both branches.
     */
    @Override
    public boolean isMode1CurrencyRequired() {
        int m = 2 % 2;
        int i = branchToggle;
        int i2 = -(-9);
        int i3 = i2 & ~-1 | ~0 & ~i2;
        // Unlike the other methods, this one starts from branchToggle. i3 is ~9 = -10, so the
        // first two terms sum to branchToggle + 10, and the final -1 leaves branchToggle + 9.
        int i4 = (i & -i3) + (i | -i3) - 1;
        branchState = i4 % 128;
        boolean required;
        if (i4 % 2 == 0) {
            required = capDevice.isMode1CurrencyRequired();
        } else {
            required = capDevice.isMode1CurrencyRequired();
            ((SoftCapDevice) null).superHashCode();
        }
        int i5 = branchState;
        int i6 = i5 ^ ~119;
        int i7 = i5 & 0x77;
        int i8 = i5 | 0x77;
        // ((a | b) << 1) - (a ^ b) is a + b, and here a and b are i5 & 0x77 and i5 | 0x77, which
        // also sum to i5 + 119.
        int i9 = ((i7 | i8) << 1) - (i7 ^ i8);
        branchToggle = i9 % 128;
        if ((i9 % 2 == 0)) {
        }
        return required;
    }

    /**
     * Returns the superclass hashCode for this instance.
     */
    private int superHashCode() {
        return super.hashCode();
    }
}
