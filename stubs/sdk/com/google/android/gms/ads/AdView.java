// Stand-in for the AdMob SDK (an ad service, not rebuilt): a banner view whose network always has an
// ad ready, so every load succeeds.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    private AdSize mAdSize = null;
    private AdListener mAdListener = new AdListener() {};

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
        mAdSize = adSize;
    }

    public AdSize getAdSize() {
        return mAdSize;
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    /**
     * Loads synchronously here; AdMob loads asynchronously.
     */
    public void loadAd(AdRequest adRequest) {
        mAdListener.onAdLoaded();
    }
}
