package com.dralatec.cocos2dx.common;

/**
 * Base of the services that bridge the game's native code to Dralatec. The ServiceManager passes
 * the activity's pause and resume on to each; a service that has nothing to do then keeps these.
 */
public abstract class AbstractDralatecService {

    /**
     * Empty by default, so subclasses override only the callbacks they need.
     */
    public void onPause() {
    }

    public void onResume() {
    }
}
