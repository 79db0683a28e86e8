/*
 * Declares OTP generation for a CAP token device in three modes, each offered twice: once
 * authenticated by a PIN string and once by a ProtectorAuthInput. Mode 1 takes a challenge with an
 * optional amount and currency. Mode 2 takes only the credential, or the credential and a list of
 * TDS values. Mode 3 takes a challenge.
 */
package com.welrotec.idp.mobile.fasttrack.protector.cap;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.welrotec.idp.mobile.fasttrack.FastTrackException;
import com.welrotec.idp.mobile.fasttrack.protector.ProtectorAuthInput;
import com.welrotec.idp.mobile.fasttrack.protector.TokenDevice;

import java.util.Currency;
import java.util.List;

public interface CapTokenDevice extends TokenDevice {

    String getOtpMode1(@NonNull String pin, @NonNull String challenge, @Nullable String amount,
            @Nullable Currency currency) throws FastTrackException;

    String getOtpMode1(@NonNull ProtectorAuthInput authInput, @NonNull String challenge,
        @Nullable String amount, @Nullable Currency currency) throws FastTrackException;

    /**
     * Callers can check these before using mode 1 to know whether the nullable amount and currency
     * must be supplied.
     */
    boolean isMode1AmountRequired();

    boolean isMode1CurrencyRequired();

    String getOtpMode2(@NonNull String pin) throws FastTrackException;

    String getOtpMode2(@NonNull ProtectorAuthInput authInput) throws FastTrackException;

    String getOtpMode2Tds(@NonNull String pin, @NonNull List<String> tdsValues) throws FastTrackException;

    String getOtpMode2Tds(@NonNull ProtectorAuthInput authInput, @NonNull List<String> tdsValues) throws FastTrackException;

    String getOtpMode3(@NonNull String pin, @NonNull String challenge) throws FastTrackException;

    String getOtpMode3(@NonNull ProtectorAuthInput authInput, @NonNull String challenge) throws FastTrackException;
}
