package com.dralatec.sync.components;

import com.dralatec.BusProvider;
import com.dralatec.DralatecUtils;
import com.dralatec.data.KeyValueStorage;
import com.dralatec.sync.DralatecSync;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The parts that all sync components share: registering on the bus, lastUpdate bookkeeping of meta
 * data, and state conflict resolution through DralatecSync's StateConflictResolver.
 */
public abstract class AbstractSyncComponent implements ISyncComponent {

    /**
     * Tag for error logs from the shared sync steps.
     */
    private static final String TAG = "DRALATEC AbstractSyncComponent";

    /**
     * @return the name that this component's state goes by in state sync
     */
    protected abstract String getStateComponentName();

    /**
     * Applies new meta data of this component.
     * @param componentMetaData this component's part of the server's reply
     * @param lastUpdate the time of the update, to be stored once the meta data is applied
     * @return true when the meta data was applied
     */
    protected abstract boolean tryProcessMetaData(JSONObject componentMetaData, long lastUpdate);

    /**
     * @param state the state to apply
     * @return true when it was applied
     */
    protected abstract boolean privResetState(JSONObject state);

    protected abstract JSONObject getComponentState();

    @Override
    public void initialize() {
        // Registering lets a subclass's @Subscribe handlers get bus events; shutdown unregisters
        // them, after which events posted to them reach no subscriber.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void shutdown() {
        BusProvider.getInstance().unregister(this);
    }

    protected void onComponentReady() {
        DralatecSync.getInstance().checkComponentsReady();
    }

    protected void sendEvent(String eventName, JSONObject extraObj) {
        DralatecSync.getInstance().sendStateSyncEvent(eventName, extraObj);
    }

    protected String keyMetaDataLastUpdate() {
        // For example, the "core" component gets SYNC_DB_KEY_PREFIX + "core.lastUpdate".
        return DralatecSync.SYNC_DB_KEY_PREFIX + getComponentName() + ".lastUpdate";
    }

    private long getMetaDataLastUpdate() {
        String lastUpdate = KeyValueStorage.getValue(keyMetaDataLastUpdate());
        // A missing entry reads as 0, so the first reply with a positive lastUpdate counts as
        // newer. A stored value that is not a number makes Long.parseLong throw.
        return lastUpdate == null ? 0 : Long.parseLong(lastUpdate);
    }

    @Override
    public void addMetaDataSyncInfo(JSONObject metaDataSyncInfo) {
        try {
            JSONObject componentInfo = new JSONObject();
            // Tells the server which meta data time this component already has.
            componentInfo.put("lastUpdate", getMetaDataLastUpdate());
            metaDataSyncInfo.put(getComponentName(), componentInfo);
        } catch (JSONException e) {
            DralatecUtils.LogError(TAG, "Couldn't add meta data sync info of " + getComponentName());
        }
    }

    @Override
    public ProcessResult tryProcessMetaData(JSONObject metaDataUpdate) {
        JSONObject componentUpdate = metaDataUpdate.optJSONObject(getComponentName());
        if (componentUpdate == null) {
            return ProcessResult.FINISHED_NOT_UPDATED;
        }

        long lastUpdate = componentUpdate.optLong("lastUpdate");
        // Only a strictly newer update is applied, and an equal time counts as already applied. A
        // reply without lastUpdate reads as 0, so it never beats the default.
        if (lastUpdate <= getMetaDataLastUpdate()) {
            return ProcessResult.FINISHED_NOT_UPDATED;
        }

        // A missing "data" part is passed on as null, and the subclass decides what that means. If
        // the subclass returns false, the stored lastUpdate stays as it was and the update is
        // tried again on a later sync.
        return tryProcessMetaData(componentUpdate.optJSONObject("data"), lastUpdate) ?
                ProcessResult.FINISHED_UPDATED : ProcessResult.FAILED;
    }

    @Override
    public void addStateSyncInfo(JSONObject state) {
        try {
            state.put(getStateComponentName(), getComponentState());
        } catch (JSONException e) {
            DralatecUtils.LogError(TAG, "Couldn't add state of " + getComponentName());
        }
    }

    @Override
    public void resetState(JSONObject remoteStates) {
        JSONObject remoteState = remoteStates.optJSONObject(getStateComponentName());
        JSONObject localState = getComponentState();
        // The resolver is asked only where the states differ. When the server has no part for this
        // component, the local state stays as it is.
        if (remoteState == null || sameJSON(localState, remoteState)) {
            return;
        }

        JSONObject resolvedState = DralatecSync.getInstance().StateConflictResolver
                .resolveStateConflict(getStateComponentName(), localState, remoteState);
        // Whatever the resolver returns is applied, including the local state unchanged.
        if (!privResetState(resolvedState)) {
            DralatecUtils.LogError(TAG, "Couldn't reset the state of " + getComponentName());
        }
    }

    /**
     * @return true when both hold the same values under the same keys, whatever their order
     */
    private static boolean sameJSON(Object first, Object second) {
        // Values that are not objects are compared by their text, so 1 and "1" count as equal, and
        // arrays must also match in order.
        if (!(first instanceof JSONObject) || !(second instanceof JSONObject)) {
            return String.valueOf(first).equals(String.valueOf(second));
        }

        JSONObject firstJSON = (JSONObject) first;
        JSONObject secondJSON = (JSONObject) second;
        // Equal sizes plus every key of the first being found in the second means both have the
        // same keys, so one pass is enough.
        if (firstJSON.length() != secondJSON.length()) {
            return false;
        }
        Iterator<String> keys = firstJSON.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (!secondJSON.has(key) || !sameJSON(firstJSON.opt(key), secondJSON.opt(key))) {
                return false;
            }
        }
        return true;
    }
}
