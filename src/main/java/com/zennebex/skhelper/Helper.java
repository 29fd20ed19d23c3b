package com.zennebex.skhelper;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Process-wide helper built around one lazily created instance; it keeps the game's activity.
 */
public class Helper {

    // Reference to shared instance
    private static Helper sharedInstance = null;

    // Root activity
    private Cocos2dxActivity _activity = null;

    protected Helper() {}

    /**
     * The instance is created on the first call and then shared for the rest of the process.
     */
    public static Helper shared() {
        if (sharedInstance == null) {
            sharedInstance = new Helper();
        }

        return sharedInstance;
    }

    public void initWithActivity(Cocos2dxActivity activity) {
        _activity = activity;
    }

    /**
     * This is null until initWithActivity is called.
     */
    public Cocos2dxActivity getActivity() {
        return _activity;
    }
}
