package com.dralatec.sync.events;

import java.util.List;

/**
 * Posted when a meta data sync has finished.
 */
public class MetaDataSyncFinishedEvent {

    private List<String> mUpdatedComponents;

    /**
     * The list is kept as given, not copied. An empty list means no component was updated.
     */
    public MetaDataSyncFinishedEvent(List<String> updatedComponents) {
        mUpdatedComponents = updatedComponents;
    }

    /**
     * @return the names of the components whose meta data was updated
     */
    public List<String> getUpdatedComponents() {
        return mUpdatedComponents;
    }
}
