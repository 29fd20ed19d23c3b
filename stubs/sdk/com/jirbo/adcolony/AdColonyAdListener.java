// Stand-in for the AdColony SDK (an ad service, not rebuilt): told when an ad starts and when the
// attempt ends.
package com.jirbo.adcolony;

public interface AdColonyAdListener {
    void onAdColonyAdAttemptFinished(AdColonyAd ad);

    void onAdColonyAdStarted(AdColonyAd ad);
}
