/*
 * Each failure reason carries a fixed integer, 0, 1 or 2, returned by getValue.
 */
package com.dralatec.sync;

/**
 * Why a meta data sync failed.
 */
public enum MetaDataSyncErrorCode {
    GENERAL_ERROR(0),
    SERVER_ERROR(1),
    UPDATE_MODEL_ERROR(2);

    private final int mValue;

    MetaDataSyncErrorCode(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }
}
