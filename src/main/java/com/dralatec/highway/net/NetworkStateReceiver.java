/*
 * Listens for connectivity broadcasts and posts HighwayNetworkDisconnectedEvent on the shared bus
 * only when the device is left without a connected network; regaining a network posts nothing.
 */
package com.dralatec.highway.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dralatec.BusProvider;
import com.dralatec.DralatecApp;
import com.dralatec.DralatecUtils;
import com.dralatec.highway.events.HighwayNetworkDisconnectedEvent;

/**
 * Tells whether the device has a network, and posts HighwayNetworkDisconnectedEvent when a
 * connectivity change leaves it with none.
 */
public class NetworkStateReceiver extends BroadcastReceiver {

    private static final String TAG = "DRALATEC NetworkStateReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent is ignored and the current state is queried, so each broadcast that arrives
        // while offline posts another event.
        if (!isNetworkAvailable()) {
            DralatecUtils.LogDebug(TAG, "Network disconnected");
            BusProvider.getInstance().post(new HighwayNetworkDisconnectedEvent());
        }
    }

    /**
     * Uses DralatecApp's context, which must already be set; having no active network counts as
     * unavailable.
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) DralatecApp.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
