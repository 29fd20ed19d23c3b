// Stand-in for the AdMob SDK (an ad service, not rebuilt): its network always has an ad ready, and
// a shown ad is one that the player opens and closes at once.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    private AdListener mAdListener = new AdListener() {};

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    /**
     * Loads synchronously here, unlike AdMob.
     */
    public void loadAd(AdRequest adRequest) {
        mAdListener.onAdLoaded();
    }

    public void show() {
        mAdListener.onAdOpened();
        mAdListener.onAdClosed();
    }
}
