/*
 * Declares the calls that move messages for one client: fetchMessage takes a timeout in seconds,
 * sendMessage takes any OutgoingMessage, and createGenericOutgoingMessage builds the GENERIC kind
 * that sendMessage can send. Both network calls carry an optional headers map and report failure
 * as FastTrackException.
 */
package com.welrotec.idp.mobile.fasttrack.messenger;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.welrotec.idp.mobile.fasttrack.FastTrackException;
import com.welrotec.idp.mobile.fasttrack.messenger.callback.FetchResponse;
import com.welrotec.idp.mobile.fasttrack.messenger.callback.SendResponse;
import com.welrotec.idp.mobile.fasttrack.messenger.message.GenericOutgoingMessage;
import com.welrotec.idp.mobile.fasttrack.messenger.message.OutgoingMessage;

import java.util.Map;

/**
 * Fetches and sends the messages of one registered client; each call blocks until the server answers.
 */
public interface MobileMessageManager {

    FetchResponse fetchMessage(int timeoutSeconds, @Nullable Map<String, String> headers) throws FastTrackException;

    SendResponse sendMessage(@NonNull OutgoingMessage message, @Nullable Map<String, String> headers)
            throws FastTrackException;

    GenericOutgoingMessage createGenericOutgoingMessage(@NonNull String contentType, @NonNull byte[] content);
}
