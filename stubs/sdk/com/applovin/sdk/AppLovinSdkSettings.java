// Stand-in for the AppLovin SDK (an ad service, not rebuilt): the SDK's settings, none of them set.
package com.applovin.sdk;

public class AppLovinSdkSettings {
}
