package com.dralatec.sync.components;

import org.json.JSONObject;

/**
 * A part of the game's data that DralatecSync keeps in sync with the Highway server: its meta data
 * and its state.
 */
public interface ISyncComponent {

    /**
     * FINISHED_NOT_UPDATED means the reply had no part for this component or nothing newer. FAILED
     * means a newer update could not be applied.
     */
    enum ProcessResult {
        FINISHED_UPDATED,
        FINISHED_NOT_UPDATED,
        FAILED
    }

    /**
     * Keys this component's part of meta data replies and its lastUpdate entry. The state may go
     * by a different name.
     */
    String getComponentName();

    /**
     * Starts the component; it tells DralatecSync once it is ready.
     */
    void initialize();

    /**
     * Undoes initialize.
     */
    void shutdown();

    /**
     * Adds what the server needs to know of this component's meta data to a meta data sync request.
     * @param metaDataSyncInfo the request body
     */
    void addMetaDataSyncInfo(JSONObject metaDataSyncInfo);

    /**
     * @param metaDataUpdate the server's reply to a meta data sync, with a part for each component
     * @return whether this component's meta data was updated from the reply, or failed to be
     */
    ProcessResult tryProcessMetaData(JSONObject metaDataUpdate);

    /**
     * Puts this component's state, under its state name, into a state sync request's state.
     * @param state the request's state
     */
    void addStateSyncInfo(JSONObject state);

    /**
     * Resets this component's state from the server's states, when its part differs from the local
     * state.
     * @param remoteStates the server's states, by state name
     */
    void resetState(JSONObject remoteStates);
}
