package com.dralatec.sync.events;

/**
 * Posted when DralatecSync has initialized.
 */
public class DralatecSyncInitializedEvent {
}
