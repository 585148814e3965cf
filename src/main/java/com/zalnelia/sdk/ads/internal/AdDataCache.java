/*
 * Keeps ad data by string key in a map. Get, put and remove are synchronized on the cache, so
 * calls through them from different threads do not interleave, and each put logs its key at debug
 * level.
 */
package com.zalnelia.sdk.ads.internal;

import com.zalnelia.sdk.ads.core.base.AdData;
import com.zalnelia.sdk.ads.utils.logging.LoggingUtilAds;

import java.util.HashMap;
import java.util.Map;

public class AdDataCache {
    public final Map<String, AdData> adDataMap;
    public LoggingUtilAds loggingUtilAds;

    public AdDataCache(LoggingUtilAds loggingUtilAds) {
        this.loggingUtilAds = loggingUtilAds;
        this.adDataMap = new HashMap<>();
    }

    public synchronized AdData get(String key) {
        return adDataMap.get(key);
    }

    public synchronized void put(String key, AdData data) {
        loggingUtilAds.debug("AdDataCache putting ad with key: " + key);
        adDataMap.put(key, data);
    }

    public synchronized AdData remove(String key) {
        // A null key returns null without touching the map.
        if (key == null) {
            return null;
        }
        return adDataMap.remove(key);
    }
}
