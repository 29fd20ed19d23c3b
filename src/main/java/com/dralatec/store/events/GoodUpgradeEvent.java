package com.dralatec.store.events;

/**
 * Posted by the store when a good is upgraded or downgraded.
 */
public class GoodUpgradeEvent {

    private String mGoodItemId;
    private String mCurrentUpgrade;

    /**
     * @param goodItemId the good's item id
     * @param currentUpgrade the item id of the good's current upgrade, or null when it has none
     */
    public GoodUpgradeEvent(String goodItemId, String currentUpgrade) {
        mGoodItemId = goodItemId;
        mCurrentUpgrade = currentUpgrade;
    }

    public String getGoodItemId() {
        return mGoodItemId;
    }

    /**
     * Null when the good has no upgrade, so check before using it.
     */
    public String getCurrentUpgrade() {
        return mCurrentUpgrade;
    }
}
