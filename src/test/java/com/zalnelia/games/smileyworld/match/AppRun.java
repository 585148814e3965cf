package com.zalnelia.games.smileyworld.match;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginEntry;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

/**
 * The app's start (README): runs MainActivity on Robolectric as the Android host and plays the page's part.
 * It asserts nothing and is not a test; start it with {@code mvn -B test -Dtest=AppRun}.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

    /**
     * Prints each result a plugin sends back for the action.
     */
    private static CallbackContext printer(final String action) {
        return new CallbackContext(action, null) {
            @Override
            public void sendPluginResult(PluginResult result) {
                System.out.println(action + " -> " + result.getMessage());
            }
        };
    }

    /**
     * The page's callback for one plugin call: prints every result that comes back.
     */
    static class PrintingCallback extends CallbackContext {
        volatile int count;

        PrintingCallback(String service) {
            super(service, null);
        }

        @Override
        public void sendPluginResult(PluginResult result) {
            count++;
            System.out.println(getCallbackId() + " <- " + PluginResult.StatusMessages[result.getStatus()] + " "
                    + result.getStrMessage());
        }
    }

    /**
     * Runs the main looper (paused under Robolectric) until done or the timeout.
     */
    static void idleUntil(BooleanSupplier done, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    @Test
    public void run() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        CordovaWebView appView = ReflectionHelpers.getField(activity, "appView");
        System.out.println("MainActivity started; Cordova loaded " + appView.getUrl());
        for (PluginEntry entry : appView.getPluginManager().getPluginEntries()) {
            System.out.println("plugin " + entry.service + " -> " + entry.pluginClass);
        }

        CordovaPlugin pelradex = appView.getPluginManager().getPlugin("PelradexSDKCordova");
        pelradex.execute("initialise", new JSONArray("[{}]"), printer("initialise"));
        pelradex.execute("getPelradexUserId", new JSONArray("[{}]"), printer("getPelradexUserId"));
        pelradex.execute("getPelradexDeviceId", new JSONArray("[{}]"), printer("getPelradexDeviceId"));

        // Ad SDK: initialise (the SDK config comes from the bundled asset, as its remote host never answers here).
        CordovaPlugin ads = appView.getPluginManager().getPlugin("ZalneliaAdsCordova");
        PrintingCallback adEvents = new PrintingCallback("ZalneliaAdsCordova");
        ads.execute("initialise", new JSONArray("[{\"isCOPPACompliant\":false,\"isDebugModeEnabled\":true,"
                + "\"isTestModeEnabled\":true,\"withUserConsent\":true,\"gdprConsentString\":\"CPsample\"}]"), adEvents);
        idleUntil(() -> adEvents.count > 0, 20000);
    }
}
