package com.dralatec.store.data;

import com.dralatec.DralatecUtils;
import com.dralatec.data.KeyValueStorage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the store's items, as the store's meta data (kept under "meta.storeinfo") names them.
 */
public class StoreInfo {

    private static final String TAG = "DRALATEC StoreInfo";
    private static final String META_DB_KEY = "meta.storeinfo";

    private static List<String> sItemIds = new ArrayList<String>();

    /**
     * Loads the store's items from the stored meta data: a JSON object with the arrays
     * "currencies" and "goods" of items, each with its "itemId".
     * @return true when the items were loaded; false, with the store unchanged, when nothing is
     *         stored or what is stored is not of that shape.
     */
    public static boolean loadFromDB() {
        String metaData = KeyValueStorage.getValue(META_DB_KEY);
        if (metaData == null) {
            DralatecUtils.LogDebug(TAG, "No store meta data in DB");
            return false;
        }

        try {
            JSONObject storeJSON = new JSONObject(metaData);
            // Items go into a new list first, so an error partway through leaves the previous
            // items in place.
            List<String> itemIds = new ArrayList<String>();
            addItemIds(storeJSON.getJSONArray("currencies"), itemIds);
            addItemIds(storeJSON.getJSONArray("goods"), itemIds);
            // The list is replaced whole, so a view that getItemIds returned earlier keeps showing
            // the old items.
            sItemIds = itemIds;
            return true;
        } catch (JSONException e) {
            DralatecUtils.LogError(TAG, "Couldn't load store meta data: " + e.getMessage());
            return false;
        }
    }

    private static void addItemIds(JSONArray items, List<String> itemIds) throws JSONException {
        for (int i = 0; i < items.length(); i++) {
            // An item without "itemId" throws, which fails the whole load.
            itemIds.add(items.getJSONObject(i).getString("itemId"));
        }
    }

    /**
     * @return the ids of the store's items, currencies first
     */
    public static List<String> getItemIds() {
        // Duplicates are kept, so an id that is in both arrays appears twice.
        return Collections.unmodifiableList(sItemIds);
    }
}
