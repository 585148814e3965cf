/*
 * Starts the app under Robolectric and checks that Cordova registered both plugin services with
 * the expected classes and loaded the local index page.
 */
package com.zalnelia.games.smileyworld.match;

import static org.junit.Assert.assertEquals;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginEntry;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsCordovaWithBothPluginServices() {
        CordovaWebView appView = AppHost.appView(AppHost.startApp().get());

        // Keyed by service name, so a service registered twice would keep only its last class
        // here.
        Map<String, String> services = new HashMap<>();
        for (PluginEntry entry : appView.getPluginManager().getPluginEntries()) {
            services.put(entry.service, entry.pluginClass);
        }
        assertEquals("com.zalnelia.sdk.ads.cordova.plugin.ZalneliaAdsCordova", services.get("ZalneliaAdsCordova"));
        assertEquals("io.pelradex.sdk.cordova.plugin.PelradexSDKCordova", services.get("PelradexSDKCordova"));
        assertEquals("https://localhost/index.html", appView.getUrl());
    }
}
