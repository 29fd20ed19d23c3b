package com.dralatec.cocos2dx.store;

import com.dralatec.BusProvider;
import com.dralatec.DralatecUtils;
import com.dralatec.cocos2dx.common.AbstractDralatecService;
import com.dralatec.store.data.StoreInfo;
import com.dralatec.store.events.DralatecStoreInitializedEvent;
import com.squareup.otto.Produce;

/**
 * Singleton service that bridges the game's native store calls to Dralatec. Its creation starts the
 * store: StoreInfo is loaded from what is stored, and from then on whoever registers on the bus for
 * DralatecStoreInitializedEvent is told that the store is ready.
 */
public class StoreService extends AbstractDralatecService {

    private static final String TAG = "DRALATEC StoreService";

    private static StoreService sInstance = null;

    public static StoreService getInstance() {
        synchronized (StoreService.class) {
            if (sInstance == null) {
                sInstance = new StoreService();
            }
        }

        return sInstance;
    }

    private StoreService() {
        // Missing or unreadable meta data leaves StoreInfo's items as they were, and the service
        // still starts.
        if (!StoreInfo.loadFromDB()) {
            DralatecUtils.LogDebug(TAG, "No store meta data stored yet");
        }
        // Once registered, the bus calls the producer below for every later subscriber to
        // DralatecStoreInitializedEvent.
        BusProvider.getInstance().register(this);
    }

    @Produce
    public DralatecStoreInitializedEvent produceStoreInitialized() {
        return new DralatecStoreInitializedEvent();
    }
}
