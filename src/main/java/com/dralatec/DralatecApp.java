package com.dralatec;

import android.content.Context;

/**
 * Holds the application context that Dralatec's storage and network checks use.
 */
public class DralatecApp {

    private static Context sContext = null;

    public static void setExternalContext(Context context) {
        // Keeps the application context, so no finished activity stays referenced here.
        sContext = context.getApplicationContext();
    }

    public static Context getAppContext() {
        return sContext;
    }
}
