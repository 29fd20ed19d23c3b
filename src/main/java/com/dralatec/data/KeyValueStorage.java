package com.dralatec.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.dralatec.DralatecApp;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps string values by key in the app's shared preferences.
 */
public class KeyValueStorage {

    private static final String PREFS_NAME = "dralatec.kvs";

    public static String getValue(String key) {
        return getPreferences().getString(key, null);
    }

    /**
     * @param value the value to keep under key; null removes the key.
     */
    public static void setValue(String key, String value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, value);
        }
        // commit writes synchronously, so the value is stored when this returns, and the calling
        // thread waits for it.
        editor.commit();
    }

    /**
     * @return the entries whose keys start with prefix, by key.
     */
    public static HashMap<String, String> getEntriesWithPrefix(String prefix) {
        HashMap<String, String> entries = new HashMap<String, String>();
        for (Map.Entry<String, ?> entry : getPreferences().getAll().entrySet()) {
            if (entry.getKey().startsWith(prefix)) {
                // Values of any stored type are returned as their text.
                entries.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        return entries;
    }

    private static SharedPreferences getPreferences() {
        // DralatecApp's context must be set first; MODE_PRIVATE keeps the file to this app.
        return DralatecApp.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
