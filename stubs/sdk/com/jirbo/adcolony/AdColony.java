// Stand-in for the AdColony SDK (an ad service, not rebuilt): every configured zone always has a
// video ready, and each video played to its end earns its V4VC reward.
package com.jirbo.adcolony;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class AdColony {
    private static final List<String> sZoneIds = new ArrayList<>();
    private static final List<AdColonyV4VCListener> sV4VCListeners = new ArrayList<>();

    private AdColony() {
    }

    /** A new configuration replaces the zones and the listeners of the one before. */
    public static synchronized void configure(Activity activity, String clientOptions, String appId,
                                              String... zoneIds) {
        sZoneIds.clear();
        sZoneIds.addAll(Arrays.asList(zoneIds));
        sV4VCListeners.clear();
    }

    public static synchronized void addV4VCListener(AdColonyV4VCListener listener) {
        sV4VCListeners.add(listener);
    }

    public static synchronized void addAdAvailabilityListener(AdColonyAdAvailabilityListener listener) {
        for (String zoneId : sZoneIds) {
            listener.onAdColonyAdAvailabilityChange(true, zoneId);
        }
    }

    static synchronized boolean isZoneConfigured(String zoneId) {
        return sZoneIds.contains(zoneId);
    }

    static synchronized List<AdColonyV4VCListener> getV4VCListeners() {
        return new ArrayList<>(sV4VCListeners);
    }
}
