/*
 * Wraps four ad SDKs behind one singleton: an AdMob banner and interstitial, Chartboost and
 * AppLovin interstitials, and AdLoony rewarded video. The static shared methods that touch views
 * or SDKs post their work to the UI thread, and SDK callbacks post the three native callbacks onto
 * the Cocos2d-x GL thread. Interstitials are driven by string event ids. Networks are registered
 * per event before the first event fires, and each onEvent then rotates round-robin through that
 * event's list, subject to a minimum gap in seconds since the last attempt. initWithActivity must
 * run first, and the host activity forwards lifecycle and back-press calls so Chartboost receives
 * them once it has started.
 */
package com.zennebex.skads;

import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdAvailabilityListener;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyV4VCAd;
import com.jirbo.adcolony.AdColonyV4VCListener;
import com.jirbo.adcolony.AdColonyV4VCReward;

import java.util.ArrayList;
import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxActivity;

public class Ads {

    // ##################################
    // ########     Constants    ########
    // ##################################

    private final static String TAG = "skads.Ads";

    // Ad network identifiers
    private final static int AD_NETWORK_ADMOB       = 0;
    private final static int AD_NETWORK_CHARTBOOST  = 1;
    private final static int AD_NETWORK_APPLOVIN    = 2;
    private final static int AD_NETWORK_ADCOLONY    = 3;

    // ##################################
    // ########       Fields     ########
    // ##################################

    // Reference to shared instance
    private static Ads sharedInstance = null;

    // Root activity
    private Cocos2dxActivity   _activity = null;
    /**
     * Taken from the activity in initWithActivity; the banner container is added on top of it.
     */
    private FrameLayout        _rootFramelayout;

    // Network That handles each event
    private HashMap<String, ArrayList<Integer>> _networksForEachEvent    = new HashMap<>();
    /**
     * The first map goes from an event id to its duplicate-free list of network ids, in
     * registration order. This map holds the index into that list of the network to try next; a
     * missing entry means index 0.
     */
    private HashMap<String, Integer>            _nextNetworkForEachEvent = new HashMap<>();

    // Event delay settings
    private boolean _firstEventFired      = false;
    /**
     * Stored in whole seconds since the epoch (currentTimeMillis()/1000). Its starting value of 0
     * means the first event is never held back, because 0 + 60 is below any current time.
     */
    long            _lastEventTime        = 0;
    /**
     * Minimum gap, in seconds, between interstitial attempts whose ignore flag is 0.
     */
    int             _minDelayBetweenEvents = 60;

    // AdMob
    private final static int BANNER_NETWORK_ADMOB        = 0;
    /**
     * Callers pass these ints to showBanner and addNetworkToEvent, and each one equals the
     * matching AD_NETWORK_ id above.
     */
    private final static int INTERSTITIAL_NETWORK_ADMOB   = 0;
    private InterstitialAd _adMobInterstitial = null;
    private AdView         _adMobBanner = null;
    /**
     * Pixel height worked out once in initAdMob; it stays 0 until a banner is created.
     */
    private int            _adMobBannerHeight = 0;

    // chartboost
    private final static int INTERSTITIAL_NETWORK_CHARTBOOST = 1;
    /**
     * Set only at the end of a successful initChartboost. It gates showing Chartboost ads and
     * every Chartboost lifecycle call below.
     */
    private boolean _chartboostStarted = false;

    // AppLovin
    private final static int INTERSTITIAL_NETWORK_APPLOVIN = 2;
    private AppLovinSdk                   _appLovinSdk = null;
    /**
     * Stays null unless initAppLovin receives a non-empty key; onEvent checks it before calling
     * show().
     */
    private AppLovinInterstitialAdDialog  _appLovinInterstitial = null;

    // AdColony
    private final static int REWARDED_VIDEO_NETWORK_ADCOLONY = 3;
    private boolean _adColonyConfigured = false;
    /**
     * Zone used by showRewardedVideo; it stays empty unless initAdColony receives both ids.
     */
    private String  _adColonyZoneId = "";


    // ##################################
    // ########       Init       ########
    // ##################################

    protected Ads() {}

    /**
     * Creates the single instance on the first call and returns that same instance afterwards, so
     * all fields persist between calls.
     */
    public static Ads shared() {
        if (sharedInstance == null) {
            sharedInstance = new Ads();
        }

        return sharedInstance;
    }

    /**
     * Must run before any static shared method that posts to the UI thread, because those call
     * getActivity() and would fail on a null activity.
     */
    public void initWithActivity(Cocos2dxActivity activity) {
        _activity = activity;
        _rootFramelayout = _activity.getRootFrameLayout();
    }

    public Cocos2dxActivity getActivity() {
        return _activity;
    }

    // ##################################
    // ########       AdMob      ########
    // ##################################

    public static void sharedInitAdMob(final String bannerUnitId,
                                       final String interstitialUnitId) {
        // Android views may only be created and changed on the UI thread, so the work is posted
        // there instead of running on the caller's thread.
        shared().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                shared().initAdMob(bannerUnitId, interstitialUnitId);
            }
        });
    }

    /**
     * An empty unit id skips that ad type, so passing "" for the banner sets up only the
     * interstitial. A null id throws on length().
     */
    public void initAdMob(String bannerUnitId, String interstitialUnitId) {
        // Init Banner ------------------------------------------
        if (bannerUnitId.length() > 0) {
            _adMobBanner = new AdView(_activity);
            _adMobBanner.setAdUnitId(bannerUnitId);
            _adMobBanner.setAdSize(AdSize.SMART_BANNER);

            // The RelativeLayout wrapper allows ALIGN_PARENT_TOP to pin the banner to the top
            // edge, above the GL view in the root FrameLayout.
            RelativeLayout adViewLayout = new RelativeLayout(_activity);
            RelativeLayout.LayoutParams adViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            adViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            adViewLayout.addView(_adMobBanner, adViewLayoutParams);

            _rootFramelayout.addView(adViewLayout);

            // The banner starts hidden; only showBanner makes it visible.
            _adMobBanner.setVisibility(View.GONE);

            _adMobBanner.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    Log.i(TAG, "AdMob banner loaded ad");
                }
                @Override
                public void onAdFailedToLoad(int errorcode) {
                    Log.i(TAG, "AdMob banner failed to load ad");
                }
            });

            AdRequest adRequest = new AdRequest.Builder().build();
            _adMobBanner.loadAd(adRequest);

            // The height comes from the SMART_BANNER size for this screen, not from a loaded ad,
            // so getBannerHeight can report it right after init.
            _adMobBannerHeight = _adMobBanner.getAdSize().getHeightInPixels(_activity);
        }

        // Init Interstitial ------------------------------------------
        if (interstitialUnitId.length() > 0) {
            _adMobInterstitial = new InterstitialAd(_activity);
            _adMobInterstitial.setAdUnitId(interstitialUnitId);
            _adMobInterstitial.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() { Log.i(TAG, "AdMob interstitial loaded"); }
                @Override
                public void onAdFailedToLoad(int errorCode) { Log.i(TAG, "AdMob interstitial failed to load"); }
                @Override
                public void onAdOpened() {
                    Log.i(TAG, "AdMob interstitial opened");
                    // The native callback is queued onto the Cocos2d-x GL thread rather than
                    // called from the listener's thread.
                    _activity.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            sharedOnWillPresentInterstitial();
                        }
                    });
                }
                @Override
                public void onAdClosed() {
                    Log.i(TAG, "AdMob interstitial closed");
                    // Requests a new ad after each close, so the next onEvent that picks AdMob has
                    // one ready; the first request is at the end of initAdMob.
                    AdRequest adRequest = new AdRequest.Builder().build();
                    _adMobInterstitial.loadAd(adRequest);
                    _activity.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            sharedOnDidDismissInterstitial();
                        }
                    });
                }
            });
            AdRequest adRequest = new AdRequest.Builder().build();
            _adMobInterstitial.loadAd(adRequest);
        }
    }

    // ##################################
    // ########       Chartboost #########
    // ##################################

    public static void sharedInitChartboost(final String appId, final String appSignature) {
        shared().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                shared().initChartboost(appId, appSignature);
            }
        });
    }

    public void initChartboost(String appId, String appSignature) {
        // If either value is missing, the method returns with _chartboostStarted still false, so
        // onEvent and the lifecycle methods leave Chartboost alone.
        if (appId.length() == 0 || appSignature.length() == 0) return;

        // Init
        Chartboost.startWithAppId(_activity, appId, appSignature);
        Chartboost.setImpressionsUseActivities(true);
        Chartboost.setDelegate(new ChartboostDelegate() {
            // Returning true lets Chartboost display the ad, and the will-present callback is
            // queued at the moment display is approved.
            @Override
            public boolean shouldDisplayInterstitial(String location) {
                Log.i(TAG, "CHARTBOOST SHOULD DISPLAY INTERSTITIAL '" + (location != null ? location : "null"));
                _activity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        sharedOnWillPresentInterstitial();
                    }
                });
                return true;
            }

            @Override
            public void didDismissInterstitial(String location) {
                Log.i(TAG, "CHARTBOOST DID DISMISS INTERSTITIAL: " + (location != null ? location : "null"));
                _activity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        sharedOnDidDismissInterstitial();
                    }
                });
            }

            @Override
            public void didCacheInterstitial(String location) {
                Log.i(TAG, "CHARTBOOST DID CACHE INTERSTITIAL '" + (location != null ? location : "null"));
            }

            @Override
            public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
                Log.i(TAG, "CHARTBOOST DID FAIL TO LOAD INTERSTITIAL '" + (location != null ? location : "null") + " Error: " + error.name());
            }

        });

        // The Chartboost onCreate and onStart calls are made here, because Ads.onStart forwards
        // nothing until _chartboostStarted is set below.
        Chartboost.onCreate(_activity);
        Chartboost.onStart(_activity);
        // Preloads the "Default" location, which is the same location onEvent shows.
        Chartboost.cacheInterstitial("Default");
        _chartboostStarted = true;
    }

    // ##################################
    // ########       AppLovin   ########
    // ##################################

    public static void sharedInitAppLovin(final String key) {
        shared().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                shared().initAppLovin(key);
            }
        });
    }

    public void initAppLovin(String key) {
        // With an empty key, _appLovinInterstitial stays null and onEvent skips AppLovin.
        if (key.length() == 0) return;

        // Init
        _appLovinSdk = AppLovinSdk.getInstance(
                key,
                new AppLovinSdkSettings(),
                _activity);

        // The interstitial dialog is created here but shown only from onEvent; the load listener
        // only logs.
        _appLovinInterstitial = AppLovinInterstitialAd.create(_appLovinSdk, _activity);
        _appLovinInterstitial.setAdLoadListener(new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd appLovinAd) {
                Log.i(TAG, "AppLovin interstitial received ad");
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                Log.i(TAG, "AppLovin interstitial failed to receive ad");
            }
        });
        // Maps displayed and hidden to the same will-present and did-dismiss pair the other
        // networks use, so the native side gets one kind of callback whichever network ran.
        _appLovinInterstitial.setAdDisplayListener(new AppLovinAdDisplayListener() {
            @Override
            public void adDisplayed(AppLovinAd appLovinAd) {
                Log.i(TAG, "AppLovin ad displayed");
                _activity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        sharedOnWillPresentInterstitial();
                    }
                });
            }

            @Override
            public void adHidden(AppLovinAd appLovinAd) {
                Log.i(TAG, "AppLovin ad hidden");
                _activity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        sharedOnDidDismissInterstitial();
                    }
                });
            }
        });
    }

    // ##################################
    // ########       AdColony   ########
    // ##################################

    public static void sharedInitAdColony(final String appId, final String zoneId) {
        shared().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                shared().initAdColony(appId, zoneId);
            }
        });
    }

    public void initAdColony(String appId, String zoneId) {
        // Both ids are required; otherwise the zone stays "" and nothing is configured.
        if (appId.length() > 0 && zoneId.length() > 0) {
            _adColonyZoneId = zoneId;
            AdColony.configure(_activity, "version:1.0,store:google", appId, zoneId);
            AdColony.addV4VCListener(new AdColonyV4VCListener() {
                @Override
                public void onAdColonyV4VCReward(final AdColonyV4VCReward adColonyV4VCReward) {
                    Log.i(TAG, "AdColony reward received");
                    // The reward amount is sent with network id 3 on the GL thread, matching the
                    // rewardedVideoNetwork argument of the native callback.
                    _activity.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            sharedOnVideoRewardReceived(
                                    REWARDED_VIDEO_NETWORK_ADCOLONY,
                                    adColonyV4VCReward.amount());
                        }
                    });
                }
            });
            AdColony.addAdAvailabilityListener(new AdColonyAdAvailabilityListener() {
                                                   @Override
                                                   public void onAdColonyAdAvailabilityChange(boolean available, String zone) {
                                                       Log.i(TAG, "AdColony availability changed to "
                                                               + (available ? "AVAILABLE" : "UNAVAILABLE"));
                                                   }
                                               }
            );
            _adColonyConfigured = true;
        }
    }

    // ##################################
    // ########       Settings   ########
    // ##################################

    static void sharedSetMinDelayBetweenEvents(int delaySecs) {
        // Only an int field is written, so there is no UI-thread hop.
        shared().setMinDelayBetweenEvents(delaySecs);
    }

    /**
     * Seconds. Example: with 0, the check lastEventTime + 0 > now is false whenever the last time
     * is not in the future, so no delay applies.
     */
    public void setMinDelayBetweenEvents(int delaySecs) {
        _minDelayBetweenEvents = delaySecs;
    }


    // ##################################
    // ########       Banner     ########
    // ##################################

    /**
     * Shows a banner
     * @param bannerNetwork
     *      AD_NETWORK_ADMOB
     */
    public static void sharedShowBanner(final int bannerNetwork) {
        shared().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                shared().showBanner(bannerNetwork);
            }
        });
    }

    /**
     * Shows a banner
     * @param bannerNetwork
     *      AD_NETWORK_ADMOB
     */
    public void showBanner(int bannerNetwork) {
        // Only id 0 (AdMob) is handled; any other id matches no case and does nothing, and so does
        // a missing banner.
        switch (bannerNetwork) {
            case BANNER_NETWORK_ADMOB:
                if (_adMobBanner != null) {
                    _adMobBanner.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Hides a banner
     * @param bannerNetwork
     *      AD_NETWORK_ADMOB
     */
    public static void sharedHideBanner(final int bannerNetwork) {
        shared().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                shared().hideBanner(bannerNetwork);
            }
        });

    }

    /**
     * Hides a banner
     * @param bannerNetwork AD_NETWORK_ADMOB
     */
    public void hideBanner(int bannerNetwork) {
        switch (bannerNetwork) {
            case BANNER_NETWORK_ADMOB:
                if (_adMobBanner != null) {
                    // GONE also removes the banner from layout, not just from view.
                    _adMobBanner.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * Returns height of a banner
     * @param bannerNetwork AD_NETWORK_ADMOB
     * @return banner height in pixels, or 0 if there is no banner
     */
    public static float sharedGetBannerHeight(int bannerNetwork) {
        // Reads a stored field directly, with no thread hop.
        return shared().getBannerHeight(bannerNetwork);
    }

    /**
     * Returns height of a banner
     * @param bannerNetwork AD_NETWORK_ADMOB
     * @return banner height in pixels, or 0 if there is no banner
     */
    public float getBannerHeight(int bannerNetwork) {
        // Returns 0 for any id other than 0, or when no banner was created.
        float retVal = 0;
        switch (bannerNetwork) {
            case BANNER_NETWORK_ADMOB:
                if (_adMobBanner != null) {
                    retVal = _adMobBannerHeight;
                }
                break;
        }

        return retVal;
    }

    // ##################################
    // ########   Interstitials  ########
    // ##################################

    public static void sharedAddNetworkToEvent(int interstitialNetwork, String eventId) {
        // Registers without a thread hop, writing the maps directly.
        shared().addNetworkToEvent(interstitialNetwork, eventId);
    }

    /**
     * Registrations count only before the first onEvent; later calls are dropped. Registration
     * order is rotation order: adding 1, 2, then 1 again for "lvl" gives the list [1, 2].
     */
    public void addNetworkToEvent(int interstitialNetwork, String eventId) {
        // Dont do anything if first event already fired
        if (!_firstEventFired) {
            ArrayList<Integer> networksForEvent = _networksForEachEvent.get(eventId);
            // A new list is put into the map only when a network is actually added to it.
            if (networksForEvent == null) {
                networksForEvent = new ArrayList<>();
            }

            // Add network to list
            if (!networksForEvent.contains(interstitialNetwork)) {
                networksForEvent.add(interstitialNetwork);
                _networksForEachEvent.put(eventId, networksForEvent);
            }
        }
    }

    public static void sharedOnEvent(final String eventId, final int ignoreMinDelayBetweenEvents) {
        shared().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                shared().onEvent(eventId, ignoreMinDelayBetweenEvents);
            }
        });
    }

    /**
     * The first call locks registrations even if it then returns early. Unless the ignore flag is
     * nonzero, the call returns while lastEventTime + minDelay > now; with a last time of 1000 and
     * a delay of 60, it returns at 1059 and proceeds at 1060.
     */
    public void onEvent(final String eventId, final int ignoreMinDelayBetweenEvents) {
        // Once an event has fired, no more networks can be added to events
        if (!_firstEventFired) {
            _firstEventFired = true;
        }

        // If min delay between events not enough return
        if (ignoreMinDelayBetweenEvents == 0 &&
                _lastEventTime + _minDelayBetweenEvents > System.currentTimeMillis()/1000) return;

        // Is there any network associated with the event
        ArrayList<Integer> networksForEvent = _networksForEachEvent.get(eventId);
        // With no networks for the event, nothing is shown, and both the rotation index and
        // _lastEventTime stay unchanged.
        if (networksForEvent == null || networksForEvent.size() == 0) return;

        // Get next network associated with this event and present it
        Integer nextNetworkIndex = _nextNetworkForEachEvent.get(eventId);
        // An event with no stored index starts at its first registered network.
        if (nextNetworkIndex == null) nextNetworkIndex = 0;

        // The index stays in range because lists stop growing once the first event fires, and the
        // rotation wraps below.
        int networkToShow = networksForEvent.get(nextNetworkIndex);
        // Each case shows an ad only if that network's SDK was initialized; the rotation below
        // advances either way.
        switch (networkToShow) {
            case INTERSTITIAL_NETWORK_CHARTBOOST:
                if (_chartboostStarted) {
                    Chartboost.showInterstitial("Default");
                }
                break;

            case INTERSTITIAL_NETWORK_APPLOVIN:
                if (_appLovinInterstitial != null) {
                    _appLovinInterstitial.show();
                }
                break;

            case INTERSTITIAL_NETWORK_ADMOB:
                if (_adMobInterstitial != null) {
                    _adMobInterstitial.show();
                }
                break;
        }

        // Wraps to the start after the last entry: for the list [1, 2, 0], successive calls use
        // indexes 0, 1, 2, 0.
        if (nextNetworkIndex == networksForEvent.size()-1) {
            _nextNetworkForEachEvent.put(eventId, 0);
        } else {
            _nextNetworkForEachEvent.put(eventId, ++nextNetworkIndex);
        }

        // Store Last time on first chance of showing network
        _lastEventTime = System.currentTimeMillis()/1000;
    }

    // ##################################
    // ##########   Videos     ##########
    // ##################################

    public static void sharedShowRewardedVideo(final int rewardedVideoNetwork) {
        shared().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                shared().showRewardedVideo(rewardedVideoNetwork);
            }
        });
    }

    /**
     * Builds an AdColony V4VC ad for the zone saved by initAdColony, with dialogs before and after
     * it. Ad start and attempt end map onto the same will-present and did-dismiss callbacks as
     * interstitials.
     */
    public void showRewardedVideo(int rewardedVideoNetwork) {
        AdColonyAdListener listener = new AdColonyAdListener() {
            /** Called at the end of any ad attempt (successful or otherwise). */
            @Override
            public void onAdColonyAdAttemptFinished(AdColonyAd adColonyAd){
                Log.i(TAG, "AdColony ad finished");
                _activity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        sharedOnDidDismissInterstitial();
                    }
                });
            }

            @Override
            public void onAdColonyAdStarted(AdColonyAd adColonyAd) {
                Log.i(TAG, "AdColony ad started");
                _activity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        sharedOnWillPresentInterstitial();
                    }
                });
            }
        };



        AdColonyV4VCAd v4vc_ad= new AdColonyV4VCAd(
                _adColonyZoneId).
                withListener(listener).
                withConfirmationDialog().
                withResultsDialog();


        // Restarting the timer here means interstitial events without the ignore flag wait the
        // minimum delay after a video too.
        v4vc_ad.show();

        // Store Last time on first chance of showing network
        _lastEventTime = System.currentTimeMillis()/1000;

    }

    // ##################################
    // ####   Interstitials Callbacks  ##
    // ##################################

    private static native void sharedOnVideoRewardReceived(int rewardedVideoNetwork, int reward);
    /**
     * Declared native, so their bodies come from a loaded native library. They are called only
     * from runnables queued with runOnGLThread.
     */
    private static native void sharedOnWillPresentInterstitial();
    private static native void sharedOnDidDismissInterstitial();

    // ##################################
    // ########       Chartboost #########
    // ##################################

    public void onStart() {
        // Each lifecycle method forwards to Chartboost only after initChartboost has started it.
        if (_chartboostStarted) {
            Chartboost.onStart(_activity);
        }
    }

    public void onResume() {
        if (_chartboostStarted) {
            Chartboost.onResume(_activity);
        }
    }

    public void onPause() {
        if (_chartboostStarted) {
            Chartboost.onPause(_activity);
        }
    }

    public void onStop() {
        if (_chartboostStarted) {
            Chartboost.onStop(_activity);
        }
    }

    public void onDestroy() {
        if (_chartboostStarted) {
            Chartboost.onDestroy(_activity);
        }
    }

    public boolean onBackPressed() {
        // Short-circuits, so Chartboost.onBackPressed is called only after Chartboost has started.
        // A true result tells AppActivity to skip the default back handling.
        return _chartboostStarted && Chartboost.onBackPressed();
    }
}
