// Stand-in for the core SDK's token database: each token's state is a JSON object kept in the
// app's private SharedPreferences, so tokens survive a restart.
package com.welrotec.idp.mobile.otp;

import android.content.Context;
import android.content.SharedPreferences;

import com.welrotec.idp.mobile.core.ApplicationContextHolder;
import com.welrotec.idp.mobile.core.IdpException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Set;
import java.util.TreeSet;

public final class TokenStorage {
    public static final int STORAGE_ERROR = 6010;
    private static final String FILE = "idp_core_tokens";

    private TokenStorage() {
    }

    private static SharedPreferences prefs() {
        return ApplicationContextHolder.getContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static synchronized void save(String name, JSONObject state) {
        prefs().edit().putString(name, state.toString()).commit();
    }

    /** The stored state of the token, or null when there is none. */
    public static synchronized JSONObject load(String name) throws IdpException {
        String json = prefs().getString(name, null);
        if (json == null) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            throw new IdpException(STORAGE_ERROR, "unreadable token state", e);
        }
    }

    public static synchronized boolean remove(String name) {
        if (!prefs().contains(name)) {
            return false;
        }
        prefs().edit().remove(name).commit();
        return true;
    }

    public static synchronized Set<String> names() {
        return new TreeSet<>(prefs().getAll().keySet());
    }
}
