/*
 * Keeps one event channel per ad unit id in a HashMap. get, put and remove are synchronized on the
 * container, so threads that share it do not overlap on the map.
 */
package com.zalnelia.sdk.ads.channel;

import com.zalnelia.sdk.ads.utils.logging.LoggingUtilAds;

import java.util.HashMap;
import java.util.Map;

public class ZalneliaAdEventChannelContainer {
    public LoggingUtilAds loggingUtilAds;
    public Map<String, ZalneliaAdEventChannel> zalneliaAdEventChannelMap;

    public ZalneliaAdEventChannelContainer(LoggingUtilAds loggingUtilAds) {
        this.loggingUtilAds = loggingUtilAds;
        this.zalneliaAdEventChannelMap = new HashMap<>();
    }

    public synchronized ZalneliaAdEventChannel get(String adUnitId) {
        return zalneliaAdEventChannelMap.get(adUnitId);
    }

    /**
     * This replaces any channel already stored under the same id without closing it, and a null id
     * is accepted as a HashMap key.
     */
    public synchronized void put(String adUnitId, ZalneliaAdEventChannel zalneliaAdEventChannel) {
        loggingUtilAds.debug("AdDataCache putting ad with key: " + adUnitId);
        zalneliaAdEventChannelMap.put(adUnitId, zalneliaAdEventChannel);
    }

    /**
     * Returns the removed channel, or null if none was stored, and leaves closing it to the
     * caller.
     */
    public synchronized ZalneliaAdEventChannel remove(String adUnitId) {
        return zalneliaAdEventChannelMap.remove(adUnitId);
    }
}
