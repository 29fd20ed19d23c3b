package com.dralatec.store.events;

/**
 * Posted by the store when a good is unequipped.
 */
public class GoodUnEquippedEvent {

    private String mGoodItemId;

    /**
     * The id is kept as given, with no check against the store's items.
     */
    public GoodUnEquippedEvent(String goodItemId) {
        mGoodItemId = goodItemId;
    }

    public String getGoodItemId() {
        return mGoodItemId;
    }
}
