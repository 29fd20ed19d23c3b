/*
 * Checks what launching the game activity sets up, and which lifecycle calls reach the registered
 * services. It uses GameTest's activity, controller and relaunch. The launch test reads private
 * fields of the GL view's config chooser and of ServiceManager through Robolectric's
 * ReflectionHelpers, so renaming those fields breaks it.
 */
package com.zennebex.megadrop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dralatec.DralatecApp;
import com.dralatec.cocos2dx.common.AbstractDralatecService;
import com.dralatec.cocos2dx.common.ServiceManager;
import com.dralatec.cocos2dx.highway.Cocos2dXHighwayService;
import com.dralatec.cocos2dx.levelup.LevelUpService;
import com.dralatec.cocos2dx.profile.ProfileService;
import com.dralatec.cocos2dx.store.StoreService;
import com.dralatec.data.KeyValueStorage;
import com.dralatec.store.StoreInventory;
import com.zennebex.skads.Ads;
import com.zennebex.skhelper.Helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

public class AppActivityTest extends GameTest {

    @Test
    public void launchSetsUpGlViewServicesAdsAndStore() {
        // Seeds store meta data before relaunch, so the launch loads coins and shield into the
        // inventory.
        KeyValueStorage.setValue("meta.storeinfo",
                "{\"currencies\": [{\"itemId\": \"coins\"}], \"goods\": [{\"itemId\": \"shield\"}]}");
        relaunch();

        assertSame(glView(), activity.getRootFrameLayout().getChildAt(0));
        Object chooser = ReflectionHelpers.getField(glView(), "mEGLConfigChooser");
        String[] sizeNames = {"mRedSize", "mGreenSize", "mBlueSize", "mAlphaSize", "mDepthSize", "mStencilSize"};
        int[] sizes = new int[sizeNames.length];
        for (int i = 0; i < sizeNames.length; i++) {
            sizes[i] = (Integer) ReflectionHelpers.getField(chooser, sizeNames[i]);
        }
        // Expected sizes, in the order of sizeNames.
        assertArrayEquals(new int[] {5, 6, 5, 0, 16, 8}, sizes);

        ServiceManager manager = ServiceManager.getInstance();
        // Services must be registered in exactly this order, and the activity and GL view handed
        // to the manager must be the launched ones.
        assertEquals(Arrays.asList(Cocos2dXHighwayService.getInstance(), StoreService.getInstance(),
                ProfileService.getInstance(), LevelUpService.getInstance()),
                ReflectionHelpers.getField(manager, "mServices"));
        assertSame(activity, ReflectionHelpers.getField(manager, "mActivity"));
        assertSame(glView(), ReflectionHelpers.getField(manager, "mGlSurfaceView"));
        assertSame(activity.getApplicationContext(), DralatecApp.getAppContext());
        assertSame(activity, Helper.shared().getActivity());
        // Both helpers must hold the launched activity itself, not a copy or another context.
        assertSame(activity, Ads.shared().getActivity());

        assertEquals(new HashSet<>(Arrays.asList("coins", "shield")), StoreInventory.allItemsBalances().keySet());
    }

    @Test
    public void pauseAndResumeReachEveryServiceAndChartboostWaitsForItsStart() {
        final List<String> calls = new ArrayList<>();
        // This service is registered after launch, so it records only the lifecycle calls below.
        ServiceManager.getInstance().registerService(new AbstractDralatecService() {
            @Override
            public void onPause() {
                calls.add("pause");
            }

            @Override
            public void onResume() {
                calls.add("resume");
            }
        });

        // Of pause, stop, restart, resume, pause, stop and destroy, only the pauses and the resume
        // are forwarded, as the recorded list shows.
        controller.pause().stop().restart().resume().pause().stop().destroy();

        assertEquals(Arrays.asList("pause", "resume", "pause"), calls);
        // Nothing is logged under the ads library's tag, so it was not touched before its start.
        assertTrue(ShadowLog.getLogsForTag("Chartboost").isEmpty());
    }
}
