package com.dralatec.store;

import com.dralatec.DralatecUtils;
import com.dralatec.data.KeyValueStorage;
import com.dralatec.store.data.StoreInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * The balances of the store's items, kept in the KeyValueStorage.
 */
public class StoreInventory {

    private static final String TAG = "DRALATEC StoreInventory";
    /**
     * A balance is stored as text under the prefix plus the item id, so item "coin" is kept under
     * "store.balance.coin".
     */
    private static final String BALANCE_DB_KEY_PREFIX = "store.balance.";

    /**
     * @return {itemId: {"balance": n}} for every item of the store
     */
    public static HashMap<String, HashMap<String, Object>> allItemsBalances() {
        HashMap<String, HashMap<String, Object>> itemsBalances = new HashMap<String, HashMap<String, Object>>();
        for (String itemId : StoreInfo.getItemIds()) {
            String balance = KeyValueStorage.getValue(BALANCE_DB_KEY_PREFIX + itemId);
            HashMap<String, Object> itemBalance = new HashMap<String, Object>();
            // An item never stored counts as 0; a stored value that is not an integer makes
            // parseInt throw.
            itemBalance.put("balance", balance == null ? 0 : Integer.parseInt(balance));
            itemsBalances.put(itemId, itemBalance);
        }
        return itemsBalances;
    }

    /**
     * Stores the balance of each item.
     * @param replaceBalances {itemId: {"balance": n}}
     * @return true when every item is one of the store's; an item that is not is left out
     */
    public static boolean resetAllItemsBalances(HashMap<String, HashMap<String, Object>> replaceBalances) {
        boolean retVal = true;
        for (Map.Entry<String, HashMap<String, Object>> entry : replaceBalances.entrySet()) {
            String itemId = entry.getKey();
            // Checked against the loaded meta data, so until StoreInfo has loaded, every item is
            // rejected.
            if (!StoreInfo.getItemIds().contains(itemId)) {
                DralatecUtils.LogError(TAG, "The store has no item: " + itemId);
                retVal = false;
                continue;
            }
            // Any Number is taken, and intValue drops a fraction, so 2.7 becomes 2; a missing
            // "balance" throws.
            int balance = ((Number) entry.getValue().get("balance")).intValue();
            KeyValueStorage.setValue(BALANCE_DB_KEY_PREFIX + itemId, String.valueOf(balance));
        }
        return retVal;
    }
}
