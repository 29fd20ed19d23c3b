package com.dralatec.highway;

import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.AsyncTask;

import com.dralatec.BusProvider;
import com.dralatec.DralatecApp;
import com.dralatec.DralatecUtils;
import com.dralatec.data.KeyValueStorage;
import com.dralatec.highway.events.HighwayUidChangedEvent;
import com.dralatec.highway.net.NetUtils;
import com.dralatec.highway.net.NetworkStateReceiver;

import java.util.UUID;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton client of the Highway server: the game initializes it (before DralatecSync) with its
 * keys and the server url, and it sends the game's events to the server.
 */
public class DralatecHighway {

    /** Constants **/
    private static final String TAG = "DRALATEC DralatecHighway";
    private static final String EVENTS_REL_URL = "hotlanes/events";
    private static final String UID_DB_KEY = "dralatec.highway.uid";

    /** Private Members **/
    private static DralatecHighway sInstance = null;

    private String mUid = null;
    private NetworkStateReceiver mNetworkStateReceiver = null;

    /** Singleton **/
    public static DralatecHighway getInstance() {
        synchronized (DralatecHighway.class) {
            if (sInstance == null) {
                sInstance = new DralatecHighway();
            }
        }

        return sInstance;
    }

    private DralatecHighway() {
    }

    /**
     * Sets the keys and the url, starts listening to network changes and sets the uid: the stored
     * one, else a new one that is stored. HighwayUidChangedEvent tells that the uid is set.
     * @param gameKey the game's key on the Highway server
     * @param envKey the environment's key on the Highway server
     * @param url the url of the Highway server
     */
    public void initialize(String gameKey, String envKey, String url) {
        HighwayConfig.getInstance().initialize(gameKey, envKey, url);

        // The receiver is registered only once, so a second initialize just replaces the keys and
        // url and posts the event again.
        if (mNetworkStateReceiver == null) {
            mNetworkStateReceiver = new NetworkStateReceiver();
            // From here on, connectivity changes reach the receiver; this needs DralatecApp's
            // context already set.
            DralatecApp.getAppContext().registerReceiver(mNetworkStateReceiver,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }

        // The uid lasts across launches: a new one is made only when none is stored.
        String uid = KeyValueStorage.getValue(UID_DB_KEY);
        if (uid == null) {
            uid = UUID.randomUUID().toString();
            KeyValueStorage.setValue(UID_DB_KEY, uid);
        }
        mUid = uid;

        // Posted even when the uid is unchanged, so listeners hear of it on every initialize.
        BusProvider.getInstance().post(new HighwayUidChangedEvent());
    }

    public String getUid() {
        return mUid;
    }

    /**
     * Sends an event to the server in the background.
     * @param eventName the name of the event
     * @param extraObj extra info sent with the event
     */
    public void sendEvent(final String eventName, final JSONObject extraObj) {
        // The caller never waits on the network; a failed send is only logged and never retried.
        HighwayUtils.asyncTaskExecute(new AsyncTask<Object, Object, Object>() {
            @Override
            protected Object doInBackground(Object... params) {
                // Built when the task runs, so it carries the keys and uid as they are at that
                // moment.
                JSONObject postData = HighwayUtils.generateDefaultHighwayJSON();
                try {
                    postData.put("name", eventName);
                    // A null extraObj leaves "extra" out, since JSONObject.put with null removes
                    // the key.
                    postData.put("extra", extraObj);
                } catch (JSONException e) {
                    DralatecUtils.LogError(TAG, "Couldn't prepare event: " + eventName);
                    return null;
                }

                HttpResponse response = NetUtils.post(postData,
                        HighwayConfig.getInstance().getFullUrl(EVENTS_REL_URL));
                // Any status but 200 counts as failure, including other 2xx codes.
                if (response == null || response.getStatusLine().getStatusCode() != 200) {
                    DralatecUtils.LogError(TAG, "Couldn't send event: " + eventName);
                }
                return null;
            }
        });
    }
}
