/*
 * Creates one shared service under a class lock on first request; it adds nothing to the base
 * service, so its pause and resume do nothing.
 */
package com.dralatec.cocos2dx.highway;

import com.dralatec.cocos2dx.common.AbstractDralatecService;

/**
 * Singleton service that bridges the game's native Highway calls to Dralatec.
 */
public class Cocos2dXHighwayService extends AbstractDralatecService {

    private static Cocos2dXHighwayService sInstance = null;

    public static Cocos2dXHighwayService getInstance() {
        // Checking and creating under the lock keeps concurrent first calls from making two
        // instances.
        synchronized (Cocos2dXHighwayService.class) {
            if (sInstance == null) {
                sInstance = new Cocos2dXHighwayService();
            }
        }

        return sInstance;
    }

    private Cocos2dXHighwayService() {
    }
}
