package util.enums;

import com.welrotec.idp.mobile.fasttrack.protector.MobileProtector;
import com.welrotec.idp.mobile.fasttrack.protector.oath.OathMobileProtector;

/**
 * Maps the {@link MobileProtector.OtpType} and {@link OathMobileProtector.HashAlgorithm}
 * constants to switch case indices.
 */
class SwitchMapHolder {

    static final int[] $SwitchMap$com$welrotec$idp$mobile$fasttrack$protector$oath$OathMobileProtector$HashAlgorithm;
    static final int[] $SwitchMap$com$welrotec$idp$mobile$fasttrack$protector$MobileProtector$OtpType;

    static {
        $SwitchMap$com$welrotec$idp$mobile$fasttrack$protector$MobileProtector$OtpType = new int[MobileProtector.OtpType.values().length];
        try {
            $SwitchMap$com$welrotec$idp$mobile$fasttrack$protector$MobileProtector$OtpType[MobileProtector.OtpType.OATH_TOTP.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            // constant missing at runtime: left unmapped
        }
        try {
            $SwitchMap$com$welrotec$idp$mobile$fasttrack$protector$MobileProtector$OtpType[MobileProtector.OtpType.OATH_HOTP.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            // constant missing at runtime: left unmapped
        }
        try {
            $SwitchMap$com$welrotec$idp$mobile$fasttrack$protector$MobileProtector$OtpType[MobileProtector.OtpType.OATH_OCRA.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
            // constant missing at runtime: left unmapped
        }

        $SwitchMap$com$welrotec$idp$mobile$fasttrack$protector$oath$OathMobileProtector$HashAlgorithm = new int[OathMobileProtector.HashAlgorithm.values().length];
        try {
            $SwitchMap$com$welrotec$idp$mobile$fasttrack$protector$oath$OathMobileProtector$HashAlgorithm[OathMobileProtector.HashAlgorithm.SHA1.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            // constant missing at runtime: left unmapped
        }
        try {
            $SwitchMap$com$welrotec$idp$mobile$fasttrack$protector$oath$OathMobileProtector$HashAlgorithm[OathMobileProtector.HashAlgorithm.SHA256.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            // constant missing at runtime: left unmapped
        }
        try {
            $SwitchMap$com$welrotec$idp$mobile$fasttrack$protector$oath$OathMobileProtector$HashAlgorithm[OathMobileProtector.HashAlgorithm.SHA512.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
            // constant missing at runtime: left unmapped
        }
    }
}
