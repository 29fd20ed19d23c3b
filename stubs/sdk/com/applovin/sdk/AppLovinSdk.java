// Stand-in for the AppLovin SDK (an ad service, not rebuilt): the SDK instance for one key.
package com.applovin.sdk;

import android.content.Context;

public final class AppLovinSdk {
    private AppLovinSdk() {
    }

    public static AppLovinSdk getInstance(String key, AppLovinSdkSettings settings, Context context) {
        return new AppLovinSdk();
    }
}
