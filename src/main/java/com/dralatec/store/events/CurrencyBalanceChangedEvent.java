/*
 * Value posted on the bus with a currency's item id, its balance and the amount added, all set
 * once in the constructor and only read afterwards.
 */
package com.dralatec.store.events;

/**
 * Posted by the store when the balance of a currency changes.
 */
public class CurrencyBalanceChangedEvent {

    private String mCurrencyItemId;
    private int mBalance;
    private int mAmountAdded;

    public CurrencyBalanceChangedEvent(String currencyItemId, int balance, int amountAdded) {
        mCurrencyItemId = currencyItemId;
        mBalance = balance;
        mAmountAdded = amountAdded;
    }

    public String getCurrencyItemId() {
        return mCurrencyItemId;
    }

    public int getBalance() {
        return mBalance;
    }

    public int getAmountAdded() {
        return mAmountAdded;
    }
}
