package com.dralatec;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * Holds the one event bus of Dralatec. Events are posted from background threads (the syncers) as
 * well as from the main thread, so the bus takes them from any thread.
 */
public class BusProvider {

    private static Bus sInstance = null;

    public static Bus getInstance() {
        // The lock makes concurrent first calls share one bus, so no subscriber ends up registered
        // on a different bus than the posters.
        synchronized (BusProvider.class) {
            if (sInstance == null) {
                sInstance = new Bus(ThreadEnforcer.ANY);
            }
        }

        return sInstance;
    }

    private BusProvider() {
    }
}
