// Stand-in for the AppLovin SDK (an ad service, not rebuilt): its network always has an ad ready,
// and a shown ad is one that the player closes at once.
package com.applovin.adview;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;

public class AppLovinInterstitialAdDialog {
    private final AppLovinAd mAd = new AppLovinAd();
    private AppLovinAdDisplayListener mAdDisplayListener = null;

    AppLovinInterstitialAdDialog() {
    }

    public void setAdLoadListener(AppLovinAdLoadListener adLoadListener) {
        adLoadListener.adReceived(mAd);
    }

    public void setAdDisplayListener(AppLovinAdDisplayListener adDisplayListener) {
        mAdDisplayListener = adDisplayListener;
    }

    public void show() {
        if (mAdDisplayListener != null) {
            mAdDisplayListener.adDisplayed(mAd);
            mAdDisplayListener.adHidden(mAd);
        }
    }
}
