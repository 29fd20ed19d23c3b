package com.dralatec.sync.events;

/**
 * Posted when a meta data sync starts.
 */
public class MetaDataSyncStartedEvent {
}
