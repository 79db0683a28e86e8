// Stand-in for the core SDK's Token. The token's secret is sealed (AES-GCM) under a key derived
// from the PIN (PBKDF2), so a wrong PIN is refused with WRONG_AUTH_INPUT. An activated auth mode
// (biometric, bio-fingerprint) keeps its own sealed copy of the secret under a random mode key;
// the real core keeps that key in the Android Keystore behind the sensor, this stand-in keeps it
// in the token state and hands it out to the mode's container after a successful authentication.
package com.welrotec.idp.mobile.otp;

import com.welrotec.idp.mobile.authentication.AuthInput;
import com.welrotec.idp.mobile.authentication.AuthMode;
import com.welrotec.idp.mobile.authentication.mode.pin.PinAuthInput;
import com.welrotec.idp.mobile.authentication.mode.pin.PinRuleException;
import com.welrotec.idp.mobile.core.IdpException;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class Token {
    public static final int WRONG_AUTH_INPUT = 6001;
    public static final int AUTH_MODE_NOT_ACTIVE = 6002;
    public static final int MULTI_AUTH_MODE_NOT_ENABLED = 6003;
    public static final int INTERNAL = 6004;
    /** The PIN rule of this stand-in: at least this many characters. */
    public static final int PIN_MIN_LENGTH = 4;

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String SEALED = "sealed";
    private static final String SALT = "salt";
    private static final String MULTI = "multiAuth";
    private static final String ATTRIBUTES = "attributes";

    private final String name;
    private JSONObject state;

    protected Token(String name, JSONObject state) {
        this.name = name;
        this.state = state;
    }

    /** The state of a new token whose secret is sealed under the given PIN. */
    public static JSONObject newState(byte[] secret, PinAuthInput pin) throws IdpException {
        checkPinRule(pin);
        try {
            byte[] salt = random(16);
            JSONObject state = new JSONObject();
            state.put(SALT, encode(salt));
            state.put(SEALED, encode(seal(secret, pinKey(pin, salt))));
            state.put(MULTI, false);
            state.put(ATTRIBUTES, new JSONObject());
            return state;
        } catch (JSONException e) {
            throw new IdpException(INTERNAL, e.getMessage(), e);
        }
    }

    public String getName() {
        return name;
    }

    public void changePin(PinAuthInput oldPin, PinAuthInput newPin) throws IdpException {
        reload();
        byte[] secret = unlock(oldPin);
        checkPinRule(newPin);
        try {
            byte[] salt = random(16);
            state.put(SALT, encode(salt));
            state.put(SEALED, encode(seal(secret, pinKey(newPin, salt))));
        } catch (JSONException e) {
            throw new IdpException(INTERNAL, e.getMessage(), e);
        } finally {
            Arrays.fill(secret, (byte) 0);
        }
        save();
    }

    public boolean isAuthModeActive(AuthMode mode) throws IdpException {
        reload();
        return mode == AuthMode.PIN || state.has(modeKeyName(mode));
    }

    public void deactivateAuthMode(AuthMode mode) throws IdpException {
        reload();
        state.remove(modeKeyName(mode));
        state.remove(modeSealName(mode));
        save();
    }

    public boolean isMultiAuthModeEnabled() throws IdpException {
        reload();
        return state.optBoolean(MULTI, false);
    }

    public void upgradeToMultiAuthMode(PinAuthInput pin) throws IdpException {
        Arrays.fill(unlock(pin), (byte) 0);
        put(MULTI, true);
        save();
    }

    public void activateAuthMode(AuthMode mode, PinAuthInput pin) throws IdpException {
        if (!isMultiAuthModeEnabled()) {
            throw new IdpException(MULTI_AUTH_MODE_NOT_ENABLED, "multi auth mode is not enabled");
        }
        byte[] secret = unlock(pin);
        byte[] modeKey = random(32);
        put(modeKeyName(mode), encode(modeKey));
        put(modeSealName(mode), encode(seal(secret, modeKey)));
        Arrays.fill(secret, (byte) 0);
        save();
    }

    /** The key of an active auth mode, released by that mode's container after authentication. */
    public byte[] releaseModeKey(AuthMode mode) throws IdpException {
        if (!isAuthModeActive(mode) || mode == AuthMode.PIN) {
            throw new IdpException(AUTH_MODE_NOT_ACTIVE, "auth mode " + mode + " is not active");
        }
        return decode(state.optString(modeKeyName(mode)));
    }

    /**
     * The token's secret, unlocked by a PIN or by the mode key that an authenticated mode input
     * carries. The caller wipes it after use.
     */
    public byte[] unlock(AuthInput input) throws IdpException {
        reload();
        if (input instanceof PinAuthInput) {
            byte[] salt = decode(state.optString(SALT));
            return open(decode(state.optString(SEALED)), pinKey((PinAuthInput) input, salt));
        }
        if (input instanceof ModeKeyHolder) {
            AuthMode mode = input.getAuthMode();
            if (!state.has(modeSealName(mode))) {
                throw new IdpException(AUTH_MODE_NOT_ACTIVE, "auth mode " + mode + " is not active");
            }
            return open(decode(state.optString(modeSealName(mode))), ((ModeKeyHolder) input).getModeKey());
        }
        throw new IdpException(WRONG_AUTH_INPUT, "unsupported auth input");
    }

    public String getAttribute(String key) {
        reload();
        return state.optJSONObject(ATTRIBUTES).optString(key, null);
    }

    public void setAttribute(String key, String value) {
        reload();
        try {
            state.getJSONObject(ATTRIBUTES).put(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        save();
    }

    public void save() {
        TokenStorage.save(name, state);
    }

    /** Other instances of the same token may have changed it since: read its stored state. */
    private void reload() {
        try {
            JSONObject stored = TokenStorage.load(name);
            if (stored != null) {
                state = stored;
            }
        } catch (IdpException e) {
            // an unreadable stored state leaves the state in memory
        }
    }

    /** An auth input that carries a released mode key (biometric and bio-fingerprint inputs). */
    public abstract static class ModeKeyHolder implements AuthInput {
        private final AuthMode mode;
        private final byte[] modeKey;

        protected ModeKeyHolder(AuthMode mode, byte[] modeKey) {
            this.mode = mode;
            this.modeKey = modeKey;
        }

        public byte[] getModeKey() {
            return modeKey.clone();
        }

        @Override
        public AuthMode getAuthMode() {
            return mode;
        }

        @Override
        public void wipe() {
            Arrays.fill(modeKey, (byte) 0);
        }
    }

    private void put(String key, Object value) throws IdpException {
        try {
            state.put(key, value);
        } catch (JSONException e) {
            throw new IdpException(INTERNAL, e.getMessage(), e);
        }
    }

    private static void checkPinRule(PinAuthInput pin) throws PinRuleException {
        char[] chars = pin.getPin();
        int length = chars.length;
        Arrays.fill(chars, '\0');
        if (length < PIN_MIN_LENGTH) {
            throw new PinRuleException("the PIN must have at least " + PIN_MIN_LENGTH + " characters");
        }
    }

    private static String modeKeyName(AuthMode mode) {
        return "modeKey." + mode.name();
    }

    private static String modeSealName(AuthMode mode) {
        return "modeSealed." + mode.name();
    }

    private static byte[] pinKey(PinAuthInput pin, byte[] salt) throws IdpException {
        char[] chars = pin.getPin();
        try {
            PBEKeySpec spec = new PBEKeySpec(chars, salt, 2000, 256);
            return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
        } catch (GeneralSecurityException e) {
            throw new IdpException(INTERNAL, e.getMessage(), e);
        } finally {
            Arrays.fill(chars, '\0');
        }
    }

    private static byte[] seal(byte[] plain, byte[] key) throws IdpException {
        try {
            byte[] iv = random(12);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
            byte[] body = cipher.doFinal(plain);
            byte[] out = Arrays.copyOf(iv, iv.length + body.length);
            System.arraycopy(body, 0, out, iv.length, body.length);
            return out;
        } catch (GeneralSecurityException e) {
            throw new IdpException(INTERNAL, e.getMessage(), e);
        }
    }

    private static byte[] open(byte[] sealed, byte[] key) throws IdpException {
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, sealed, 0, 12));
            return cipher.doFinal(sealed, 12, sealed.length - 12);
        } catch (GeneralSecurityException e) {
            throw new IdpException(WRONG_AUTH_INPUT, "the auth input does not unlock the token");
        }
    }

    private static byte[] random(int length) {
        byte[] bytes = new byte[length];
        RANDOM.nextBytes(bytes);
        return bytes;
    }

    private static String encode(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }

    private static byte[] decode(String text) {
        return Base64.getDecoder().decode(text);
    }
}
