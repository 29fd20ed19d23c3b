/*
 * Thin wrappers that send debug and error messages to Android's log under the tag the caller
 * gives.
 */
package com.dralatec;

import android.util.Log;

/**
 * Logging helpers of Dralatec.
 */
public class DralatecUtils {

    public static void LogDebug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void LogError(String tag, String message) {
        Log.e(tag, message);
    }
}
