package com.dralatec.cocos2dx.levelup;

import com.dralatec.cocos2dx.common.AbstractDralatecService;

/**
 * Singleton service that bridges the game's native LevelUp calls to Dralatec.
 */
public class LevelUpService extends AbstractDralatecService {

    /**
     * HighwayUtils finds LevelUp by this class's full name; moving or renaming it makes LevelUp
     * look absent.
     */
    private static LevelUpService sInstance = null;

    public static LevelUpService getInstance() {
        synchronized (LevelUpService.class) {
            if (sInstance == null) {
                sInstance = new LevelUpService();
            }
        }

        return sInstance;
    }

    private LevelUpService() {
    }
}
