// Stand-in for the AppLovin SDK (an ad service, not rebuilt): one ad.
package com.applovin.sdk;

public class AppLovinAd {
}
