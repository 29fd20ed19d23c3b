package com.dralatec.store.events;

/**
 * Tells that the store has started and is ready.
 */
public class DralatecStoreInitializedEvent {
}
