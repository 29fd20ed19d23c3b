/*
 * Drives each ad network through the static calls on Ads inside the activity that GameTest
 * launches, and checks three kinds of result: views added to the root layout, messages logged
 * under the tags "skads.Ads" and "Chartboost", and the native callbacks that runGLEvents reports
 * from the GL event queue. The ad SDKs in this build always have an ad ready and answer at once.
 * AdMob and AppLovin interstitials open and close within show(), while a Chartboost interstitial
 * stays until the back button.
 */
package com.zennebex.skads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;
import com.jirbo.adcolony.AdColonyV4VCAd;
import com.jirbo.adcolony.AdColonyV4VCReward;
import com.zennebex.megadrop.GameTest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

public class AdsTest extends GameTest {
    /**
     * The callbacks queued by an interstitial that opens and closes within one show, in that
     * order.
     */
    private static final List<String> SHOWN = Arrays.asList("sharedOnWillPresentInterstitial", "sharedOnDidDismissInterstitial");
    private static final List<String> NOTHING = Collections.emptyList();

    /**
     * Gathers only the message text, in the order ShadowLog recorded it, so a test can compare
     * whole sequences.
     */
    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void adMobBannerShowsHidesAndHasItsHeightAndInterstitialLoads() {
        // With empty unit ids no banner layout is added, so the root keeps only the GL view and
        // the height is 0.
        Ads.sharedInitAdMob("", "");
        assertEquals(1, activity.getRootFrameLayout().getChildCount());
        assertEquals(0, Ads.sharedGetBannerHeight(0), 0);

        Ads.sharedInitAdMob("banner-unit", "interstitial-unit");
        // The banner is the first child of a RelativeLayout added after the GL view, at index 1.
        AdView banner = (AdView) ((RelativeLayout) activity.getRootFrameLayout().getChildAt(1)).getChildAt(0);
        assertEquals(View.GONE, banner.getVisibility());
        Ads.sharedShowBanner(0);
        assertEquals(View.VISIBLE, banner.getVisibility());
        Ads.sharedHideBanner(0);
        assertEquals(View.GONE, banner.getVisibility());

        float density = activity.getResources().getDisplayMetrics().density;
        // SMART_BANNER is 50dp, so at density 1.5 the height is round(75.0) = 75 pixels.
        assertEquals(Math.round(50 * density), Ads.sharedGetBannerHeight(0), 0);
        assertEquals(0, Ads.sharedGetBannerHeight(1), 0);
        assertTrue(logs("skads.Ads").contains("AdMob interstitial loaded"));
    }

    @Test
    public void chartboostStartsAndCachesOnlyWithCredentials() {
        Ads.sharedAddNetworkToEvent(1, "level");
        // With either credential empty, nothing reaches Chartboost's log and the event queues no
        // callback.
        Ads.sharedInitChartboost("", "signature");
        Ads.sharedInitChartboost("app-id", "");
        Ads.sharedOnEvent("level", 1);
        assertEquals(NOTHING, runGLEvents());
        assertTrue(logs("Chartboost").isEmpty());

        Ads.sharedInitChartboost("app-id", "signature");
        assertEquals(Arrays.asList("startWithAppId app-id", "onCreate", "onStart"), logs("Chartboost"));
        assertTrue(logs("skads.Ads").contains("CHARTBOOST DID CACHE INTERSTITIAL 'Default"));
        Ads.sharedOnEvent("level", 1);
        // Only will-present is queued, since the shown Chartboost ad stays until it is dismissed.
        assertEquals(Collections.singletonList("sharedOnWillPresentInterstitial"), runGLEvents());
    }

    @Test
    public void appLovinInterstitialNeedsItsKey() {
        Ads.sharedAddNetworkToEvent(2, "level");
        Ads.sharedInitAppLovin("");
        Ads.sharedOnEvent("level", 1);
        assertEquals(NOTHING, runGLEvents());

        Ads.sharedInitAppLovin("sdk-key");
        Ads.sharedOnEvent("level", 1);
        assertEquals(SHOWN, runGLEvents());
        assertTrue(logs("skads.Ads").contains("AppLovin ad displayed"));
    }

    @Test
    public void eventsRotateThroughTheirNetworksWithinTheMinimumDelay() {
        Ads.sharedInitAdMob("", "interstitial-unit");
        Ads.sharedInitAppLovin("sdk-key");
        Ads.sharedAddNetworkToEvent(0, "level");
        Ads.sharedAddNetworkToEvent(2, "level");
        Ads.sharedAddNetworkToEvent(2, "level");

        // Trace: the first event shows an ad, the one right after shows none, and the next two and
        // the one after the delay is set to 0 each show one, four in all. They alternate AdMob and
        // AppLovin even though AppLovin was added twice.
        Ads.sharedOnEvent("level", 0);
        assertEquals(SHOWN, runGLEvents());
        Ads.sharedOnEvent("level", 0);
        assertEquals(NOTHING, runGLEvents());
        Ads.sharedOnEvent("level", 1);
        Ads.sharedOnEvent("level", 1);
        Ads.sharedSetMinDelayBetweenEvents(0);
        Ads.sharedOnEvent("level", 0);
        assertEquals(Arrays.asList("AdMob interstitial opened", "AppLovin ad displayed",
                "AdMob interstitial opened", "AppLovin ad displayed"), shownAds());

        Ads.sharedAddNetworkToEvent(0, "later");
        // A network added to a new event shows nothing here, so the count stays at 4.
        Ads.sharedOnEvent("later", 1);
        assertEquals(4, shownAds().size());
    }

    private static List<String> shownAds() {
        List<String> shown = new ArrayList<>();
        for (String message : logs("skads.Ads")) {
            if (message.equals("AdMob interstitial opened") || message.equals("AppLovin ad displayed")) {
                shown.add(message);
            }
        }
        return shown;
    }

    @Test
    public void rewardedVideoRewardsOnlyOnAConfiguredZone() {
        // Without AdColony configured, the attempt ends with no video and only dismiss is queued.
        Ads.sharedShowRewardedVideo(3);
        assertEquals(Collections.singletonList("sharedOnDidDismissInterstitial"), runGLEvents());

        Ads.sharedInitAdColony("app-id", "zone-id");
        Ads.sharedShowRewardedVideo(3);
        List<Runnable> events = glView().takeQueuedEvents();
        assertEquals(Arrays.asList("sharedOnWillPresentInterstitial", "sharedOnVideoRewardReceived",
                "sharedOnDidDismissInterstitial"), nativeCallbacks(events));
        // Reads the reward that the second queued event holds in its val$adColonyV4VCReward field.
        AdColonyV4VCReward reward = ReflectionHelpers.getField(events.get(1), "val$adColonyV4VCReward");
        assertEquals(AdColonyV4VCAd.REWARD_AMOUNT, reward.amount());
    }

    @Test
    public void backButtonClosesAShowingChartboostAdElseFinishes() {
        Ads.sharedInitChartboost("app-id", "signature");
        Ads.sharedAddNetworkToEvent(1, "level");
        Ads.sharedOnEvent("level", 1);
        runGLEvents();

        // Chartboost clears its showing ad and reports the dismissal, so the back press is used up
        // and the activity stays.
        activity.onBackPressed();
        assertEquals(Collections.singletonList("sharedOnDidDismissInterstitial"), runGLEvents());
        assertFalse(activity.isFinishing());

        // With no Chartboost ad showing, the back press finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lifecycleReachesChartboostOnceStarted() {
        Ads.sharedInitChartboost("app-id", "signature");
        // Only events after startWithAppId are logged, and restart shows up as a second onStart
        // before onResume.
        controller.pause().stop().restart().resume().pause().stop().destroy();

        assertEquals(Arrays.asList("startWithAppId app-id", "onCreate", "onStart", "onPause", "onStop",
                "onStart", "onResume", "onPause", "onStop", "onDestroy"), logs("Chartboost"));
    }
}
