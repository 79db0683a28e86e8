package com.welrotec.idp.mobile.fasttrack.protector.cap;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.welrotec.idp.mobile.fasttrack.FastTrackException;
import com.welrotec.idp.mobile.fasttrack.protector.ProtectorAuthInput;
import com.welrotec.idp.mobile.fasttrack.protector.TokenDevice;

import java.util.Currency;
import java.util.List;

public interface CapTokenDevice extends TokenDevice {

    String getOtpMode1(@NonNull String eContext, @NonNull String challenge, @Nullable String transactionData,
            @Nullable Currency currency) throws FastTrackException;

    String getOtpMode1(@NonNull ProtectorAuthInput input, @NonNull String challenge,
        @Nullable String transactionData, @Nullable Currency currency) throws FastTrackException;

    boolean isMode1AmountRequired();

    boolean isMode1CurrencyRequired();

    String getOtpMode2(@NonNull String eContext) throws FastTrackException;

    String getOtpMode2(@NonNull ProtectorAuthInput input) throws FastTrackException;

    String getOtpMode2Tds(@NonNull String eContext, @NonNull List<String> data) throws FastTrackException;

    String getOtpMode2Tds(@NonNull ProtectorAuthInput data, @NonNull List<String> encipherData) throws FastTrackException;

    String getOtpMode3(@NonNull String eContext, @NonNull String challenge) throws FastTrackException;

    String getOtpMode3(@NonNull ProtectorAuthInput input, @NonNull String dynamicData) throws FastTrackException;
}
