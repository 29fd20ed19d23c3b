// Stand-in for the AdColony SDK (an ad service, not rebuilt): told when a zone's ads come and go.
package com.jirbo.adcolony;

public interface AdColonyAdAvailabilityListener {
    void onAdColonyAdAvailabilityChange(boolean available, String zoneId);
}
