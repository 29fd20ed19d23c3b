/*
 * Syncs the core module's data. It reports ready as soon as it has registered on the bus. Accepted
 * meta data is stored as JSON text under "meta.<name>", next to its lastUpdate. Its state is every
 * KeyValueStorage entry whose key starts with "<name>.": getComponentState strips that prefix to
 * build the state sent in state sync, and privResetState adds it back. A subclass that overrides
 * only getComponentName therefore gets its own meta key and state prefix.
 */
package com.dralatec.sync.components;

import com.dralatec.DralatecUtils;
import com.dralatec.data.KeyValueStorage;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The sync component of Dralatec's core: it is ready as soon as it initializes, keeps its meta data
 * under "meta.<name>", and its state is the KeyValueStorage entries under "<name>.".
 */
public class CoreSyncComponent extends AbstractSyncComponent {

    private static final String TAG = "DRALATEC CoreSyncComponent";

    @Override
    public String getComponentName() {
        return "core";
    }

    @Override
    protected String getStateComponentName() {
        // Returns getComponentName, so a subclass's state goes under the same name it uses in meta
        // data sync.
        return getComponentName();
    }

    @Override
    public void initialize() {
        super.initialize();
        // Nothing else has to load first, so DralatecSync's readiness check runs as soon as the
        // bus registration is done.
        this.onComponentReady();
    }

    @Override
    protected boolean tryProcessMetaData(JSONObject componentMetaData, long lastUpdate) {
        // A reply part without a "data" object fails the update and leaves lastUpdate untouched,
        // so the next sync offers it again.
        if (componentMetaData == null) {
            return false;
        }
        KeyValueStorage.setValue("meta." + getComponentName(), componentMetaData.toString());
        // Written after the meta data; the base class then skips any later reply whose lastUpdate
        // is equal or older.
        KeyValueStorage.setValue(keyMetaDataLastUpdate(), String.valueOf(lastUpdate));
        return true;
    }

    @Override
    protected boolean privResetState(JSONObject state) {
        // Every existing state entry is set to null first, so keys missing from the new state are
        // not kept: local core.a and core.b with state {"b":"1"} end with only core.b = "1".
        for (String key : KeyValueStorage.getEntriesWithPrefix(getStatePrefix()).keySet()) {
            KeyValueStorage.setValue(key, null);
        }
        Iterator<String> keys = state.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // optString stores each value as text, so a nested object or number comes back as a
            // string in the next getComponentState.
            KeyValueStorage.setValue(getStatePrefix() + key, state.optString(key));
        }
        return true;
    }

    @Override
    protected JSONObject getComponentState() {
        JSONObject state = new JSONObject();
        try {
            for (Map.Entry<String, String> entry : KeyValueStorage.getEntriesWithPrefix(getStatePrefix()).entrySet()) {
                // Strips the prefix: the key "core.name" becomes "name" in the state object.
                state.put(entry.getKey().substring(getStatePrefix().length()), entry.getValue());
            }
        } catch (JSONException e) {
            DralatecUtils.LogError(TAG, "Couldn't read the state of " + getComponentName());
        }
        return state;
    }

    private String getStatePrefix() {
        return getComponentName() + ".";
    }
}
