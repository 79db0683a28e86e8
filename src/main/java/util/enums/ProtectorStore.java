/*
 * Each entry is one JSON string keyed by the device name in a private SharedPreferences file. The
 * save methods write an entry, remove deletes it, and the getters parse it back into the core's
 * SoftOathSettings, SoftDcvOathSettings or SoftCapSettings. Enums are saved by name and byte
 * arrays as Base64, and reading reverses both. A missing or unparseable entry reads as null, and
 * writes use commit, so each write finishes before the call returns.
 */
package util.enums;

import android.content.Context;
import android.content.SharedPreferences;

import com.welrotec.idp.mobile.fasttrack.protector.MobileProtector;
import com.welrotec.idp.mobile.fasttrack.protector.cap.CapSettings;
import com.welrotec.idp.mobile.fasttrack.protector.oath.DcvvSettings;
import com.welrotec.idp.mobile.fasttrack.protector.oath.OathMobileProtector;
import com.welrotec.idp.mobile.otp.cap.CapService;
import com.welrotec.idp.mobile.otp.cap.soft.SoftCapSettings;
import com.welrotec.idp.mobile.otp.oath.OathFactory;
import com.welrotec.idp.mobile.otp.oath.OathService;
import com.welrotec.idp.mobile.otp.oath.soft.SoftDcvOathSettings;
import com.welrotec.idp.mobile.otp.oath.soft.SoftOathSettings;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Base64;

import util.fasttrack.ProtectorTypeMapper;

/**
 * Keeps, per token device name, its OTP type and its OATH, dCVV or CAP settings as a JSON object in
 * the app's private SharedPreferences, so that a token device can be rebuilt after a restart.
 */
public class ProtectorStore {

    /**
     * Keys of the JSON entry: every entry has TYPE, OATH and dCVV entries use LENGTH through
     * START, and CAP entries use CDOL through MAC_PADDING.
     */
    private static final String FILE = "protector_store";
    private static final String TYPE = "type";
    private static final String LENGTH = "length";
    private static final String HASH = "hash";
    private static final String STEP_SIZE = "stepSize";
    private static final String STEP_TYPE = "stepType";
    private static final String START = "start";
    private static final String CDOL = "cdol";
    private static final String CID = "cid";
    private static final String IAD = "iad";
    private static final String IAF = "iaf";
    private static final String IPB = "ipb";
    private static final String MAC_PADDING = "macPadding";

    /**
     * The single shared store, replaced and read only under the class lock in getInstance.
     */
    private static ProtectorStore instance;

    private final Context context;

    private ProtectorStore(Context context) {
        this.context = context;
    }

    /** The store of the given application context (a new one when the context changed). */
    public static synchronized ProtectorStore getInstance(Context context) {
        // The contexts are compared by reference, so a different Context object, even one for the
        // same app, replaces the store; pass one stable context to keep a single instance.
        if (instance == null || instance.context != context) {
            instance = new ProtectorStore(context);
        }
        return instance;
    }

    public synchronized void saveOathSettings(String name, MobileProtector.OtpType type, int length,
            OathMobileProtector.HashAlgorithm hashAlgorithm, int timeStepSize,
            OathMobileProtector.TimeStepType timeStepType, long startTime) {
        JSONObject entry = new JSONObject();
        try {
            entry.put(TYPE, type.name());
            entry.put(LENGTH, length);
            entry.put(HASH, hashAlgorithm.name());
            entry.put(STEP_SIZE, timeStepSize);
            entry.put(STEP_TYPE, timeStepType.name());
            entry.put(START, startTime);
        } catch (JSONException e) {
            // With constant keys and only strings, ints and a long as values, put is not expected
            // to throw; if it does, the checked JSONException is rethrown as an unchecked one.
            throw new IllegalStateException(e);
        }
        // Saving under an existing name replaces the old entry, even one of another OTP type.
        prefs().edit().putString(name, entry.toString()).commit();
    }

    public void saveDcvvSettings(String name, DcvvSettings settings) {
        // Not synchronized itself; it writes a dCVV entry through saveOathSettings, which takes
        // the lock, with the type fixed to OATH_DCVV.
        saveOathSettings(name, MobileProtector.OtpType.OATH_DCVV, settings.getLength(), settings.getHashAlgorithm(),
                settings.getTimeStepSize(), settings.getTimeStepType(), settings.getStartTime());
    }

    public synchronized void saveCapSettings(String name, CapSettings settings) {
        JSONObject entry = new JSONObject();
        try {
            entry.put(TYPE, MobileProtector.OtpType.CAP.name());
            // Byte arrays are stored as Base64 text, which loadSettings decodes; the single bytes
            // cid and iaf are stored as JSON numbers.
            entry.put(CDOL, encode(settings.getCdol()));
            entry.put(CID, settings.getCid());
            entry.put(IAD, encode(settings.getIad()));
            entry.put(IAF, settings.getIaf());
            entry.put(IPB, encode(settings.getIpb()));
            entry.put(MAC_PADDING, encode(settings.getMacPadding()));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        prefs().edit().putString(name, entry.toString()).commit();
    }

    public synchronized void remove(String name) {
        prefs().edit().remove(name).commit();
    }

    /** The OTP type stored for the name, or null. */
    public MobileProtector.OtpType getOtpType(String name) {
        JSONObject entry = load(name);
        // If TYPE holds a name that no OtpType has, valueOf throws IllegalArgumentException
        // instead of returning null.
        return entry == null ? null : MobileProtector.OtpType.valueOf(entry.optString(TYPE));
    }

    /** The soft OATH settings of a TOTP, HOTP or OCRA token device, or null. */
    public SoftOathSettings getOathSettings(String name) {
        JSONObject entry = load(name);
        if (entry == null) {
            return null;
        }
        SoftOathSettings settings = oathFactory().createSoftOathSettings();
        settings.setOtpLength(entry.optInt(LENGTH));
        settings.setHashAlgorithm(ProtectorTypeMapper.toOathHashAlgorithm(
                OathMobileProtector.HashAlgorithm.valueOf(entry.optString(HASH))));
        // The stored type decides which fields apply: TOTP and OCRA restore the step size, step
        // type and start time, HOTP gets the core's NONE step type, and an OATH_DCVV entry falls
        // through to default and yields null, because getDcvOathSettings reads those entries.
        switch (MobileProtector.OtpType.valueOf(entry.optString(TYPE))) {
            case OATH_TOTP:
            case OATH_OCRA:
                // For a TOTP entry saved with stepSize 30 and stepType SECONDS, the settings get
                // 30 and the core's seconds step type through ProtectorTypeMapper.
                settings.setTimeStepSize(entry.optInt(STEP_SIZE));
                settings.setTimestepType(ProtectorTypeMapper.toOathTimestepType(
                        OathMobileProtector.TimeStepType.valueOf(entry.optString(STEP_TYPE))));
                settings.setStartTime(entry.optLong(START));
                break;
            case OATH_HOTP:
                settings.setTimestepType(SoftOathSettings.OathTimestepType.NONE);
                break;
            default:
                return null;
        }
        return settings;
    }

    /** The soft dCVV settings of a dCVV token device, or null. */
    public SoftDcvOathSettings getDcvOathSettings(String name) {
        JSONObject entry = load(name);
        // getOtpType parses the entry again; only an OATH_DCVV entry passes, so names saved as
        // TOTP, HOTP, OCRA or CAP give null.
        if (entry == null || getOtpType(name) != MobileProtector.OtpType.OATH_DCVV) {
            return null;
        }
        SoftDcvOathSettings settings = oathFactory().createSoftDcvOathSettings();
        settings.setDcvLength(entry.optInt(LENGTH));
        settings.setHashAlgorithm(ProtectorTypeMapper.toOathHashAlgorithm(
                OathMobileProtector.HashAlgorithm.valueOf(entry.optString(HASH))));
        settings.setTimeStepSize(entry.optInt(STEP_SIZE));
        settings.setTimestepType(ProtectorTypeMapper.toOathTimestepType(
                OathMobileProtector.TimeStepType.valueOf(entry.optString(STEP_TYPE))));
        settings.setStartTime(entry.optLong(START));
        return settings;
    }

    /** The soft CAP settings of a CAP token device, or null. */
    public SoftCapSettings loadSettings(String name) {
        JSONObject entry = load(name);
        if (entry == null || getOtpType(name) != MobileProtector.OtpType.CAP) {
            return null;
        }
        SoftCapSettings settings = CapService.create(context).getFactory().createSoftCapSettings();
        settings.setCdol(decode(entry.optString(CDOL)));
        // The byte cast restores the stored number: a cid saved as -1 comes back from optInt as -1
        // and casts to (byte) -1.
        settings.setCid((byte) entry.optInt(CID));
        settings.setIad(decode(entry.optString(IAD)));
        settings.setIaf((byte) entry.optInt(IAF));
        settings.setIpb(decode(entry.optString(IPB)));
        settings.setMacPadding(decode(entry.optString(MAC_PADDING)));
        return settings;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized like the writers, so on this instance a read does not interleave with a save;
     * corrupt JSON reads as null, the same as a missing name.
     */
    private synchronized JSONObject load(String name) {
        String json = prefs().getString(name, null);
        try {
            return json == null ? null : new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }

    private OathFactory oathFactory() {
        return OathService.create(context).getFactory();
    }

    private static String encode(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }

    private static byte[] decode(String text) {
        return Base64.getDecoder().decode(text);
    }
}
