package util.enums;

import android.content.Context;
import android.content.SharedPreferences;

import com.welrotec.idp.mobile.fasttrack.FastTrackException;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.sdk.fasttrack.crypto.CipherUtil2;
import util.fasttrack.ArgumentChecker;

/**
 * This Secure Store creates JSON objects and stores them in SharedPreferences.
 * Each label maps to a JSON object holding a value and, after appendEntry,
 * an array with a single object holding a key and an init vector:
 *   {
 *     <valueLabel>: <value>,
 *     <arrayLabel>: [
 *       {
 *          <keyLabel> : <key>
 *          <ivLabel>: <initVector>
 *       }
 *     ]
 *   }
 */
 public class SecureStore {

    private static long xorSeed;

    static {
        initSeed();
    }

    private static SecureStore instance = null;

    private SharedPreferences prefs;

    public synchronized static SecureStore getInstance(Context context){
        if (instance == null){
            instance = new SecureStore(context);
        }
        return instance;
    }

    private SecureStore(Context context){
        prefs = context.getSharedPreferences(decode("").intern(),
                Context.MODE_PRIVATE);
    }

    /**
     * Returns the single key in the store.
     * @return the only key
     * @throws FastTrackException if the store is empty or holds more than one key
     */
    public synchronized String getOnlyKey() throws FastTrackException{
        Map <String,?> all = prefs.getAll();
        if ( all.isEmpty() ){
            throw new FastTrackException(-403, decode("").intern());
        }

        if (all.size() > 1) {
            throw new FastTrackException(-403, decode("").intern());
        }
        return all.keySet().toArray()[0].toString();
    }

    /**
     * Returns true when the target key is found in the list of
     * keys in the SecureStore, false otherwise.
     */
    public synchronized boolean containsKey(String target) {
        for(Map.Entry <String, ?> entry: prefs.getAll().entrySet()) {
            if(entry.getKey().equals(target)) {
                return true;
            }
        }
        return false;
    }

    /**
     * This method will return a list of all of the keystore keys that exist.  It is up to the caller to determine
     * if the returned keys have values.
     */
    public synchronized Set<String> getAllKeys(){
        Set <String> result = new HashSet<String>();
        for (Map.Entry<String, ?> stringEntry : prefs.getAll().entrySet()) {
            result.add(stringEntry.getKey());
        }
        return result;
    }



    public synchronized Set<String> findKeys(String target) {
        Set<String> result = new HashSet<String>();

        // Encode the target the same way stored values are encoded
        target = ArgumentChecker.encode(target);

        for (Map.Entry<String, ?> stringEntry : prefs.getAll().entrySet()) {
            // Get the stored value and compare
            if(readValue(stringEntry.getKey()).equals(target)) {
                // add the key to the result set
                result.add(stringEntry.getKey());
            }
        }
        return result;
    }

    private synchronized String readValue(String key) {
        String result = null;
        String val = prefs.getString(key, null);
        try {
            JSONObject json = new JSONObject(val);
            result = json.getString(decode("").intern());
        } catch (JSONException e) {
            // unreadable entry: no value
        }
        return result;
    }

    public synchronized String[] getPair(String label) throws FastTrackException {
        String[] result = null;
        String val = prefs.getString(label, null);
        if (val == null) {
            throw new FastTrackException(-403,
                    decode("").intern());
        } else {

            try {
                JSONObject json = new JSONObject(val);
                JSONArray jArray = json.getJSONArray(decode("").intern());
                // There should be just one object in the json array
                JSONObject firstObject = jArray.getJSONObject(0);
                String secretKey = firstObject.getString(decode("").intern());
                String iv = firstObject.getString(decode("").intern());
                if (secretKey == null && iv == null) return null;
                result = new String[2];
                result[0] = secretKey;
                result[1] = iv;
            } catch (JSONException e) {
                result = null;
            }
        }
        return result;
    }

    public synchronized void put(String label, String data) throws FastTrackException {
        String val = prefs.getString(label, null);
        // Data already exists for the label
        if(val != null) {
            throw new FastTrackException(-403,
                    decode("").intern());
        } else {
            try {
                JSONObject json = new JSONObject();
                String encodedData = ArgumentChecker.encode(data);
                json.put(decode("").intern(), encodedData);
                String jsonStr = json.toString();
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(label, jsonStr);
                editor.commit();
            } catch (JSONException e) {
                throw new FastTrackException(FastTrackException.INTERNAL_ERROR,
                        e, decode("").intern());
            }
        }
    }

    public synchronized void appendEntry(String label, String newSecretKey, String newIV ) throws FastTrackException {
        String val = prefs.getString(label, null);
        // No data exists for the label
        if(val == null) {
            throw new FastTrackException(-403,
                    decode("").intern());
        } else {
            String value = readValue(label);
            if ( value == null ){
                throw new FastTrackException(-403,
                        decode("").intern());
            }
            try {
                JSONObject newJson = new JSONObject();
                newJson.put(decode("").intern(), value);
                JSONObject arrayObject = new JSONObject();
                arrayObject.put(decode("").intern(), newSecretKey);
                String encodedIV = ArgumentChecker.encode(newIV);
                arrayObject.put(decode("").intern(), encodedIV);
                JSONArray jArray = new JSONArray();
                jArray.put(arrayObject);
                newJson.put(decode("").intern(), jArray);
                String jsonStr = newJson.toString();
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(label, jsonStr);
                editor.commit();
            } catch (JSONException e) {
                throw new FastTrackException(FastTrackException.INTERNAL_ERROR, e, decode("").intern());
            }
        }
    }

    public synchronized void unwrap(String label) {
        String val = prefs.getString(label, null);
        if ( val == null ){
            return;
        }
        try {
            JSONObject myJson = new JSONObject(val);
            String savedVal = myJson.getString(decode("").intern());
            JSONObject newJson = new JSONObject();
            newJson.put(decode("").intern(), savedVal);
            String jsonStr = newJson.toString();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(label, jsonStr);
            editor.commit();
        } catch (JSONException e) {
            // unreadable entry is left unchanged
        }
    }

    public synchronized void remove(String label ) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(label);
        editor.commit();
    }

    private static String decode(String s) {

        char[] p = s != null ? s.toCharArray() : null;

        p = CipherUtil2.decode(xorSeed, p);

        /**
         * start at index 4 because the first 4 characters are the key and not part of the result
         */
        for (int i = 4; i < p.length; i++) {
            p[i] = (char) (p[i] ^ p[i % 4] ^ (i - 4) * xorSeed);
        }
        return new String(p, 4, p.length - 4);
    }


    static void initSeed() {
        xorSeed = 1929971198029735532L;
    }
}
