/*
 * Lets the host app start the ad SDK, ask whether start-up has finished, and read or replace its
 * settings. initialize goes to a static method of InternalZalneliaAds, while the other four calls
 * each fetch the instance from getInstance() and act on it, so they share whatever state that
 * instance holds.
 */
package com.zalnelia.sdk.ads;

import android.content.Context;

import com.zalnelia.sdk.ads.initialization.InitializationStatus;
import com.zalnelia.sdk.ads.initialization.OnZalneliaAdsInitializationCompleted;
import com.zalnelia.sdk.ads.internal.InternalZalneliaAds;
import com.zalnelia.sdk.ads.utils.settings.Settings;

/**
 * Static entry point that forwards every call to the InternalZalneliaAds singleton.
 */
public class ZalneliaAds {
    public static final String ERROR_CONTEXT = "com.zalnelia.sdk.ads.ZalneliaAds";

    /**
     * Unlike the other methods, this one hands off without calling getInstance().
     */
    public static void initialize(Context context, Settings zalneliaAdSdkSettings, OnZalneliaAdsInitializationCompleted listener) {
        InternalZalneliaAds.initialize(context, zalneliaAdSdkSettings, listener);
    }

    public static boolean isInitialized() {
        return InternalZalneliaAds.getInstance().isInitialized();
    }

    public static InitializationStatus getInitializationStatus() {
        return InternalZalneliaAds.getInstance().getInitializationStatus();
    }

    public static Settings getSettings() {
        return InternalZalneliaAds.getInstance().getSettings();
    }

    public static void setSettings(Settings settings) {
        InternalZalneliaAds.getInstance().setSettings(settings);
    }
}
