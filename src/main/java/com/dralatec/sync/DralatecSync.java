package com.dralatec.sync;

import com.dralatec.BusProvider;
import com.dralatec.DralatecUtils;
import com.dralatec.highway.HighwayUtils;
import com.dralatec.highway.DralatecHighway;
import com.dralatec.highway.events.HighwayNetworkDisconnectedEvent;
import com.dralatec.highway.events.HighwayUidChangedEvent;
import com.dralatec.sync.components.CoreSyncComponent;
import com.dralatec.sync.components.ISyncComponent;
import com.dralatec.sync.components.LevelUpSyncComponent;
import com.dralatec.sync.components.StoreSyncComponent;
import com.dralatec.sync.events.MetaDataSyncFinishedEvent;
import com.dralatec.sync.events.DralatecSyncInitializedEvent;
import com.squareup.otto.Subscribe;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

/**
 * Singleton that sets up the sync components and decides when meta data sync and state sync start.
 */
public class DralatecSync {

    /** Constants **/
    public static final String EVENT_DRALATEC_SYNC_INITIALIZED = "sync_init";

    public static final String SYNC_DB_KEY_PREFIX = "dralatec.sync.";

	/** Private Members **/
    private static final String TAG = "DRALATEC DralatecSync";
	private static DralatecSync sInstance = null;

    private boolean mSyncInitialized = false;
	/**
	 * Raised once for each added component and lowered once for each ready signal; zero means all
	 * are ready, so each component must signal exactly once.
	 */
	private int mUnreadyComponentsCount = 0;

    private volatile boolean mSyncMetaData = false;
    private boolean mSyncState = false;

    private Set<ISyncComponent> mSyncComponents = new HashSet<ISyncComponent>();

    /** Configuration Options **/

    /**
     * You can assign a state resolver to override the default behavior of conflict resolution in DralatecSync
     */
    public IStateConflictResolver StateConflictResolver = IStateConflictResolver.ResolveWithRemote;

    /** Singleton **/
	public static DralatecSync getInstance() {
		synchronized (DralatecSync.class) {
			if (sInstance == null) {
				sInstance = new DralatecSync();
			}
		}
		
		return sInstance;
	}

    /**
     * initialize DralatecSync
     * @param syncMetaData whether or not to sync meta data
     * @param syncState whether or not to sync state
     */
    public synchronized void initialize(boolean syncMetaData, boolean syncState) {
        if (mSyncInitialized) {
            DralatecUtils.LogDebug(TAG, "Dralatec Sync can't be initialized twice !");
            return;
        }

        DralatecUtils.LogDebug(TAG, "Dralatec Sync is initializing...");

        this.mSyncMetaData = syncMetaData;
        this.mSyncState = syncState;

        // Registered before the components are set up, so bus events posted while they initialize
        // already reach this object.
        BusProvider.getInstance().register(this);

        setupSyncComponents();

        // Marked only after setup finishes, yet any second call is refused, since the method is
        // synchronized.
        mSyncInitialized = true;

        fireDralatecSyncInitialized();
    }

    /**
     * Called whenever a sync component is signaled ready.
     *
     * This method counts sync components as they are ready.  When all components are ready,
     * meta-data sync and state sync are started.
     */
    public synchronized void checkComponentsReady() {
        // With three components, the third call brings the count from 1 to 0 and starts syncing;
        // any extra call drives it negative and syncing never starts again.
        mUnreadyComponentsCount--;

        if (allComponentsReady()) {
            if (mSyncMetaData) {
                MetaDataSyncer.getInstance().start();
            } else {
                DralatecUtils.LogDebug(TAG, "Skipping meta-data sync (configuration)");
            }

            // When meta data is synced too, state sync waits for it to finish
            if (mSyncState) {
                // With meta data on, state sync starts from onMetaDataSyncFinished or
                // onMetaDataSyncShutdown instead.
                if (!mSyncMetaData) {
                    StateSyncer.getInstance().sync();
                } else {
                    DralatecUtils.LogDebug(TAG, "Skipping state sync (waiting for meta-data to sync)");
                }
            } else {
                DralatecUtils.LogDebug(TAG, "Skipping state sync (configuration)");
            }
        }
    }

    /**
     * @return true will be returned if all components are ready, false otherwise.
     */
    private synchronized boolean allComponentsReady() {
        return mUnreadyComponentsCount == 0;
    }

    /**
     * this is the method for dispatching state-sync events
     * @param eventName the name of the event to send
     * @param extraObj extra info sent with the event
     */
    public synchronized void sendStateSyncEvent(String eventName, JSONObject extraObj) {
        if (mSyncState) {
            StateSyncer.getInstance().sendEvent(eventName, extraObj);
        }
    }

    /**
     * this method is being called from the MetaDataSyncer when it is shutting down
     */
    public void onMetaDataSyncShutdown() {
        // Meta data sync is now treated as switched off, so uid changes no longer wait for it.
        mSyncMetaData = false;
        tryStartStateSync();
    }

    /**
     * this method is being called from the StateSyncer when it is shutting down
     */
    public void onStateSyncShutdown() {
        mSyncState = false;

        for (ISyncComponent component : getSyncComponents()) {
            component.shutdown();
        }

		// After this, no uid change, meta data or network event reaches this object.
		BusProvider.getInstance().unregister(this);
    }

    /**
     * @param event HighwayUidChangedEvent is fired when the Highway uid changes. State sync is
     *              tried if meta data sync is off or meta data has already been synced.
     */
    @Subscribe
    public void onHighwayUidChanged(HighwayUidChangedEvent event) {
        // The second check is reached only when mSyncMetaData is true, so this reads as: meta data
        // is off, or it has already synced once.
        if (!mSyncMetaData || (mSyncMetaData && MetaDataSyncer.getInstance().isMetaDataSynced())) {
            tryStartStateSync();
        }
    }

    /**
     * @param event MetaDataSyncFinishedEvent is being fired when meta data sync is finished, so
     *              we can try to start state sync, but we may have other attempts for syncing
     *              state in this moment (onHighwayUidChanged()), so we need to consider these too.
     */
    @Subscribe
    public void onMetaDataSyncFinished(MetaDataSyncFinishedEvent event) {
        tryStartStateSync();
    }

    /**
     * Passed on only while state sync is on; after onStateSyncShutdown it is skipped.
     */
    @Subscribe
    public void onNetworkDisconnected(HighwayNetworkDisconnectedEvent event) {
        if (mSyncState) {
            StateSyncer.getInstance().networkDisconnected();
        }
    }

    /**
     * we really need to sync the state if:
     * 1. state sync is allowed by the developer
     * 2. all the components are initialized and ready.
     */
    private synchronized void tryStartStateSync() {
        // Called on uid change, when meta data finishes and when meta data shuts down, so
        // StateSyncer may be asked to sync more than once.
        if (mSyncState && allComponentsReady()) {
            DralatecUtils.LogDebug(TAG, "Decided to sync state.");
            StateSyncer.getInstance().sync();
        } else {
            DralatecUtils.LogDebug(TAG, "Decided not to sync state. mSyncState: " + mSyncState + " " +
                    "allComponentsReady: " + allComponentsReady());
        }
    }

    private void fireDralatecSyncInitialized() {
        DralatecUtils.LogDebug(TAG, "Dralatec Sync is initialized!");
        BusProvider.getInstance().post(new DralatecSyncInitializedEvent());
        DralatecHighway.getInstance().sendEvent(EVENT_DRALATEC_SYNC_INITIALIZED, new JSONObject());
    }

    /**
     * Add a component to be sync'd.
     * @param syncComponent the sync component to add.
     */
    private void addComponent(ISyncComponent syncComponent) {
        // A HashSet keeps the components in no defined order, so the order of initialization and
        // of processing a reply is not fixed.
        mSyncComponents.add(syncComponent);
        mUnreadyComponentsCount++;
    }

    /**
     * Adds all Sync Components.
     */
    private void setupSyncComponents() {
		DralatecUtils.LogDebug(TAG, "Adding valid Sync components");

		// The core component is always added; store and level-up components depend on the flags
		// that HighwayUtils returns.
		addComponent(new CoreSyncComponent());

        if (HighwayUtils.isStoreComponentAvailable()) {
            addComponent(new StoreSyncComponent());
        }

        if (HighwayUtils.isLevelUpComponentAvailable()) {
            addComponent(new LevelUpSyncComponent());
        }

		// All components are added before any is initialized, so the count is complete before a
		// ready signal can lower it.
		for (ISyncComponent component : mSyncComponents) {
			component.initialize();
		}
	}

    /**
     * Getter for SyncComponents.
     * @return Collection<ISyncComponent> the currently used SyncComponents
     */
    public Collection<ISyncComponent> getSyncComponents() {
        // A read-only view over the live set, not a copy; changes to the set show through it.
        return Collections.unmodifiableCollection(mSyncComponents);
    }
}
