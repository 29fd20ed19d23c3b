/*
 * Keeps one shared instance holding the game's activity, its GL view and a list of services, and
 * passes the activity's pause and resume to each service in the order it was registered.
 * setActivity also hands the activity to DralatecApp, whose application context the storage and
 * network code reads, so it must run before them.
 */
package com.dralatec.cocos2dx.common;

import android.app.Activity;
import android.opengl.GLSurfaceView;

import com.dralatec.DralatecApp;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton that keeps the game's activity, its GL view and the registered services, and passes the
 * activity's pause and resume on to every service.
 */
public class ServiceManager {

    private static ServiceManager sInstance = null;

    private Activity mActivity = null;
    private GLSurfaceView mGlSurfaceView = null;
    /**
     * Registration order is kept, and it is the order in which services get pause and resume.
     */
    private List<AbstractDralatecService> mServices = new ArrayList<AbstractDralatecService>();

    public static ServiceManager getInstance() {
        synchronized (ServiceManager.class) {
            if (sInstance == null) {
                sInstance = new ServiceManager();
            }
        }

        return sInstance;
    }

    private ServiceManager() {
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
        DralatecApp.setExternalContext(activity);
    }

    public void setGlSurfaceView(GLSurfaceView glSurfaceView) {
        mGlSurfaceView = glSurfaceView;
    }

    public void registerService(AbstractDralatecService service) {
        // contains compares with equals, so a service registered twice keeps one entry and is
        // paused and resumed once.
        if (!mServices.contains(service)) {
            mServices.add(service);
        }
    }

    public void onPause() {
        for (AbstractDralatecService service : mServices) {
            service.onPause();
        }
    }

    public void onResume() {
        for (AbstractDralatecService service : mServices) {
            service.onResume();
        }
    }
}
