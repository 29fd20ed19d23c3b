// Stand-in for the Cocos2d-x engine's GL view (the engine is not part of this project): there is no
// GL thread and no renderer here, so queued events are kept in order until someone takes them. They
// would call the game's native library, which is not part of this project either.
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

import java.util.ArrayList;
import java.util.List;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
    private final List<Runnable> mQueuedEvents = new ArrayList<>();

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
    }

    @Override
    public synchronized void queueEvent(Runnable runnable) {
        mQueuedEvents.add(runnable);
    }

    /** Hands over the queued events in the order they came, as the GL thread would run them. */
    public synchronized List<Runnable> takeQueuedEvents() {
        List<Runnable> events = new ArrayList<>(mQueuedEvents);
        mQueuedEvents.clear();
        return events;
    }

    // With no GL thread there is nothing to pause or resume.
    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }
}
