// Stand-in for the AdColony SDK (an ad service, not rebuilt): told of each earned reward.
package com.jirbo.adcolony;

public interface AdColonyV4VCListener {
    void onAdColonyV4VCReward(AdColonyV4VCReward reward);
}
