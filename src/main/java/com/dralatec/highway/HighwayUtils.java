package com.dralatec.highway;

import android.os.AsyncTask;

import com.dralatec.DralatecUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers of the Highway client: which Dralatec modules the app has, background work, and the JSON
 * that goes to the server.
 */
public class HighwayUtils {

    private static final String TAG = "DRALATEC HighwayUtils";

    /**
     * These are only checked for presence, so they must match the classes' full names exactly, or
     * the module looks absent.
     */
    private static final String STORE_CLASS_NAME = "com.dralatec.store.StoreInventory";
    private static final String LEVEL_UP_CLASS_NAME = "com.dralatec.cocos2dx.levelup.LevelUpService";

    public static boolean isStoreComponentAvailable() {
        return isClassAvailable(STORE_CLASS_NAME);
    }

    public static boolean isLevelUpComponentAvailable() {
        return isClassAvailable(LEVEL_UP_CLASS_NAME);
    }

    private static boolean isClassAvailable(String className) {
        try {
            // Class.forName also runs the class's static initializer, so this check can have that
            // effect.
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * Runs the task on the thread pool, so that tasks run side by side.
     */
    public static void asyncTaskExecute(AsyncTask<Object, Object, Object> task) {
        // A plain execute would queue tasks one behind another, so a long state sync would hold up
        // event sends.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * @return the part of every Highway request body that tells who asks: the game key, the
     *         environment key and the uid.
     */
    public static JSONObject generateDefaultHighwayJSON() {
        JSONObject json = new JSONObject();
        try {
            // Before DralatecHighway.initialize these may be null, and put with a null value
            // leaves that key out.
            json.put("gameKey", HighwayConfig.getInstance().getGameKey());
            json.put("envKey", HighwayConfig.getInstance().getEnvKey());
            json.put("uid", DralatecHighway.getInstance().getUid());
        } catch (JSONException e) {
            // On an error, the object is returned with whatever was put before it.
            DralatecUtils.LogError(TAG, "Couldn't generate default Highway JSON: " + e.getMessage());
        }
        return json;
    }

    /**
     * @param hash a map of maps, such as the balances by item id
     * @return the same map as a JSON object
     */
    public static JSONObject jsonFromHash(HashMap<String, HashMap<String, Object>> hash) {
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, HashMap<String, Object>> entry : hash.entrySet()) {
                JSONObject inner = new JSONObject();
                for (Map.Entry<String, Object> innerEntry : entry.getValue().entrySet()) {
                    inner.put(innerEntry.getKey(), innerEntry.getValue());
                }
                json.put(entry.getKey(), inner);
            }
        } catch (JSONException e) {
            // An error stops the copy, and the entries put before it are returned.
            DralatecUtils.LogError(TAG, "Couldn't make JSON from hash: " + e.getMessage());
        }
        return json;
    }

    /**
     * @param json a JSON object of JSON objects, such as the balances by item id
     * @return the same object as a map of maps; a value that is no JSON object is left out
     */
    public static HashMap<String, HashMap<String, Object>> hashFromJSON(JSONObject json) {
        HashMap<String, HashMap<String, Object>> hash = new HashMap<String, HashMap<String, Object>>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // optJSONObject gives null for a value that is no object, such as a number, so that
            // key is skipped.
            JSONObject innerJSON = json.optJSONObject(key);
            if (innerJSON == null) {
                continue;
            }
            HashMap<String, Object> inner = new HashMap<String, Object>();
            Iterator<String> innerKeys = innerJSON.keys();
            while (innerKeys.hasNext()) {
                String innerKey = innerKeys.next();
                // Inner values keep their JSON types, such as Integer, String or JSONObject, and
                // JSONObject.NULL stays as it is.
                inner.put(innerKey, innerJSON.opt(innerKey));
            }
            hash.put(key, inner);
        }
        return hash;
    }
}
