/*
 * Value posted on the bus with a good's item id, its balance and the amount added, all set in the
 * constructor and only read afterwards.
 */
package com.dralatec.store.events;

/**
 * Posted by the store when the balance of a good changes.
 */
public class GoodBalanceChangedEvent {

    private String mGoodItemId;
    private int mBalance;
    private int mAmountAdded;

    public GoodBalanceChangedEvent(String goodItemId, int balance, int amountAdded) {
        mGoodItemId = goodItemId;
        mBalance = balance;
        mAmountAdded = amountAdded;
    }

    public String getGoodItemId() {
        return mGoodItemId;
    }

    public int getBalance() {
        return mBalance;
    }

    public int getAmountAdded() {
        return mAmountAdded;
    }
}
