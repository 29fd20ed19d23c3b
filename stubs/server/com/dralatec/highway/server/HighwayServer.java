// Stand-in for the Highway server (a game's server, not rebuilt): a small HTTP server on 127.0.0.1,
// on a free port, for the tests. It serves the meta data that it is given, keeps the first state
// that it gets for each uid and keeps the events that it gets. A request whose gameKey is not its
// own gets 403. Its requests are handled one at a time while holding this object's lock.
package com.dralatec.highway.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HighwayServer {
    private final String mGameKey;
    private final JSONObject mMetaData;
    private final Map<String, JSONObject> mStates = new HashMap<>();
    private final List<JSONObject> mEvents = new ArrayList<>();
    private HttpServer mServer = null;

    /**
     * @param gameKey the one game key that it answers
     * @param metaData what it serves at hotlanes/meta: {componentName: {"lastUpdate": n, "data": {...}}}
     */
    public HighwayServer(String gameKey, JSONObject metaData) {
        mGameKey = gameKey;
        mMetaData = metaData;
    }

    /** @return the server's url */
    public String start() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                int statusCode = 200;
                String reply;
                try {
                    reply = answer(exchange.getRequestURI().getPath(), new JSONObject(read(exchange.getRequestBody())));
                    if (reply == null) {
                        statusCode = 403;
                        reply = "{}";
                    }
                } catch (JSONException e) {
                    statusCode = 400;
                    reply = "{}";
                }
                byte[] bytes = reply.getBytes("UTF-8");
                exchange.sendResponseHeaders(statusCode, bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        mServer.start();
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    /** @return the events that it got so far, each {"name": ..., "extra": {...}} */
    public synchronized List<JSONObject> getEvents() {
        return new ArrayList<>(mEvents);
    }

    /** @return the reply, or null when the request is refused */
    private synchronized String answer(String path, JSONObject request) throws JSONException {
        if (!mGameKey.equals(request.optString("gameKey"))) {
            return null;
        }
        if (path.endsWith("/hotlanes/meta")) {
            return mMetaData.toString();
        }
        if (path.endsWith("/hotlanes/state")) {
            String uid = request.getString("uid");
            if (!mStates.containsKey(uid)) {
                mStates.put(uid, request.getJSONObject("state"));
            }
            return new JSONObject().put("state", mStates.get(uid)).toString();
        }
        JSONObject event = new JSONObject();
        event.put("name", request.getString("name"));
        event.put("extra", request.getJSONObject("extra"));
        mEvents.add(event);
        return "{}";
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, count);
        }
        return bytes.toString("UTF-8");
    }
}
