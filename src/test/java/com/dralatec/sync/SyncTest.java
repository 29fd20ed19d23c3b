/*
 * Runs DralatecHighway and DralatecSync against a local HighwayServer started in each test.
 * Results are checked in three places: events this test receives on the bus (kept in busEvents),
 * events and state that the server recorded, and KeyValueStorage and StoreInventory. Each test
 * starts the server with a game key and meta data, then initializes sync with its meta data and
 * state flags. It waits with awaitBackgroundWork before asserting. State is seeded or read by
 * posting to the server's state endpoint with this device's uid.
 */
package com.dralatec.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.dralatec.BusProvider;
import com.dralatec.data.KeyValueStorage;
import com.dralatec.highway.DralatecHighway;
import com.dralatec.highway.events.HighwayNetworkDisconnectedEvent;
import com.dralatec.highway.net.NetUtils;
import com.dralatec.highway.server.HighwayServer;
import com.dralatec.store.StoreInventory;
import com.dralatec.store.events.CurrencyBalanceChangedEvent;
import com.dralatec.store.events.GoodBalanceChangedEvent;
import com.dralatec.store.events.GoodEquippedEvent;
import com.dralatec.store.events.GoodUnEquippedEvent;
import com.dralatec.store.events.GoodUpgradeEvent;
import com.dralatec.sync.components.ISyncComponent;
import com.dralatec.sync.events.DralatecSyncInitializedEvent;
import com.dralatec.sync.events.MetaDataSyncFailedEvent;
import com.dralatec.sync.events.MetaDataSyncFinishedEvent;
import com.dralatec.sync.events.MetaDataSyncStartedEvent;
import com.squareup.otto.DeadEvent;
import com.squareup.otto.Subscribe;
import com.zennebex.megadrop.GameTest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Starts Highway and DralatecSync as the game does, against the Highway server stand-in.
 */
public class SyncTest extends GameTest {
    /**
     * One currency, coins, and one good, shield; tests expect exactly these two balance keys once
     * it is loaded.
     */
    private static final String STORE_DATA = "{\"currencies\":[{\"itemId\":\"coins\"}],\"goods\":[{\"itemId\":\"shield\"}]}";
    /**
     * Server meta data with a "store" part at lastUpdate 100; after a successful sync "100" is
     * stored under LAST_UPDATE_KEY.
     */
    private static final String STORE_META = "{\"store\": {\"lastUpdate\": 100, \"data\": " + STORE_DATA + "}}";
    /**
     * Follows keyMetaDataLastUpdate's pattern for a component named "store".
     */
    private static final String LAST_UPDATE_KEY = DralatecSync.SYNC_DB_KEY_PREFIX + "store.lastUpdate";

    /**
     * A synchronized list, so bus handlers and the test thread can add to and read it safely. Each
     * entry is an event, an updated-components list, an error code or a "dead <class>" string.
     */
    private final List<Object> busEvents = Collections.synchronizedList(new ArrayList<>());
    private HighwayServer server;
    private String url;

    /**
     * Each call starts a new server and re-initializes Highway on its URL with "game-key". Tests
     * pass "other-game-key" as the server's key to get the server to refuse those requests.
     */
    private void startHighway(String serverGameKey, String metaData) throws Exception {
        server = new HighwayServer(serverGameKey, new JSONObject(metaData));
        url = server.start();
        DralatecHighway.getInstance().initialize("game-key", "env-key", url);
    }

    @Before
    public void listenOnTheBus() {
        // Registered before each test so the events posted during initialize are recorded.
        BusProvider.getInstance().register(this);
    }

    @After
    public void stopServer() throws InterruptedException {
        // Waits for background work first, so requests still pending reach this test's server
        // before it stops.
        awaitBackgroundWork();
        server.stop();
    }

    @Subscribe public void on(DralatecSyncInitializedEvent event) { busEvents.add(event); }
    @Subscribe public void on(MetaDataSyncStartedEvent event) { busEvents.add(event); }
    /**
     * Records only the updated component names; an empty list stands for a sync that found nothing
     * newer.
     */
    @Subscribe public void on(MetaDataSyncFinishedEvent event) { busEvents.add(event.getUpdatedComponents()); }
    @Subscribe public void on(MetaDataSyncFailedEvent event) { busEvents.add(event.getErrorCode()); }
    /**
     * Otto posts a DeadEvent for an event that has no subscriber, so a "dead <class>" entry shows
     * that nothing else listens for that class anymore.
     */
    @Subscribe public void on(DeadEvent event) { busEvents.add("dead " + event.event.getClass().getSimpleName()); }

    private int count(Class<?> eventClass) {
        int count = 0;
        for (Object event : busEvents) {
            // isInstance also counts subclasses of eventClass.
            count += eventClass.isInstance(event) ? 1 : 0;
        }
        return count;
    }

    /** @return the extra of each event that the server got, by name */
    private Map<String, String> serverEvents() throws Exception {
        Map<String, String> events = new HashMap<>();
        for (JSONObject event : server.getEvents()) {
            // A later event with the same name overwrites an earlier one, so each name maps to its
            // last extra.
            events.put(event.getString("name"), event.getJSONObject("extra").toString());
        }
        return events;
    }

    /** Syncs state as another device of the same uid: @return the state that the server keeps */
    private JSONObject keptState(String otherDeviceState) throws Exception {
        JSONObject request = new JSONObject().put("gameKey", "game-key")
                .put("uid", DralatecHighway.getInstance().getUid()).put("state", new JSONObject(otherDeviceState));
        // The reply's "state" is what the server keeps for this uid after merging the request;
        // posting {"probe":{}} for a uid that never synced state returns exactly {"probe":{}}.
        return new JSONObject(EntityUtils.toString(NetUtils.post(request, url + "/hotlanes/state").getEntity()))
                .getJSONObject("state");
    }

    private static int coins() {
        // The cast expects the balance to be stored as an Integer.
        return (Integer) StoreInventory.allItemsBalances().get("coins").get("balance");
    }

    @Test
    public void syncStartSetsUpComponentsOnceAndTellsTheServer() throws Exception {
        startHighway("game-key", STORE_META);
        DralatecSync.getInstance().initialize(false, false);
        // This second call, with both syncs on, must change nothing. There is one initialized
        // event and no meta data sync starts, and the server sees only sync_init.
        DralatecSync.getInstance().initialize(true, true);
        // Shows that the state sync asked for in the ignored call forwards no store events.
        BusProvider.getInstance().post(new CurrencyBalanceChangedEvent("coins", 10, 10));
        awaitBackgroundWork();

        List<String> names = new ArrayList<>();
        for (ISyncComponent component : DralatecSync.getInstance().getSyncComponents()) {
            names.add(component.getComponentName());
        }
        assertEquals(new HashSet<>(Arrays.asList("core", "store", "levelup")), new HashSet<>(names));
        assertEquals(1, count(DralatecSyncInitializedEvent.class));
        assertEquals(0, count(MetaDataSyncStartedEvent.class));
        assertEquals(Collections.singleton("sync_init"), serverEvents().keySet());
    }

    @Test
    public void metaDataSyncLoadsTheStoreAndSkipsWhatIsNotNewer() throws Exception {
        startHighway("game-key", STORE_META);
        // With meta data sync on and state sync off, initialize runs the first meta data sync. The
        // explicit start below is a second one that finds nothing newer.
        DralatecSync.getInstance().initialize(true, false);
        awaitBackgroundWork();
        MetaDataSyncer.getInstance().start();
        awaitBackgroundWork();

        // The store's meta data is stored under "meta.storeinfo", not "meta.store".
        assertEquals(new JSONObject(STORE_DATA).toString(), KeyValueStorage.getValue("meta.storeinfo"));
        assertEquals(new HashSet<>(Arrays.asList("coins", "shield")), StoreInventory.allItemsBalances().keySet());
        assertEquals("100", KeyValueStorage.getValue(LAST_UPDATE_KEY));
        assertTrue(busEvents.contains(Collections.singletonList("store")));
        // The first sync reports ["store"]; the second ends with an empty list because 100 is not
        // newer than the stored 100.
        assertEquals(busEvents.get(busEvents.size() - 1), Collections.emptyList());
        assertTrue(serverEvents().containsKey("meta_sync_finished"));
    }

    @Test
    public void unloadableStoreMetaDataIsRevertedAndFailsTheModelUpdate() throws Exception {
        KeyValueStorage.setValue("meta.storeinfo", STORE_DATA);
        // The offered store data has no loadable items; the data seeded just above must survive
        // it.
        startHighway("game-key", "{\"store\": {\"lastUpdate\": 100, \"data\": {\"goods\": []}}}");
        DralatecSync.getInstance().initialize(true, false);
        awaitBackgroundWork();

        assertEquals(STORE_DATA, KeyValueStorage.getValue("meta.storeinfo"));
        // No lastUpdate is stored after the failure, so the same update is offered again next
        // time.
        assertNull(KeyValueStorage.getValue(LAST_UPDATE_KEY));
        assertTrue(busEvents.contains(MetaDataSyncErrorCode.UPDATE_MODEL_ERROR));
        assertEquals("{\"errorCode\":2}", serverEvents().get("meta_sync_failed"));
    }

    @Test
    public void serverErrorsFailTheSyncAndOnly403ShutsItDown() throws Exception {
        startHighway("game-key", STORE_META);
        // With the server stopped, the sync run by initialize and the explicit start both fail to
        // connect.
        server.stop();
        DralatecSync.getInstance().initialize(true, false);
        awaitBackgroundWork();
        MetaDataSyncer.getInstance().start();
        awaitBackgroundWork();

        // Against a server that refuses "game-key", both starts still run and fail, so three
        // starts give three SERVER_ERROR codes and meta data sync keeps working.
        startHighway("other-game-key", STORE_META);
        MetaDataSyncer.getInstance().start();
        awaitBackgroundWork();
        MetaDataSyncer.getInstance().start();
        awaitBackgroundWork();

        assertEquals(3, count(MetaDataSyncStartedEvent.class));
        assertEquals(Collections.nCopies(3, MetaDataSyncErrorCode.SERVER_ERROR), errorCodes());
    }

    private List<Object> errorCodes() {
        List<Object> codes = new ArrayList<>();
        for (Object event : busEvents) {
            if (event instanceof MetaDataSyncErrorCode) {
                codes.add(event);
            }
        }
        return codes;
    }

    @Test
    public void noNetworkFailsMetaDataSyncAtOnce() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, initialize's meta data sync fails at once and no store data is
        // written.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        startHighway("game-key", STORE_META);
        DralatecSync.getInstance().initialize(true, false);
        awaitBackgroundWork();

        assertEquals(Collections.singletonList(MetaDataSyncErrorCode.SERVER_ERROR), errorCodes());
        assertNull(KeyValueStorage.getValue("meta.storeinfo"));
        assertEquals("{\"errorCode\":1}", serverEvents().get("meta_sync_failed"));
    }

    @Test
    public void storeEventsReachTheServerWhileStateSyncIsOn() throws Exception {
        startHighway("game-key", STORE_META);
        // With meta data sync off and state sync on, each store event reaches the server under a
        // sync_* name, with its fields as the extra.
        DralatecSync.getInstance().initialize(false, true);
        BusProvider.getInstance().post(new CurrencyBalanceChangedEvent("coins", 10, 5));
        BusProvider.getInstance().post(new GoodBalanceChangedEvent("shield", 1, 1));
        BusProvider.getInstance().post(new GoodEquippedEvent("shield"));
        BusProvider.getInstance().post(new GoodUnEquippedEvent("shield"));
        // A null upgrade reaches the server as currentUpgradeItemId "none".
        BusProvider.getInstance().post(new GoodUpgradeEvent("shield", null));
        awaitBackgroundWork();

        Map<String, String> events = serverEvents();
        assertEquals(new JSONObject("{\"itemId\":\"coins\",\"balance\":10,\"amountAdded\":5}").toString(),
                events.get("sync_c_balance_changed"));
        assertEquals(new JSONObject("{\"itemId\":\"shield\",\"balance\":1,\"amountAdded\":1}").toString(),
                events.get("sync_g_balance_changed"));
        assertEquals("{\"itemId\":\"shield\"}", events.get("sync_g_equipped"));
        assertEquals("{\"itemId\":\"shield\"}", events.get("sync_g_unequipped"));
        assertEquals("{\"itemId\":\"shield\",\"currentUpgradeItemId\":\"none\"}", events.get("sync_g_upgrade"));
    }

    @Test
    public void stateSyncStartsOnceMetaDataHasSynced() throws Exception {
        startHighway("game-key", STORE_META);
        DralatecSync.getInstance().initialize(true, true);
        awaitBackgroundWork();

        // The kept balances hold coins and shield, so state was sent only after the store meta
        // data had loaded.
        assertEquals(new HashSet<>(Arrays.asList("coins", "shield")), keys(keptState("{}").getJSONObject("balances")));
    }

    private static HashSet<String> keys(JSONObject json) {
        HashSet<String> keys = new HashSet<>();
        // Uses the qualified Iterator because only the classes this file uses elsewhere are
        // imported.
        for (java.util.Iterator<String> it = json.keys(); it.hasNext(); ) {
            keys.add(it.next());
        }
        return keys;
    }

    @Test
    public void stateSyncStartsAtOnceWithoutMetaData() throws Exception {
        startHighway("game-key", STORE_META);
        DralatecSync.getInstance().initialize(false, true);
        awaitBackgroundWork();

        // Without meta data sync, state goes out at once with the "balances", "core" and "levelup"
        // parts.
        assertEquals(new HashSet<>(Arrays.asList("balances", "core", "levelup")), keys(keptState("{}")));
    }

    @Test
    public void stateSyncNeverStartsWhenOff() throws Exception {
        startHighway("game-key", STORE_META);
        DralatecSync.getInstance().initialize(true, false);
        awaitBackgroundWork();

        // With state sync off nothing is kept for this uid, so the probe comes back alone.
        assertEquals("{\"probe\":{}}", keptState("{\"probe\":{}}").toString());
    }

    @Test
    public void remoteStateReplacesTheLocalBalances() throws Exception {
        startHighway("game-key", STORE_META);
        // Seeds remote balances before initialize; with the default resolver the remote 42 coins
        // win.
        keptState("{\"balances\": {\"coins\": {\"balance\": 42}, \"shield\": {\"balance\": 0}}}");
        DralatecSync.getInstance().initialize(true, true);
        awaitBackgroundWork();

        assertEquals(42, coins());
    }

    @Test
    public void theGamesResolverDecidesOnlyWhereStatesDiffer() throws Exception {
        startHighway("game-key", STORE_META);
        // The remote core part {} equals the empty local core state, so sameJSON skips the
        // resolver for it. levelup has no remote part and is skipped too, leaving only "balances"
        // to resolve.
        keptState("{\"balances\": {\"coins\": {\"balance\": 42}, \"shield\": {\"balance\": 0}}, \"core\": {}}");
        List<String> resolved = resolveKeepingLocalState();
        DralatecSync.getInstance().initialize(true, true);
        awaitBackgroundWork();

        assertEquals(Collections.singletonList("balances"), resolved);
        // The resolver keeps the local balances, so coins stay at 0 instead of the remote 42.
        assertEquals(0, coins());
    }

    /** @return the state names that the game's resolver, which keeps the local state, is asked of */
    private static List<String> resolveKeepingLocalState() {
        final List<String> resolved = Collections.synchronizedList(new ArrayList<String>());
        // Replaces the resolver on the shared DralatecSync. It records each state name it is asked
        // about and returns the local state unchanged.
        DralatecSync.getInstance().StateConflictResolver = new IStateConflictResolver() {
            @Override
            public JSONObject resolveStateConflict(String name, JSONObject localState, JSONObject remoteState) {
                resolved.add(name);
                return localState;
            }
        };
        return resolved;
    }

    @Test
    public void uidChangeSyncsStateOnceMetaDataHasSynced() throws Exception {
        startHighway("game-key", STORE_META);
        DralatecSync.getInstance().initialize(true, true);
        awaitBackgroundWork();
        HashMap<String, HashMap<String, Object>> balances = StoreInventory.allItemsBalances();
        balances.get("coins").put("balance", 5);
        StoreInventory.resetAllItemsBalances(balances);
        // Re-initializing Highway counts as a uid change; the state sync that follows leaves coins
        // at 0 rather than the 5 set locally.
        DralatecHighway.getInstance().initialize("game-key", "env-key", url);
        awaitBackgroundWork();

        assertEquals(0, coins());
    }

    @Test
    public void uidChangeWaitsForPendingMetaData() throws Exception {
        // Meta data from this server stays pending, so the uid change must wait and send no state;
        // only the probe is kept.
        startHighway("game-key", "{\"store\": {\"lastUpdate\": 100, \"data\": {}}}");
        DralatecSync.getInstance().initialize(true, true);
        awaitBackgroundWork();
        DralatecHighway.getInstance().initialize("game-key", "env-key", url);
        awaitBackgroundWork();

        assertEquals("{\"probe\":{}}", keptState("{\"probe\":{}}").toString());
    }

    @Test
    public void forbiddenStateSyncShutsSyncDown() throws Exception {
        startHighway("other-game-key", STORE_META);
        DralatecSync.getInstance().initialize(false, true);
        awaitBackgroundWork();
        BusProvider.getInstance().post(new CurrencyBalanceChangedEvent("coins", 10, 5));
        // After the refused state sync, both posts find no subscriber and come back as DeadEvents,
        // so sync has left the bus.
        BusProvider.getInstance().post(new HighwayNetworkDisconnectedEvent());

        assertTrue(busEvents.containsAll(Arrays.asList("dead CurrencyBalanceChangedEvent",
                "dead HighwayNetworkDisconnectedEvent")));
    }

    @Test
    public void networkLossGivesUpTheRunningStateSync() throws Exception {
        startHighway("game-key", STORE_META);
        keptState("{\"core\": {\"name\": \"remote\"}}");
        List<String> resolved = resolveKeepingLocalState();
        // Holding the server's monitor while the network is lost makes the test rely on the
        // server's state handling waiting for it. The first state sync is given up and the
        // resolver is never asked.
        synchronized (server) {
            DralatecSync.getInstance().initialize(false, true);
            loseNetwork();
        }
        awaitBackgroundWork();
        assertEquals(Collections.emptyList(), resolved);

        synchronized (server) {
            // Of the two syncs around the second network loss, exactly one reaches the resolver,
            // and it is asked only for "core", whose remote "name" differs.
            StateSyncer.getInstance().sync();
            loseNetwork();
            StateSyncer.getInstance().sync();
        }
        awaitBackgroundWork();
        assertEquals(Collections.singletonList("core"), resolved);
    }

    private void loseNetwork() {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling the main looper runs the connectivity receivers before the method returns.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
