/*
 * Connects the store inventory to the sync framework provided by AbstractSyncComponent. It applies
 * economy metadata that arrives from sync, rolling back if the store cannot reload it. It also
 * resets balances from a sync state and reports them as JSON. Store events received through Otto
 * @Subscribe handlers are forwarded as named sync events, each with a small JSON payload. The
 * component signals that it is ready only once the store-initialized event arrives.
 */
package com.dralatec.sync.components;

import android.text.TextUtils;

import com.dralatec.DralatecUtils;
import com.dralatec.data.KeyValueStorage;
import com.dralatec.highway.HighwayUtils;
import com.dralatec.store.StoreInventory;
import com.dralatec.store.data.StoreInfo;
import com.dralatec.store.events.CurrencyBalanceChangedEvent;
import com.dralatec.store.events.GoodBalanceChangedEvent;
import com.dralatec.store.events.GoodEquippedEvent;
import com.dralatec.store.events.GoodUnEquippedEvent;
import com.dralatec.store.events.GoodUpgradeEvent;
import com.dralatec.store.events.DralatecStoreInitializedEvent;
import com.squareup.otto.Subscribe;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is an implementation of the {@link AbstractSyncComponent} for
 * the storage in Dralatec Store.
 */
public class StoreSyncComponent extends AbstractSyncComponent {

    /**
     * Prefix for every log line written by this component, including the metadata and
     * event-payload errors.
     */
    private static final String TAG = "DRALATEC StoreSyncComponent";

    @Override
    public String getComponentName() {
        return "store";
    }

    @Override
    protected String getStateComponentName() {
        return "balances";
    }

    @Override
    protected boolean tryProcessMetaData(JSONObject componentMetaData, long lastUpdate) {
        // Stays false unless the new metadata loads successfully, so both the revert path and any
        // exception report failure.
        boolean retVal = false;
        try {
            // The previous value is kept so it can be written back if the store cannot load from
            // the new metadata.
            String oldMetaData = KeyValueStorage.getValue("meta.storeinfo");
            KeyValueStorage.setValue("meta.storeinfo", componentMetaData.toString());
            // Reloads store info after the write; a false result triggers the revert, which writes
            // the old value back and loads once more.
            if (!StoreInfo.loadFromDB()) {
                DralatecUtils.LogError(TAG, "well that's weird, can't initialize from DB after metadata-economy sync. reverting !");
                KeyValueStorage.setValue("meta.storeinfo", oldMetaData);
                if (!StoreInfo.loadFromDB()) {
                    DralatecUtils.LogError(TAG, "couldn't revert metadata-economy. ERROR!");
                } else {
                    DralatecUtils.LogDebug(TAG, "reverting metadata-economy succeeded! (not updating lastUpdate)");
                }
            } else {
                DralatecUtils.LogDebug(TAG, "metadata-economy synced! updating lastUpdate");
                // The sync timestamp is stored only on success, so a reverted or failed sync keeps
                // the earlier lastUpdate.
                KeyValueStorage.setValue(keyMetaDataLastUpdate(), String.valueOf(lastUpdate));
                retVal = true;
            }
        } catch (Exception e) {
            // Any exception thrown during the write or reload is logged here, and false is
            // returned.
            DralatecUtils.LogError(TAG, "Unable to update meta data for: " + getComponentName() + " reason: " + e.getLocalizedMessage());
        }
        return retVal;
    }

    @Override
    protected boolean privResetState(JSONObject state) {
        // Converts the incoming state into the nested map form the inventory expects; the
        // inventory's reset result becomes this method's result.
        HashMap<String, HashMap<String, Object>> itemsBalances = HighwayUtils.hashFromJSON(state);
        return StoreInventory.resetAllItemsBalances(itemsBalances);
    }

    @Override
    protected JSONObject getComponentState() {
        // Builds the reverse of privResetState: the current balances, taken as nested maps and
        // turned back into JSON.
        HashMap<String, HashMap<String, Object>> itemsBalances = StoreInventory.allItemsBalances();
        return HighwayUtils.jsonFromHash(itemsBalances);
    }

    @Subscribe
    public void onDralatecStoreInitialized(DralatecStoreInitializedEvent dralatecStoreInitializedEvent) {
        DralatecUtils.LogDebug(TAG, "Store Ready");

        // Readiness is tied to store initialization, so the base component can start only after
        // the store has loaded.
        this.onComponentReady();
    }

    @Subscribe
    public void onCurrencyBalanceChangedEvent(CurrencyBalanceChangedEvent currencyBalanceChangedEvent) {
        // If a put throws, the error is logged and the event is still sent with only the fields
        // added before the failure.
        JSONObject extraObj = new JSONObject();
        try {
            extraObj.put("itemId", currencyBalanceChangedEvent.getCurrencyItemId());
            extraObj.put("balance", currencyBalanceChangedEvent.getBalance());
            extraObj.put("amountAdded", currencyBalanceChangedEvent.getAmountAdded());
        } catch (JSONException e) {
            DralatecUtils.LogError(TAG, "Couldn't prepare extra info for event: " + SYNC_EVENT_CURRENCY_BALANCE_CHANGED);
        }

        this.sendEvent(SYNC_EVENT_CURRENCY_BALANCE_CHANGED, extraObj);
    }

    @Subscribe
    public void onGoodBalanceChangedEvent(GoodBalanceChangedEvent goodBalanceChangedEvent) {
        JSONObject extraObj = new JSONObject();
        try {
            // Goods report the same three fields as currencies, so both balance events share one
            // payload shape.
            extraObj.put("itemId", goodBalanceChangedEvent.getGoodItemId());
            extraObj.put("balance", goodBalanceChangedEvent.getBalance());
            extraObj.put("amountAdded", goodBalanceChangedEvent.getAmountAdded());
        } catch (JSONException e) {
            DralatecUtils.LogError(TAG, "Couldn't prepare extra info for event: " + SYNC_EVENT_GOOD_BALANCE_CHANGED);
        }

        this.sendEvent(SYNC_EVENT_GOOD_BALANCE_CHANGED, extraObj);
    }

    @Subscribe
    public void onGoodEquippedEvent(GoodEquippedEvent goodEquippedEvent) {
        JSONObject extraObj = new JSONObject();
        try {
            // Equip and unequip payloads carry only the item id.
            extraObj.put("itemId", goodEquippedEvent.getGoodItemId());
        } catch (JSONException e) {
            DralatecUtils.LogError(TAG, "Couldn't prepare extra info for event: " + SYNC_EVENT_GOOD_EQUIPPED);
        }

        this.sendEvent(SYNC_EVENT_GOOD_EQUIPPED, extraObj);
    }

    @Subscribe
    public void onGoodUnEquippedEvent(GoodUnEquippedEvent goodUnEquippedEvent) {
        JSONObject extraObj = new JSONObject();
        try {
            extraObj.put("itemId", goodUnEquippedEvent.getGoodItemId());
        } catch (JSONException e) {
            DralatecUtils.LogError(TAG, "Couldn't prepare extra info for event: " + SYNC_EVENT_GOOD_UNEQUIPPED);
        }

        this.sendEvent(SYNC_EVENT_GOOD_UNEQUIPPED, extraObj);
    }

    @Subscribe
    public void onGoodUpgradeEvent(GoodUpgradeEvent goodUpgradeEvent) {
        JSONObject extraObj = new JSONObject();
        try {
            extraObj.put("itemId", goodUpgradeEvent.getGoodItemId());

            String vguId = goodUpgradeEvent.getCurrentUpgrade();
            // TextUtils.isEmpty is true for both null and "", so a good with no current upgrade is
            // sent as "none" and the field is always present.
            if (TextUtils.isEmpty(vguId)) {
                vguId = "none";
            }
            extraObj.put("currentUpgradeItemId", vguId);
        } catch (JSONException e) {
            DralatecUtils.LogError(TAG, "Couldn't prepare extra info for event: " + SYNC_EVENT_GOOD_UPGRADE);
        }

        this.sendEvent(SYNC_EVENT_GOOD_UPGRADE, extraObj);
    }

    /**
     * Event names passed to sendEvent; the c_ and g_ forms separate currency events from good
     * events.
     */
    private static final String SYNC_EVENT_CURRENCY_BALANCE_CHANGED   = "sync_c_balance_changed";
    private static final String SYNC_EVENT_GOOD_BALANCE_CHANGED       = "sync_g_balance_changed";
    private static final String SYNC_EVENT_GOOD_EQUIPPED              = "sync_g_equipped";
    private static final String SYNC_EVENT_GOOD_UNEQUIPPED            = "sync_g_unequipped";
    private static final String SYNC_EVENT_GOOD_UPGRADE               = "sync_g_upgrade";
}
