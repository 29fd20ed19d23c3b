// Stand-in for the AdColony SDK (an ad service, not rebuilt): a reward and its amount.
package com.jirbo.adcolony;

public class AdColonyV4VCReward {
    private final int mAmount;

    AdColonyV4VCReward(int amount) {
        mAmount = amount;
    }

    public int amount() {
        return mAmount;
    }
}
