package com.dralatec.sync;

import android.os.AsyncTask;

import com.dralatec.DralatecUtils;
import com.dralatec.highway.DralatecHighway;
import com.dralatec.highway.HighwayConfig;
import com.dralatec.highway.HighwayUtils;
import com.dralatec.highway.net.NetUtils;
import com.dralatec.sync.components.ISyncComponent;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Singleton that runs at most one state sync at a time: it posts every component's state to the
 * server and hands the state that the server keeps to every component.
 */
public class StateSyncer {

    /** Constants **/
    private static final String TAG = "DRALATEC StateSyncer";
    private static final String STATE_SYNC_REL_URL = "hotlanes/state";

    /** Private Members **/
    private static StateSyncer sInstance = null;
    /**
     * The sync that runs, or null. A sync that is given up is no longer this one, and its reply is
     * ignored.
     */
    private AsyncStateSyncer mRunningSync = null;
    /**
     * Once a 403 sets it, it stays set; nothing here clears it.
     */
    private boolean mIsDisabled = false;

    /** Singleton **/
    public static StateSyncer getInstance() {
        synchronized (StateSyncer.class) {
            if (sInstance == null) {
                sInstance = new StateSyncer();
            }
        }

        return sInstance;
    }

    private StateSyncer() {
    }

    /**
     * Syncs the state of every sync component with the server, in the background.
     */
    public synchronized void sync() {
        if (mIsDisabled) {
            DralatecUtils.LogError(TAG, "Unable to start state sync, since it's disabled");
            return;
        }

        // A call made while a sync runs is dropped, not queued.
        if (mRunningSync != null) {
            DralatecUtils.LogDebug(TAG, "Couldn't start state sync, since it's already running");
            return;
        }

        // Set under the lock before the task starts, so a second call sees it at once.
        mRunningSync = new AsyncStateSyncer();
        HighwayUtils.asyncTaskExecute(mRunningSync);
    }

    /**
     * @param eventName the name of the event to send
     * @param extraObj extra info sent with the event
     */
    public void sendEvent(String eventName, JSONObject extraObj) {
        DralatecHighway.getInstance().sendEvent(eventName, extraObj);
    }

    /**
     * Gives up the sync that runs: its reply will be ignored, and a new sync may start.
     */
    public synchronized void networkDisconnected() {
        if (mRunningSync != null) {
            DralatecUtils.LogDebug(TAG, "Network disconnected, giving up the running state sync");
            // The task keeps running; the identity check in syncState drops its reply.
            mRunningSync = null;
        }
    }

    /**
     * Shuts down state sync for good; this happens when the application may not sync state.
     */
    private void shutdown() {
        DralatecUtils.LogDebug(TAG, "Shutting down state sync!");

        // The flag and the running sync change together under the lock, and DralatecSync is told
        // after the lock is released.
        synchronized (this) {
            mIsDisabled = true;
            mRunningSync = null;
        }

        DralatecSync.getInstance().onStateSyncShutdown();
    }

    private class AsyncStateSyncer extends AsyncTask<Object, Object, Object> {

        @Override
        protected Object doInBackground(Object... params) {
            try {
                syncState();
            } catch (Exception e) {
                DralatecUtils.LogError(TAG, "Unable to sync state " + e.getLocalizedMessage());
            } finally {
                // Clears only its own slot, so a sync that was given up and replaced never nulls
                // out the newer one.
                synchronized (StateSyncer.this) {
                    if (mRunningSync == this) {
                        mRunningSync = null;
                    }
                }
            }
            return null;
        }

        private void syncState() throws Exception {
            JSONObject postData = HighwayUtils.generateDefaultHighwayJSON();
            JSONObject state = new JSONObject();
            // Every component adds its part to one shared state object, in the order
            // getSyncComponents gives.
            for (ISyncComponent component : DralatecSync.getInstance().getSyncComponents()) {
                component.addStateSyncInfo(state);
            }
            postData.put("state", state);

            HttpResponse response = NetUtils.post(postData,
                    HighwayConfig.getInstance().getFullUrl(STATE_SYNC_REL_URL));

            // Checked after the network call, so a reply that arrives after networkDisconnected
            // leaves the components untouched.
            synchronized (StateSyncer.this) {
                if (mRunningSync != this) {
                    DralatecUtils.LogDebug(TAG, "Ignoring the reply of a state sync that was given up");
                    return;
                }
            }

            // No reply at all gives -1, which takes the failure branch and never matches 403.
            int statusCode = response == null ? -1 : response.getStatusLine().getStatusCode();
            if (statusCode == 200) {
                // Every component gets the whole "state" object and takes its own part; a missing
                // "state" throws, and doInBackground logs it.
                JSONObject remoteStates = new JSONObject(EntityUtils.toString(response.getEntity()))
                        .getJSONObject("state");
                for (ISyncComponent component : DralatecSync.getInstance().getSyncComponents()) {
                    component.resetState(remoteStates);
                }
                DralatecUtils.LogDebug(TAG, "State synced successfully!");
            } else {
                DralatecUtils.LogError(TAG, "State sync failed with status code: " + statusCode);
                if (statusCode == 403) {
                    DralatecUtils.LogError(TAG, "This application is not allowed to state sync," +
                            " shutting down state sync!");
                    // Only a 403 shuts sync down; after any other failure, a later sync may still
                    // start.
                    StateSyncer.this.shutdown();
                }
            }
        }
    }
}
