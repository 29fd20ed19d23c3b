/*
 * Runs one meta-data sync at a time for the sync components registered in DralatecSync, through a
 * lazily created singleton. start() marks a sync as running, announces it and queues an AsyncTask;
 * the task asks every component to add its fields to one default JSON body, posts it to the meta
 * URL, and hands the parsed reply to each component in turn. Results go out as bus events and as
 * DralatecHighway events. A 403 reply disables the syncer and tells DralatecSync to stop waiting
 * for meta data. The flags are volatile because the background task writes them while other
 * threads read them.
 */
package com.dralatec.sync;

import android.os.AsyncTask;

import com.dralatec.BusProvider;
import com.dralatec.DralatecUtils;
import com.dralatec.highway.HighwayConfig;
import com.dralatec.highway.HighwayUtils;
import com.dralatec.highway.DralatecHighway;
import com.dralatec.highway.net.NetUtils;
import com.dralatec.highway.net.NetworkStateReceiver;
import com.dralatec.sync.components.ISyncComponent;
import com.dralatec.sync.events.MetaDataSyncFailedEvent;
import com.dralatec.sync.events.MetaDataSyncFinishedEvent;
import com.dralatec.sync.events.MetaDataSyncStartedEvent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class MetaDataSyncer {

    /** Constants **/
	private static final String TAG = "DRALATEC MetaDataSyncer";
	private static final String META_DATA_SYNC_REL_URL = "hotlanes/meta";

    public static final String EVENT_META_SYNC_STARTED = "meta_sync_started";
	public static final String EVENT_META_SYNC_FAILED = "meta_sync_failed";
	public static final String EVENT_META_SYNC_FINISHED = "meta_sync_finished";

	/** Private Members **/
    private static MetaDataSyncer sInstance = null;
	/**
	 * Guards against overlapping runs: start() sets it under the lock, and the background task
	 * clears it on every exit path.
	 */
	private volatile boolean mSyncingMetaData = false;
	/**
	 * Read by DralatecSync when the Highway uid changes, to decide whether state sync may start
	 * without waiting for another meta-data run.
	 */
	private volatile boolean mMetadataSynced = false;
	/**
	 * Only shutdown() sets this, and nothing shown clears it, so after a 403 every later start()
	 * returns early.
	 */
	private volatile boolean mIsDisabled = false;

	/** Singleton **/
	public static MetaDataSyncer getInstance() {
		// Locking on the class keeps two threads from each creating an instance on the first call.
		synchronized (MetaDataSyncer.class) {
			if (sInstance == null) {
                sInstance = new MetaDataSyncer();
			}
		}
		
		return sInstance;
	}
	
	private MetaDataSyncer() {
	}

	/**
	 * sync's all MetaData for all SyncComponent of this user on this device.
     * @see ISyncComponent#addMetaDataSyncInfo(org.json.JSONObject)
     * @see ISyncComponent#tryProcessMetaData(org.json.JSONObject)
	 */
	public synchronized void start() {
        // The disabled check comes first, so a shut-down syncer logs an error instead of reporting
        // a run in progress.
        if (mIsDisabled) {
            DralatecUtils.LogError(TAG, "Unable to start meta data sync, since it's disabled");
            return;
        }

        if (mSyncingMetaData) {
            DralatecUtils.LogDebug(TAG, "Couldn't start meta data sync, since it's already running");
            return;
        }

        // Set before the task is queued, so a second start() that arrives before the task runs
        // still sees a sync in progress and returns.
        mSyncingMetaData = true;

		fireMetaDataSyncStarted();

        // The network work runs off the calling thread; start() returns without waiting for the
        // result.
        HighwayUtils.asyncTaskExecute(new AsyncMetaDataSyncer());
	}

    /**
     * @return true if the current user's meta data has been already synced from the server once,
     *              or false otherwise.
     */
    public synchronized boolean isMetaDataSynced() {
        return mMetadataSynced;
    }

    /**
     * Shuts down the sync of meta data.
     * This method is most likely to occur when your application is unallowed to perform sync service
     */
    private void shutdown() {
        // The running flag is cleared here and again by the task's finally block; both leave it
        // false.
        DralatecUtils.LogDebug(TAG, "Shutting down meta data sync!");

        mSyncingMetaData = false;
        mMetadataSynced = false;
        mIsDisabled = true;

        // Lets DralatecSync stop waiting for meta data and try state sync right away.
        DralatecSync.getInstance().onMetaDataSyncShutdown();
    }

	private void fireMetaDataSyncStarted() {
        DralatecUtils.LogDebug(TAG, "Meta data sync started!");
		BusProvider.getInstance().post(new MetaDataSyncStartedEvent());
        DralatecHighway.getInstance().sendEvent(EVENT_META_SYNC_STARTED, new JSONObject());
	}
	
	private void fireMetaDataSyncFinished(List<String> updatedComponents) {
        DralatecUtils.LogDebug(TAG, "Meta data synced successfully!");
		BusProvider.getInstance().post(new MetaDataSyncFinishedEvent(updatedComponents));
        DralatecHighway.getInstance().sendEvent(EVENT_META_SYNC_FINISHED, new JSONObject());
	}
	
	private void fireMetaDataSyncFailed(MetaDataSyncErrorCode errorCode, String errorMessage) {
        DralatecUtils.LogError(TAG, "Meta data sync failed (" + errorCode + "): " + errorMessage);
		BusProvider.getInstance().post(new MetaDataSyncFailedEvent(errorCode, errorMessage));
        JSONObject extraObj = new JSONObject();
        try {
            // The numeric code is sent with the event; if putting it fails, the event still goes
            // out with an empty extra object.
            extraObj.put("errorCode", errorCode.getValue());
        } catch (JSONException e) {
            DralatecUtils.LogError(TAG, "Couldn't prepare extra info for event: " + EVENT_META_SYNC_FAILED);
        }
        DralatecHighway.getInstance().sendEvent(EVENT_META_SYNC_FAILED, extraObj);
	}
	
	private class AsyncMetaDataSyncer extends AsyncTask<Object, Object, Object> {

		@Override
		protected Object doInBackground(Object... params) {
			syncMetaData();
			return null;
		}

		private void syncMetaData() {
            // This check sits outside the try, so the finally block does not run on this path;
            // that is why the flag is cleared by hand below.
            if (!NetworkStateReceiver.isNetworkAvailable()) {
                fireMetaDataSyncFailed(MetaDataSyncErrorCode.SERVER_ERROR,
                        "Unable to perform sync since network is unavailable");
                mSyncingMetaData = false;
                return;
            }

			try {
				JSONObject postData = HighwayUtils.generateDefaultHighwayJSON();

                // All components write into the same body, so a single POST carries every
                // component's sync info.
                for (ISyncComponent component : DralatecSync.getInstance().getSyncComponents()) {
                    component.addMetaDataSyncInfo(postData);
                }

				HttpResponse response = NetUtils.post(postData, 
						HighwayConfig.getInstance().getFullUrl(META_DATA_SYNC_REL_URL));

				// Only an exact 200 counts as success; a null response or any other status takes
				// the error branch.
				if (response != null && response.getStatusLine().getStatusCode() == 200) {
					HttpEntity entity = response.getEntity();
					String result = EntityUtils.toString(entity);

                    DralatecUtils.LogDebug(TAG, "(AsyncMetaDataSyncer) Got a success response from " +
                            "server with data: " + result);

                    JSONObject metaDataUpdateJSON = new JSONObject(result);

                    List<String> updatedComponents = new ArrayList<String>();
                    for (ISyncComponent component : DralatecSync.getInstance().getSyncComponents()) {
                        // The first FAILED result stops the loop, so mMetadataSynced stays false
                        // and no finished event is posted; components already visited are not
                        // revisited.
                        ISyncComponent.ProcessResult processResult = component.tryProcessMetaData(metaDataUpdateJSON);
                        if (processResult == ISyncComponent.ProcessResult.FAILED) {
                            fireMetaDataSyncFailed(MetaDataSyncErrorCode.UPDATE_MODEL_ERROR,
                                    "Unable to update meta data for " + component.getComponentName());
                            return;
                        } else if (processResult == ISyncComponent.ProcessResult.FINISHED_UPDATED) {
                            updatedComponents.add(component.getComponentName());
                        }
                    }

                    // Set only after every component processed the reply without FAILED; state
                    // sync in DralatecSync waits on this flag.
                    mMetadataSynced = true;

					fireMetaDataSyncFinished(updatedComponents);
				}
				else {
                    // -1 marks a missing response in the message, for example "...no response: -1"
                    // when post returned null.
                    int statusCode = -1;
                    if (response != null) {
                        statusCode = response.getStatusLine().getStatusCode();
                    }
					fireMetaDataSyncFailed(MetaDataSyncErrorCode.SERVER_ERROR, "Got a server error or " +
                            "status code different than 200 or no response: " + statusCode);

                    // 403 is the only status that shuts the syncer down, and the failed event has
                    // already been posted by then.
                    if (statusCode == 403) {
                        DralatecUtils.LogError(TAG, "This application is not allowed to meta data sync," +
                                " shutting down meta data sync!");
                        MetaDataSyncer.this.shutdown();
                    }
				}
			} catch (Exception e) {
				// A parse error on the reply or an exception thrown by a component lands here as
				// GENERAL_ERROR, and the finally block still clears the running flag.
				fireMetaDataSyncFailed(MetaDataSyncErrorCode.GENERAL_ERROR, "Unable to sync meta data " + e.getLocalizedMessage());
			}
            finally {
				mSyncingMetaData = false;
			}
		}
	}
	
}
