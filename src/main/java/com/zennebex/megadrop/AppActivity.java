/*
 * Sets up the Cocos2d-x activity. It builds the GL surface, gives the activity and surface to
 * ServiceManager, registers four services, and initializes Helper and Ads. After that it forwards
 * lifecycle events: ServiceManager receives only pause and resume, while Ads receives start,
 * pause, resume, stop, destroy and back press.
 */
package com.zennebex.megadrop;

import com.zennebex.skads.Ads;
import com.zennebex.skhelper.Helper;
import com.dralatec.cocos2dx.common.ServiceManager;
import com.dralatec.cocos2dx.highway.Cocos2dXHighwayService;
import com.dralatec.cocos2dx.levelup.LevelUpService;
import com.dralatec.cocos2dx.profile.ProfileService;
import com.dralatec.cocos2dx.store.StoreService;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class AppActivity extends Cocos2dxActivity {
    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // Asks for a 5-6-5 RGB colour buffer with no alpha, a 16-bit depth buffer and an 8-bit
        // stencil buffer.
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

        ServiceManager manager = ServiceManager.getInstance();
        manager.setActivity(this);
        manager.setGlSurfaceView(glSurfaceView);

        manager.registerService(Cocos2dXHighwayService.getInstance());
        manager.registerService(StoreService.getInstance());
        manager.registerService(ProfileService.getInstance());
        manager.registerService(LevelUpService.getInstance());

        // Init  Helper
        Helper.shared().initWithActivity(this);

        // Init Ads
        Ads.shared().initWithActivity(this);

        // Ads is initialized before the view is returned, because its static shared methods
        // dereference the stored activity.
        return glSurfaceView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Ads.shared().onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ServiceManager.getInstance().onPause();
        Ads.shared().onPause();
    }

    @Override
    protected void onResume() {
        ServiceManager.getInstance().onResume();
        Ads.shared().onResume();
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        Ads.shared().onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Ads.shared().onDestroy();
    }

    @Override
    public void onBackPressed() {
        // A true result means Chartboost handled the press, so the default back action is skipped.
        if (Ads.shared().onBackPressed()) {
            return;
        }
        else {
            super.onBackPressed();
        }
    }
}
