package com.dralatec.highway;

/**
 * Singleton that holds the game key, the environment key and the url of the Highway server.
 */
public class HighwayConfig {

    private static HighwayConfig sInstance = null;

    private String mGameKey = null;
    private String mEnvKey = null;
    private String mUrl = null;

    public static HighwayConfig getInstance() {
        synchronized (HighwayConfig.class) {
            if (sInstance == null) {
                sInstance = new HighwayConfig();
            }
        }

        return sInstance;
    }

    private HighwayConfig() {
    }

    /**
     * A second call replaces all three values; until the first call, they are null.
     */
    public void initialize(String gameKey, String envKey, String url) {
        mGameKey = gameKey;
        mEnvKey = envKey;
        mUrl = url;
    }

    public String getGameKey() {
        return mGameKey;
    }

    public String getEnvKey() {
        return mEnvKey;
    }

    /**
     * @param relativeUrl the path of a Highway call, such as "hotlanes/meta"
     * @return the server url followed by "/" and relativeUrl
     */
    public String getFullUrl(String relativeUrl) {
        // Nothing is trimmed: url "base" and "hotlanes/meta" give "base/hotlanes/meta", and a url
        // that ends in "/" gives "//".
        return mUrl + "/" + relativeUrl;
    }
}
