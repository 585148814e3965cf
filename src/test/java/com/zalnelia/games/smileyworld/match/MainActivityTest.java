package com.zalnelia.games.smileyworld.match;

import static org.junit.Assert.assertEquals;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginEntry;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsCordovaWithBothPluginServices() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        CordovaWebView appView = ReflectionHelpers.getField(activity, "appView");

        Map<String, String> services = new HashMap<>();
        for (PluginEntry entry : appView.getPluginManager().getPluginEntries()) {
            services.put(entry.service, entry.pluginClass);
        }
        assertEquals("com.zalnelia.sdk.ads.cordova.plugin.ZalneliaAdsCordova", services.get("ZalneliaAdsCordova"));
        assertEquals("io.pelradex.sdk.cordova.plugin.PelradexSDKCordova", services.get("PelradexSDKCordova"));
        assertEquals("https://localhost/index.html", appView.getUrl());
    }
}
