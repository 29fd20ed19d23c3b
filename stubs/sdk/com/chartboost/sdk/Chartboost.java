// Stand-in for the Chartboost SDK (an ad service, not rebuilt): its network always has an ad ready.
// A shown interstitial stays on screen until the back button closes it. The activity lifecycle that
// it is told of is written to the log under the tag "Chartboost".
package com.chartboost.sdk;

import android.app.Activity;
import android.util.Log;

public final class Chartboost {
    private static final String TAG = "Chartboost";

    private static ChartboostDelegate sDelegate = new ChartboostDelegate();
    private static String sShowingLocation = null;

    private Chartboost() {
    }

    public static void startWithAppId(Activity activity, String appId, String appSignature) {
        sShowingLocation = null;
        Log.i(TAG, "startWithAppId " + appId);
    }

    public static void setImpressionsUseActivities(boolean impressionsUseActivities) {
    }

    public static void setDelegate(ChartboostDelegate delegate) {
        sDelegate = delegate;
    }

    /**
     * Reports a cached ad at once; Chartboost fetches it over the network first.
     */
    public static void cacheInterstitial(String location) {
        sDelegate.didCacheInterstitial(location);
    }

    public static void showInterstitial(String location) {
        if (sDelegate.shouldDisplayInterstitial(location)) {
            sShowingLocation = location;
        }
    }

    public static boolean onBackPressed() {
        if (sShowingLocation == null) {
            return false;
        }
        String location = sShowingLocation;
        sShowingLocation = null;
        sDelegate.didDismissInterstitial(location);
        return true;
    }

    public static void onCreate(Activity activity) {
        Log.i(TAG, "onCreate");
    }

    public static void onStart(Activity activity) {
        Log.i(TAG, "onStart");
    }

    public static void onResume(Activity activity) {
        Log.i(TAG, "onResume");
    }

    public static void onPause(Activity activity) {
        Log.i(TAG, "onPause");
    }

    public static void onStop(Activity activity) {
        Log.i(TAG, "onStop");
    }

    public static void onDestroy(Activity activity) {
        Log.i(TAG, "onDestroy");
    }
}
