/*
 * Loads the SDK config, trying the remote copy first and then the bundled one, and caches the
 * result for getZalneliaSDKConfig. The cache is set only when something subscribes to the
 * Observable from loadSDKConfig, so getZalneliaSDKConfig returns null before that.
 */
package com.zalnelia.sdk.ads.config;

import android.content.Context;

import com.zalnelia.sdk.ads.config.models.ZalneliaSDKConfig;
import com.zalnelia.sdk.ads.utils.logging.LoggingUtilAds;

import io.reactivex.Observable;

public class ZalneliaSDKConfigProvider {
    public ZalneliaAdsConfigApiClient zalneliaAdsConfigApiClient;
    public ZalneliaSDKConfigLocalSource zalneliaSDKConfigLocalSource;
    public ZalneliaSDKConfig zalneliaSDKConfig;
    public LoggingUtilAds loggingUtilAds;

    public ZalneliaSDKConfigProvider(ZalneliaAdsConfigApiClient zalneliaAdsConfigApiClient, ZalneliaSDKConfigLocalSource zalneliaSDKConfigLocalSource, LoggingUtilAds loggingUtilAds) {
        this.zalneliaAdsConfigApiClient = zalneliaAdsConfigApiClient;
        this.zalneliaSDKConfigLocalSource = zalneliaSDKConfigLocalSource;
        this.loggingUtilAds = loggingUtilAds;
    }

    public ZalneliaSDKConfig getZalneliaSDKConfig() {
        return zalneliaSDKConfig;
    }

    public Observable<Boolean> loadSDKConfig(String sdkKey, Context context) {
        Observable<ZalneliaSDKConfig> zalneliaSDKConfigObservable = zalneliaAdsConfigApiClient.loadSDKConfig(sdkKey);
        // retry(2) resubscribes twice, so the remote fetch can run up to three times. Only after
        // the third failure does onErrorReturn read the local config, making the stream emit true
        // instead of an error. If the local read also throws, that failure goes on to the
        // subscriber as an error.
        return zalneliaSDKConfigObservable.retry(2L)
                .onErrorReturn(error -> {
                    loggingUtilAds.info("Using local SDK config");
                    return zalneliaSDKConfigLocalSource.loadSDKConfig(context);
                })
                .map(zalneliaSDKConfig -> {
                    // The config is stored as a side effect of map, so each new subscription
                    // overwrites the cached config.
                    this.zalneliaSDKConfig = zalneliaSDKConfig;
                    return true;
                });
    }
}
