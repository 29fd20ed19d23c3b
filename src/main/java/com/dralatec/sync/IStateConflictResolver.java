package com.dralatec.sync;

import org.json.JSONObject;

/**
 * Decides which state a sync component keeps when its local state and the server's differ.
 */
public interface IStateConflictResolver {

    /**
     * @param stateComponentName the name that the component's state goes by
     * @param localState the component's state on this device
     * @param remoteState the component's state on the server
     * @return the state that the component is to keep
     */
    JSONObject resolveStateConflict(String stateComponentName, JSONObject localState, JSONObject remoteState);

    /**
     * Keeps the server's state.
     */
    IStateConflictResolver ResolveWithRemote = new IStateConflictResolver() {
        @Override
        public JSONObject resolveStateConflict(String stateComponentName, JSONObject localState, JSONObject remoteState) {
            // localState is never read, so local changes that the server lacks are dropped; the
            // server's own object is returned.
            return remoteState;
        }
    };
}
