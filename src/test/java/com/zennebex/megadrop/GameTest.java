package com.zennebex.megadrop;

import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;

import com.dralatec.BusProvider;
import com.dralatec.cocos2dx.common.ServiceManager;
import com.dralatec.cocos2dx.store.StoreService;
import com.dralatec.highway.DralatecHighway;
import com.dralatec.highway.HighwayConfig;
import com.dralatec.store.data.StoreInfo;
import com.dralatec.sync.DralatecSync;
import com.dralatec.sync.MetaDataSyncer;
import com.dralatec.sync.StateSyncer;
import com.zennebex.skads.Ads;
import com.zennebex.skhelper.Helper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * Launches AppActivity as Robolectric, its host here, starts it. The game's singletons outlive a
 * test in Robolectric's sandbox, so each test starts with new ones, as a new process would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
    /**
     * relaunch sets each one's static instance field to null.
     */
    private static final Class<?>[] SINGLETONS = {Ads.class, Helper.class, ServiceManager.class,
            StoreService.class, BusProvider.class, DralatecSync.class, MetaDataSyncer.class,
            StateSyncer.class, DralatecHighway.class, HighwayConfig.class};

    protected ActivityController<AppActivity> controller;
    protected AppActivity activity;

    @Before
    public void launch() {
        relaunch();
    }

    /** Launches AppActivity anew, with new singletons; what the app stored stays. */
    protected void relaunch() {
        for (Class<?> singleton : SINGLETONS) {
            // Classes under com.zennebex name it sharedInstance, the rest sInstance; a class
            // without that field makes setStaticField throw.
            String field = singleton.getName().startsWith("com.zennebex") ? "sharedInstance" : "sInstance";
            ReflectionHelpers.setStaticField(singleton, field, null);
        }
        // StoreInfo's static item ids start empty again too.
        ReflectionHelpers.setStaticField(StoreInfo.class, "sItemIds", new ArrayList<String>());

        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void awaitBackgroundWork() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Three idle polls in a row, 20 ms apart, so a gap between two tasks isn't taken for the
        // end; taking over 20 seconds fails the test.
        long deadline = System.currentTimeMillis() + 20000;
        int idlePolls = 0;
        while (idlePolls < 3) {
            assertTrue("background work still running", System.currentTimeMillis() < deadline);
            boolean idle = pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
            idlePolls = idle ? idlePolls + 1 : 0;
            Thread.sleep(20);
        }
    }

    protected Cocos2dxGLSurfaceView glView() {
        // Cocos2dxActivity adds the GL view first, so views added later come after it.
        return (Cocos2dxGLSurfaceView) activity.getRootFrameLayout().getChildAt(0);
    }

    /**
     * Runs the events queued for the GL thread, as the engine would. Each calls the game's native
     * library, which is not part of this project.
     * @return the native callbacks that they called, in order
     */
    protected List<String> runGLEvents() {
        return nativeCallbacks(glView().takeQueuedEvents());
    }

    protected static List<String> nativeCallbacks(List<Runnable> events) {
        List<String> callbacks = new ArrayList<>();
        for (Runnable event : events) {
            try {
                event.run();
                // An event that returns normally made no native call.
                callbacks.add("(no native call)");
            } catch (UnsatisfiedLinkError e) {
                // The message names the missing native method; a message holding
                // "Ads.sharedOnVideoRewardReceived(" gives "sharedOnVideoRewardReceived".
                callbacks.add(e.getMessage().replaceAll(".*Ads\\.(\\w+)\\(.*", "$1"));
            }
        }
        return callbacks;
    }
}
