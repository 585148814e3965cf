package com.zalnelia.games.smileyworld.match;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import io.pelradex.sdk.network.NetworkApi;
import io.pelradex.sdk.stub.BackendStub;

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
import org.robolectric.util.ReflectionHelpers;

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
     * Lets the main looper deliver what arrives (the backend's answers) for the given time.
     */
    private static void idle(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void run() throws Exception {
        NetworkApi.productionUrl = BackendStub.start();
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

        // Config: the bundled one, then (after ConfigDataUpdated) the backend's. Localization tables by locale.
        pelradex.execute("getConfig", new JSONArray("[{}]"), printer("getConfig (bundled)"));
        idle(2000);
        pelradex.execute("getConfig", new JSONArray("[{}]"), printer("getConfig (from the backend)"));
        pelradex.execute("requestLocalization", new JSONArray("[{locale:'de_DE',fallbackToDefaultLocale:false}]"), printer("requestLocalization de_DE"));
        idle(1000);
        pelradex.execute("getLocalization", new JSONArray("[{key:'play',defaultValue:'Play'}]"), printer("getLocalization play"));
        pelradex.execute("getLocalizationArgs", new JSONArray("[{key:'level_score',defaultValue:'',args:['3','120']}]"), printer("getLocalizationArgs level_score"));
        pelradex.execute("getLocalizationMap", new JSONArray("[{key:'welcome_player',defaultValue:'',args:{name:'Ann'}}]"), printer("getLocalizationMap welcome_player"));
        pelradex.execute("getLocalization", new JSONArray("[{key:'retry',defaultValue:'Retry'}]"), printer("getLocalization retry (no such key)"));
        pelradex.execute("requestLocalization", new JSONArray("[{locale:'fr_FR',fallbackToDefaultLocale:false}]"), printer("requestLocalization fr_FR"));
        idle(1000);
        pelradex.execute("requestLocalization", new JSONArray("[{locale:'fr_FR',fallbackToDefaultLocale:true}]"), printer("requestLocalization fr_FR with fallback"));
        idle(1000);
    }
}
