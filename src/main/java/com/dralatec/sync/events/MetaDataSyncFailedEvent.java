/*
 * Carries a failed meta data sync's error code and message to bus subscribers; both are set once
 * in the constructor and only read afterwards.
 */
package com.dralatec.sync.events;

import com.dralatec.sync.MetaDataSyncErrorCode;

/**
 * Posted when a meta data sync has failed.
 */
public class MetaDataSyncFailedEvent {

    private MetaDataSyncErrorCode mErrorCode;
    private String mErrorMessage;

    public MetaDataSyncFailedEvent(MetaDataSyncErrorCode errorCode, String errorMessage) {
        mErrorCode = errorCode;
        mErrorMessage = errorMessage;
    }

    public MetaDataSyncErrorCode getErrorCode() {
        return mErrorCode;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }
}
