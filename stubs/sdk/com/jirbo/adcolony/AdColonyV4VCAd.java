// Stand-in for the AdColony SDK (an ad service, not rebuilt): a rewarded video in one zone. On a
// configured zone it plays to its end at once and earns REWARD_AMOUNT; on any other zone the attempt
// ends with no video.
package com.jirbo.adcolony;

public class AdColonyV4VCAd extends AdColonyAd {
    public static final int REWARD_AMOUNT = 5;

    private final String mZoneId;
    private AdColonyAdListener mListener = null;

    public AdColonyV4VCAd(String zoneId) {
        mZoneId = zoneId;
    }

    public AdColonyV4VCAd withListener(AdColonyAdListener listener) {
        mListener = listener;
        return this;
    }

    /**
     * No dialog here; AdColony would ask the player first.
     */
    public AdColonyV4VCAd withConfirmationDialog() {
        return this;
    }

    public AdColonyV4VCAd withResultsDialog() {
        return this;
    }

    public void show() {
        if (AdColony.isZoneConfigured(mZoneId)) {
            mListener.onAdColonyAdStarted(this);
            for (AdColonyV4VCListener v4vcListener : AdColony.getV4VCListeners()) {
                v4vcListener.onAdColonyV4VCReward(new AdColonyV4VCReward(REWARD_AMOUNT));
            }
        }
        mListener.onAdColonyAdAttemptFinished(this);
    }
}
