package com.dralatec.cocos2dx.profile;

import com.dralatec.cocos2dx.common.AbstractDralatecService;

/**
 * Singleton service that bridges the game's native Profile calls to Dralatec.
 */
public class ProfileService extends AbstractDralatecService {

    private static ProfileService sInstance = null;

    public static ProfileService getInstance() {
        // Locking on the class makes concurrent first calls share one instance.
        synchronized (ProfileService.class) {
            if (sInstance == null) {
                sInstance = new ProfileService();
            }
        }

        return sInstance;
    }

    /**
     * Private: the one instance comes through getInstance.
     */
    private ProfileService() {
    }
}
